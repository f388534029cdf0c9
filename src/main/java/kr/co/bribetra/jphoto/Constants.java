/*
 * Shared ids for action-bar menu groups and items, the targets a picture can be sent to, and store
 * settings filled in at run time.
 */
package kr.co.bribetra.jphoto;

import kr.co.sysavan.ssiap.PurchaseManager;

public class Constants {
	public static final int GROUP_ACTION_BAR_NORMAL = 1;
	public static final int GROUP_ACTION_BAR_MORE = 2;
	public static final int GROUP_ACTION_BAR_EDIT = 3;

	/**
	 * Main and more-menu items use the 100s and edit-mode items the 200s, so the two ranges never
	 * collide.
	 */
	public static final int ID_ACTION_BAR_CAMERA = 101;
	public static final int ID_ACTION_BAR_MORE = 102;
	public static final int ID_ACTION_BAR_EDIT = 103;
	public static final int ID_ACTION_BAR_HELP = 104;
	public static final int ID_ACTION_BAR_REMOVEAD = 105;
	public static final int ID_ACTION_BAR_EDIT_DELETE = 201;
	public static final int ID_ACTION_BAR_EDIT_SHARE = 202;

	public static final int SEND_TO_CAMERA = 1;
	public static final int SEND_TO_VIEWER = 2;
	public static final int SEND_TO_OTHER_APP = 3;

	/** Set by the store flavour's application before anything reads them. */
	public static String CmsId;
	public static String AppId;
	public static String RemoveAdIapId;
	public static PurchaseManager.PublishingStore StoreType;
}
