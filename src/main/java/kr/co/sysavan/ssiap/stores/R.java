package kr.co.sysavan.ssiap.stores;

public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f0200c2;
	}
	public static final class string {

		public static final int ssiap_btn_yes=0x7f060000;
		public static final int ssiap_btn_no=0x7f060001;
		public static final int ssiap_btn_cancel=0x7f060002;
		public static final int ssiap_popup_title_confirm=0x7f060003;
		public static final int ssiap_btn_confirm=0x7f060004;
		public static final int ssiap_check_bought_history=0x7f060005;
		
		public static final int ssiap_processing_purchase=0x7f060006;
		public static final int ssiap_complete_purchase=0x7f060007;
		public static final int ssiap_canceled_purchase=0x7f060008;
		public static final int ssiap_already_purchased=0x7f060009;
		public static final int ssiap_succ_restore=0x7f06000a;
		
		public static final int ssiap_fail_restore=0x7f06000b;
		public static final int ssiap_fail_network=0x7f06000c;
		public static final int ssiap_fail_maintenance=0x7f06000d;
		public static final int ssiap_fail_etc=0x7f06000e;
		public static final int ssiap_alert_title_info=0x7f06000f;
		
		public static final int ssiap_confirm_purchase=0x7f060010;
		public static final int ssiap_processing_consume=0x7f060011;
	}
	public static final class style {
		public static final int Theme_Transparent=0x7f070000;
	}
}
