/*
 * Runs in-app purchase and restore requests through a single process-wide instance. request
 * records the request type, listener and item, starts the screen class chosen by mStore and sets
 * mWaitingRequest. The screen registers itself through setCurrentIStoreActivity and calls
 * onStoreActivityInitializeComplete, which hands it the request once. The screen then reports
 * through onStoreActivityProcessingComplete into __fp_processComplete, which closes the screen,
 * clears the request state and calls the stored listener. initialize must run before inst returns
 * anything but null, and setCurrentActivity must run before a request that starts a screen.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Collection;
import java.util.HashMap;

import kr.co.sysavan.ssiap.db.DBBase;
import kr.co.sysavan.ssiap.db.DBForSktAndOz;

import org.json.JSONObject;

/**
 * In-app purchases. A request opens the configured store's screen over the current activity; the
 * screen reports back, and the manager closes it, shows the result, reloads the purchased list and
 * calls the request's listener.
 */
public class PurchaseManager {
	/**
	 * Chooses which screen request starts; AmazonStore has no screen there, so a request with it
	 * ends at once with ERROR_ETC.
	 */
	public enum PublishingStore {
		GoogleStoreV3,
		SKTStore,
		OZStore,
		AmazonStore
	}

	/**
	 * The outcome passed to the listener and mapped to a toast text by getResultString; SUCCESS
	 * reads differently for a purchase and for a restore.
	 */
	public enum ResultType {
		SUCCESS,
		SUCCESS_BUT_NO_PURCHASED_ITEM,
		ERROR_PURCHASE_CANCEL,
		ERROR_PURCHASED_ALREADY,
		ERROR_TIMEOUT,
		ERROR_MAINTENANCE,
		ERROR_SYSTEM_ERROR,
		ERROR_ETC
	}

	/**
	 * Only Purchase reaches the screen's purchase call; every other type, RestoreAll_For_Purchase
	 * included, goes to restoreAll.
	 */
	public enum RequestType {
		Purchase,
		RestoreAll,
		RestoreAll_For_Purchase
	}

	public enum StoreItemType {
		SINGLE_PERMANENCY_ITEM
	}

	public static class StoreConfig {
		public static String GoogleVendorPublicKey = null;
		public static String SKTAppID = null;
		public static String OZAppID = null;
		public static boolean TryRestoreWhenFirstPurchase = false;
		public static boolean TestAlwasySuccessMode = false;
		public static boolean ConfirmBeforePurchase = false;
	}

	/** Texts of the ssiap strings, loaded by initialize. */
	public static class StringTable {
		public static String MSG_processing = null;
		public static String MSG_check_bought_history = null;
	}

	public static class StoreItem {
		public String item_uid;
		public String store_item_id;
		public String item_name;
		public String price;
		public StoreItemType type;

		public StoreItem(String item_uid, String store_item_id, String item_name, String price, StoreItemType type) {
			this.item_uid = item_uid;
			this.store_item_id = store_item_id;
			this.item_name = item_name;
			this.price = price;
			this.type = type;
		}
	}

	/**
	 * Filled by request from the registered StoreItem; for a restore or an unknown uid its fields
	 * stay null, and the manager never sets transaction_id or developer_payload.
	 */
	public static class ProcessingStoreItem {
		public String item_uid;
		public String store_item_id;
		public String item_name;
		public String transaction_id;
		public String developer_payload;
	}

	public static class UnconsumedPurchasedItem {
	}

	/** A store's screen, as the manager drives it. */
	public interface IStoreActivity {
		void purchase(ProcessingStoreItem iteminfo, JSONObject etcData);

		void restoreAll();

		void restoreOne(String store_item_id);

		void consume(Collection<UnconsumedPurchasedItem> uncomsumedItems);

		void close();

		Activity getOwnActivity();

		void showProgressBar(String text);

		void hideProgressBar();

		boolean isShownProgressBar();
	}

	public interface OnCompleteStoreProcessListener {
		boolean OnCompleteStoreProcess(ResultType result);
	}

	public interface IOnInvalidatePurchasedItemList {
		void onInvalidatePurchasedItemList();
	}

	/**
	 * Set by initialize; each call replaces the instance, dropping registered items, listeners and
	 * any request in progress.
	 */
	private static PurchaseManager sInst = null;

