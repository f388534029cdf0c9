/*
 * Store screen that carries out the IStoreActivity requests through BillingService and records
 * owned items in the local database. It registers with PurchaseManager on creation, reports
 * readiness on each resume, and reports its end only when finishing. Purchase and restore each
 * show the progress dialog first and finish with onStoreActivityProcessingComplete carrying a
 * ResultType.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.android.vending.billing.BillingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import kr.co.sysavan.ssiap.PurchaseManager.IStoreActivity;
import kr.co.sysavan.ssiap.PurchaseManager.ProcessingStoreItem;
import kr.co.sysavan.ssiap.PurchaseManager.ResultType;
import kr.co.sysavan.ssiap.PurchaseManager.StringTable;
import kr.co.sysavan.ssiap.PurchaseManager.UnconsumedPurchasedItem;
import kr.co.sysavan.ssiap.db.DBBase;
import kr.co.sysavan.ssiap.db.DBForSktAndOz;
import kr.co.sysavan.sspatcher.SSLog;

import org.json.JSONObject;

/**
 * The store screen for PublishingStore.GoogleStoreV3, on Google Play's in-app billing.
 */
public class GoogleStore extends Activity implements IStoreActivity {
	private static final String TAG = "GoogleStore";

	private DBForSktAndOz mDB = null;

	ProgressBarHelper mProgressBar = new ProgressBarHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Features must be requested before super.onCreate sets up the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);

		PurchaseManager.inst().setCurrentIStoreActivity(this);

		// The database is cast, so it must be a DBForSktAndOz or creation throws
		// ClassCastException.
		mDB = (DBForSktAndOz) PurchaseManager.inst().getDatabase();

		mProgressBar.handleOnCreate(this, savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PurchaseManager.inst().onStoreActivityInitializeComplete();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only a finishing pause counts as the end, so moving behind another screen does not
		// report it.
		if (isFinishing()) {
			PurchaseManager.inst().onStoreActivityDestory();
		}
	}

	@Override
	public void purchase(final ProcessingStoreItem iteminfo, JSONObject etcData) {
		// The transaction id is the current time in DBBase's format, an underscore, and the store
		// item id.
		iteminfo.transaction_id = String.format("%s_%s", DBBase.mDateFormat.format(new Date()), iteminfo.store_item_id);

		// The payload carries the item uid, a store tag and the caller's extra data, and it is
		// stored on the item before billing starts.
		JSONObject payload = new JSONObject();
		try {
			payload.put("uid", iteminfo.item_uid);
			payload.put("store", "googleplay");
			payload.put("etcdata", etcData);
		} catch (Exception e) {
			SSLog.e(TAG, "---", e);
		}
		iteminfo.developer_payload = payload.toString();

		showProgressBar(StringTable.MSG_processing);
		BillingService.purchase(iteminfo.store_item_id, iteminfo.developer_payload, new BillingService.OnPurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(int response, String purchaseData) {
				SSLog.d(TAG, "onPurchaseFinished(" + response + ") " + purchaseData);

				// ERROR_ETC stays for any unlisted response code and for OK data that fails to
				// parse or lacks orderId.
				ResultType result = ResultType.ERROR_ETC;
				if (response == BillingService.RESULT_OK) {
					try {
						JSONObject purchase = new JSONObject(purchaseData);
						// The item is marked owned with count 1 and DBBase.MAX_DATE. The order is
						// then logged with the purchase data's developerPayload, or an empty
						// string when that field is absent.
						mDB.updatePurchaseItem(iteminfo.store_item_id, 1, DBBase.MAX_DATE);
						mDB.updatePurchaseHistory(purchase.getString("orderId"), iteminfo.store_item_id, purchase.optString("developerPayload"));
						result = ResultType.SUCCESS;
					} catch (Exception e) {
						SSLog.e(TAG, "purchase data", e);
					}
				} else if (response == BillingService.RESULT_USER_CANCELED) {
					result = ResultType.ERROR_PURCHASE_CANCEL;
				} else if (response == BillingService.RESULT_ITEM_ALREADY_OWNED) {
					// An already-owned item is also marked owned locally before the error is
					// reported.
					mDB.updatePurchaseItem(iteminfo.store_item_id, 1, DBBase.MAX_DATE);
					result = ResultType.ERROR_PURCHASED_ALREADY;
				}
				// The second argument is an empty string on success and null otherwise.
				PurchaseManager.inst().onStoreActivityProcessingComplete(result, result == ResultType.SUCCESS ? "" : null);
			}
		});
	}

	@Override
	public void restoreAll() {
		showProgressBar(StringTable.MSG_check_bought_history);
		// Every SKU BillingService lists as owned is marked owned; an empty list reports
		// SUCCESS_BUT_NO_PURCHASED_ITEM.
		ArrayList<String> owned = BillingService.getPurchases();
		for (String sku : owned) {
			SSLog.d(TAG, "  - " + sku);
			mDB.updatePurchaseItem(sku, 1, DBBase.MAX_DATE);
		}
		PurchaseManager.inst().onStoreActivityProcessingComplete(owned.isEmpty() ? ResultType.SUCCESS_BUT_NO_PURCHASED_ITEM : ResultType.SUCCESS, null);
	}

	@Override
	public void restoreOne(String store_item_id) {
		showProgressBar(StringTable.MSG_check_bought_history);
		// Checks only the given id among the owned SKUs and leaves other rows untouched.
		boolean owned = BillingService.getPurchases().contains(store_item_id);
		if (owned) mDB.updatePurchaseItem(store_item_id, 1, DBBase.MAX_DATE);
		PurchaseManager.inst().onStoreActivityProcessingComplete(owned ? ResultType.SUCCESS : ResultType.SUCCESS_BUT_NO_PURCHASED_ITEM, null);
	}

	@Override
	public void consume(Collection<UnconsumedPurchasedItem> uncomsumedItems) {
		throw new IllegalStateException("Not supported yet");
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public Activity getOwnActivity() {
		return this;
	}

	@Override
	public void showProgressBar(String text) {
		mProgressBar.handleShowProgressBar(this, text);
	}

	@Override
	public void hideProgressBar() {
		mProgressBar.handleHideProgressBar();
	}

	@Override
	public boolean isShownProgressBar() {
		return mProgressBar.handleIsShownProgressBar();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mProgressBar.handleOnSaveInstanceState(outState);
	}
}
