package kr.co.sysavan.ssiap;

/**
 * 이 클래스는 리소스 오브젝트를 생성 시에 사용하기 위해서 사용된다.
 * 리소스에 접근할 때 R을 통해서 접근해야 할 때에 사용하기 위해서 사용된다.
 * 
 * This class is used when it is used for generating a resource object.
 * it is used in case of access to resources through R.
 * 
 */
public final class R {
	/**
	 * 이 클래스는 문자열 식별자를 저장하기 위해서 사용된다. Java 소스 코드로부터 리소스를 참조할 때 이 클래스가 사용된다.
	 *  
	 * This class is used for saving a character string identifier. 
	 *  
	 * This class is used in case of referring to resources from Java source code.
	 * 
	 */
	public static final class string {

		/**
		 * 이 변수는 "Confirm" 버튼("OK" 버튼)을 표시하기 위해 사용됩니다.
		 */
		public static final int ssiap_btn_confirm = 0x7f060004;

		/**
		 * 이 변수는 "Yes" 버튼을 표시하기 위해서 사용된다.
		 */
		public static final int ssiap_btn_yes = 0x7f060000;

		/**
		 * 이 변수는 "No" 버튼을 표시하기 위해서 사용된다.
		 */
		public static final int ssiap_btn_no = 0x7f060001;

		/**
		 * 이 변수는 "Cancel" 버튼을 표시하기 위해서 사용된다.
		 */
		public static final int ssiap_btn_cancel = 0x7f060002;

		public static final int ssiap_popup_title_confirm = 0x7f060003;

		public static final int ssiap_check_bought_history = 0x7f060005;

		public static final int ssiap_processing_purchase = 0x7f060006;

		public static final int ssiap_complete_purchase = 0x7f060007;

		public static final int ssiap_canceled_purchase = 0x7f060008;

		public static final int ssiap_already_purchased = 0x7f060009;

		public static final int ssiap_succ_restore = 0x7f06000a;

		public static final int ssiap_fail_restore = 0x7f06000b;

		public static final int ssiap_fail_network = 0x7f06000c;

		public static final int ssiap_fail_maintenance = 0x7f06000d;

		public static final int ssiap_fail_etc = 0x7f06000e;

		public static final int ssiap_alert_title_info = 0x7f06000f;

		public static final int ssiap_confirm_purchase = 0x7f060010;

		public static final int ssiap_processing_consume = 0x7f060011;

	}

	/**
	 * Java 소스 코드로부터 리소스를 참조할 때 이 클래스가 사용된다.
	 *  
	 * This class is used in case of referring to resources from Java source code.
	 * 
	 */
	public static final class drawable {

		/**
		 * 이 변수는 어플리케이션의 아이콘을 표시하기 위해서 사용된다. 
		 */
		public static final int ic_launcher = 0x7f0200c2;
	}

	/**
	 * Java 소스 코드로부터 리소스를 참조할 때 이 클래스가 사용된다.
	 *  
	 * This class is used in case of referring to resources from Java source code.
	 * 
	 */
	public static final class style {

		public static final int Theme_Transparent = 0x7f070000;
	}
}