	private final Context mContext;
	private final PublishingStore mStore;
	private final DBForSktAndOz mDB;
	/**
	 * Keyed by item_uid; registering the same uid again replaces the earlier item.
	 */
	private final HashMap<String, StoreItem> mItems = new HashMap<String, StoreItem>();
	private IOnInvalidatePurchasedItemList mOnInvalidate = null;

	private Activity mCurrentActivity = null;
	/**
	 * The screen now alive, set by the screen and cleared in onStoreActivityDestory; it can differ
	 * from mRequestScreen when a second screen comes up.
	 */
	private IStoreActivity mStoreActivity = null;

	/**
	 * Overwritten by each new request, so a request started before the previous one ends replaces
	 * its listener and item.
	 */
	private RequestType mRequestType = null;
	private ProcessingStoreItem mProcessingItem = null;
	private JSONObject mEtcData = null;
	private OnCompleteStoreProcessListener mListener = null;
	/** True from a request until a store screen has been handed it. */
	private boolean mWaitingRequest = false;
	/** The store screen that the request was handed to, until the request ends. */
	private IStoreActivity mRequestScreen = null;

	/**
	 * Also fills the static StringTable texts from resources, so they exist only after initialize.
	 */
	private PurchaseManager(Context context, PublishingStore store) {
		mContext = context;
		mStore = store;
		mDB = new DBForSktAndOz(context);
		StringTable.MSG_processing = context.getString(R.string.ssiap_processing_purchase);
		StringTable.MSG_check_bought_history = context.getString(R.string.ssiap_check_bought_history);
	}

	/**
	 * Keeps the application context rather than the caller's, so the singleton holds no activity.
	 */
	public static void initialize(Context context, PublishingStore store) {
		sInst = new PurchaseManager(context.getApplicationContext(), store);
	}

	public static PurchaseManager inst() { return sInst; }

	// ---------------------------------------------------------------- app side

	public void registerStoreItem(StoreItem item) { mItems.put(item.item_uid, item); }

	public void setOnInvalidatePurchasedItemListListener(IOnInvalidatePurchasedItemList l) { mOnInvalidate = l; }

	/**
	 * Answers from the local database, not from the store.
	 */
	public boolean isPurchasedItemByStoreItemID(String storeItemId) { return mDB.isPurchased(storeItemId); }

	public void setCurrentActivity(Activity act) { mCurrentActivity = act; }

	/**
	 * etcData is passed unchanged to the screen's purchase call.
	 */
	public void purchaseItem(String itemUid, OnCompleteStoreProcessListener listener, JSONObject etcData) {
		mEtcData = etcData;
		request(RequestType.Purchase, itemUid, listener);
	}

	public void restoreAllItems(OnCompleteStoreProcessListener listener) {
		request(RequestType.RestoreAll, null, listener);
	}

	/**
	 * Resets the request state and starts the screen; the request itself is handed over later, in
	 * onStoreActivityInitializeComplete, once the screen reports it is ready.
	 */
	private void request(RequestType type, String itemUid, OnCompleteStoreProcessListener listener) {
		mRequestType = type;
		mListener = listener;
		mProcessingItem = new ProcessingStoreItem();
		// An unknown uid still proceeds: purchaseItem with an unregistered uid hands the screen an
		// item whose store_item_id is null.
		StoreItem item = itemUid == null ? null : mItems.get(itemUid);
		if (item != null) {
			mProcessingItem.item_uid = item.item_uid;
			mProcessingItem.store_item_id = item.store_item_id;
			mProcessingItem.item_name = item.item_name;
		}

		Class<?> screen = null;
		switch (mStore) {
		case GoogleStoreV3:
			screen = GoogleStore.class;
			break;
		case SKTStore:
			screen = SKTStore.class;
			break;
		case OZStore:
			screen = OZStore.class;
			break;
		default:
			break;
		}
		// For AmazonStore, __fp_processComplete runs with ERROR_ETC before this method returns: it
		// closes any open screen, shows the failure text and calls the listener.
		if (screen == null) {
			__fp_processComplete(ResultType.ERROR_ETC, null, null);
			return;
		}
		// Set before the screen starts, so the screen's initialize-complete call finds a request
		// waiting.
		mWaitingRequest = true;
		mCurrentActivity.startActivity(new Intent(mCurrentActivity, screen));
	}

	// ---------------------------------------------------------------- store side

	public void setCurrentIStoreActivity(IStoreActivity storeActivity) { mStoreActivity = storeActivity; }

	/**
	 * Hands the waiting request, once, to the store screen that has come up. Another screen that
	 * comes up for a restore already handed out (OZStore's, after a query that found nothing) ends
	 * it: there was nothing to restore.
	 */
	public void onStoreActivityInitializeComplete() {
		if (mStoreActivity == null) return;
		// Reached when the request was already handed out or none is waiting.
		if (!mWaitingRequest) {
			if (mRequestScreen != null && mStoreActivity != mRequestScreen && mRequestType != RequestType.Purchase)
				__fp_processComplete(ResultType.SUCCESS_BUT_NO_PURCHASED_ITEM, null, null);
			return;
		}
		// Cleared before dispatch, so a second initialize-complete from the same screen does
		// nothing.
		mWaitingRequest = false;
		mRequestScreen = mStoreActivity;
		switch (mRequestType) {
		case Purchase:
			mStoreActivity.purchase(mProcessingItem, mEtcData);
			break;
		default:
			mStoreActivity.restoreAll();
			break;
		}
	}

	/**
	 * The item id comes from the current request; a null text selects the result's default string.
	 */
	public void onStoreActivityProcessingComplete(ResultType result, String text) {
		__fp_processComplete(result, mProcessingItem == null ? null : mProcessingItem.store_item_id, text);
	}

	/**
	 * Closes the store screen, shows the result (a null text shows the result's own string, ""
	 * shows none), reloads the purchased list and calls the listener.
	 */
	public void __fp_processComplete(ResultType result, String storeItemId, String text) {
		// There may be no screen, as when the request ends before any screen came up.
		if (mStoreActivity != null) {
			mStoreActivity.hideProgressBar();
			mStoreActivity.close();
		}
		// Clearing both ends the request, so a later initialize-complete from any screen cannot
		// end it again.
		mWaitingRequest = false;
		mRequestScreen = null;

		// For example ERROR_TIMEOUT with a null text shows the ssiap_fail_network string.
		if (text == null) text = mContext.getString(getResultString(result));
		if (text.length() > 0) Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();

		// Runs after failures too, so the app is told to refresh after every request.
		loadPurchasedItemList();

		// Cleared before the call, so a listener that starts a new request keeps that request's
		// listener, and each listener runs at most once.
		OnCompleteStoreProcessListener listener = mListener;
		mListener = null;
		if (listener != null) listener.OnCompleteStoreProcess(result);
	}

	/**
	 * SUCCESS depends on mRequestType: a Purchase gives ssiap_complete_purchase, any restore
	 * ssiap_succ_restore; ERROR_SYSTEM_ERROR and ERROR_ETC both fall to ssiap_fail_etc.
	 */
	int getResultString(ResultType result) {
		switch (result) {
		case SUCCESS:
			return mRequestType == RequestType.Purchase ? R.string.ssiap_complete_purchase : R.string.ssiap_succ_restore;
		case SUCCESS_BUT_NO_PURCHASED_ITEM:
			return R.string.ssiap_fail_restore;
		case ERROR_PURCHASE_CANCEL:
			return R.string.ssiap_canceled_purchase;
		case ERROR_PURCHASED_ALREADY:
			return R.string.ssiap_already_purchased;
		case ERROR_TIMEOUT:
			return R.string.ssiap_fail_network;
		case ERROR_MAINTENANCE:
			return R.string.ssiap_fail_maintenance;
		default:
			return R.string.ssiap_fail_etc;
		}
	}

	/**
	 * Only forgets the screen; the request state stays as it is.
	 */
	public void onStoreActivityDestory() { mStoreActivity = null; }

	public void showProgressBar(String text) {
		if (mStoreActivity != null) mStoreActivity.showProgressBar(text);
	}

	/**
	 * Only notifies the app's listener; reloading is left to it.
	 */
	public void loadPurchasedItemList() {
		if (mOnInvalidate != null) mOnInvalidate.onInvalidatePurchasedItemList();
	}

	/**
	 * Typed as DBBase; the object is the DBForSktAndOz built in the constructor.
	 */
	public DBBase getDatabase() { return mDB; }

	public ProcessingStoreItem getProcessingStoreItem() { return mProcessingItem; }

	public RequestType getCurrentRequestType() { return mRequestType; }
}
