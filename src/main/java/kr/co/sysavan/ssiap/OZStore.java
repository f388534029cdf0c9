/*
 * Runs in-app purchase and restore requests through an external billing library on behalf of
 * PurchaseManager, which reaches this activity through IStoreActivity. purchase, restoreOne and
 * restoreAll reset request state on a static listener, check connectivity, then call the library.
 * The library answers through the listener's callbacks, which update the purchase database and
 * post the outcome to PurchaseManager on a main-thread handler. The listener outlives activity
 * instances: onCreate rebinds it and onPause unbinds it when finishing. Error and empty-history
 * paths relaunch this activity as a fresh instance.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kr.co.sysavan.ssiap.db.DBBase;
import kr.co.sysavan.ssiap.db.DBForSktAndOz;
import kr.co.sysavan.sspatcher.SSLog;
import kr.co.sysavan.sspatcher.SSWebLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OZStore extends LguIAPLib implements PurchaseManager.IStoreActivity {
	static final String TAG = "OZStore";
	/**
	 * Static so that mResult, mOnClickDlg and the restore item id survive when the activity
	 * relaunches itself; onCreate creates it only on first use.
	 */
	static LGIAPClientListener		mListener = null;
	// ----------------------------------------------------------------------------------------------------
	static class LGIAPClientListener implements LguIAPLib.OnClientListener {

		private static final String fuckingExpireDateFormatPattern = "yyyyMMddHHmmss";
		/**
		 * Parses the first characters of the library's end date, as many as the pattern is long,
		 * in the Asia/Seoul time zone.
		 */
		private SimpleDateFormat		mAuthExpireDateFormat = new SimpleDateFormat(fuckingExpireDateFormatPattern);

		private DBForSktAndOz			mDB = null;

		/**
		 * Set by restoreOne and read by lguIABonItemAuthInfo to pick the database row to update.
		 */
		private String					mCurrentRestoreStoreItemId = null;

		//---
		PurchaseManager.ResultType				mResult = PurchaseManager.ResultType.ERROR_ETC;
		/**
		 * While false, setRequestResult overwrites mResult. Each request method resets it to false
		 * before calling the library.
		 */
		boolean									mFinishedMainRequest = false;

		private Handler						mHandler = null;
		private OZStore							mActivity = null;


		/**
		 * Action held until the user dismisses the library's dialog (lguIABonDlgClick). Some error
		 * and empty-history paths post it at once.
		 */
		Runnable mOnClickDlg = null;

		public LGIAPClientListener()
		{
			// PurchaseManager's database must be a DBForSktAndOz, or this cast throws.
			mDB = (DBForSktAndOz) PurchaseManager.inst().getDatabase();
			mAuthExpireDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
			
			// The Handler binds to the looper of the constructing thread. That is onCreate's
			// thread, so posted work runs on the UI thread.
			mHandler = new Handler();
		}
		
		@Override
		public void lguIABonDlgPurchaseCancel() {
			SSLog.d(TAG, "onDlgPurchaseCancel()");

			// 로그----------------------------------------------------
			try
			{
				JSONObject jo = new JSONObject();
				
				jo.put("event", "lb_btn");
				// Assumes a processing item is set. A null item throws outside this JSONException
				// catch.
				jo.put("uid", PurchaseManager.inst().getProcessingStoreItem().item_uid);
				jo.put("time", SSWebLog.getStringTime());

				SSWebLog.inst().addLog(jo.toString());
			} catch (JSONException e)
			{
				SSLog.e(TAG, "", e);
			}
			// 로그----------------------------------------------------
			

			setRequestResult(PurchaseManager.ResultType.ERROR_PURCHASE_CANCEL);
			// The cancel result reaches PurchaseManager only later, through the posted runnable.
			onProcessComplete();
		}

		@Override
		public void lguIABonError(int result, int errorCode) {
			SSLog.d(TAG, String.format("onError(%d,%d)", result, errorCode));

			// A zero result is ignored entirely: no result is set and no relaunch is prepared.
			if (result != 0) {
				if (errorCode == 11) {
					// 서버 점검중입니다.
					setRequestResult(PurchaseManager.ResultType.ERROR_MAINTENANCE);
				} else if (result == 1 && errorCode == 9) {
					// During a restore-all, result 1 with code 9 is treated as an empty purchase
					// history. It is routed to lguIABonWholeQuery(null), which relaunches the
					// activity and skips the error handling below.
					if (PurchaseManager.inst().getCurrentRequestType()==PurchaseManager.RequestType.RestoreAll_For_Purchase ||
						PurchaseManager.inst().getCurrentRequestType()==PurchaseManager.RequestType.RestoreAll)
					{
						// 구매내역이 없을때 이렇게 올라온댄다. 이 경우에는 이 코드를 잘 열었다고 판단하고 에러팝업을 안띄우도록 행동하자.
						lguIABonWholeQuery(null);
						return;
					}
					else
						setRequestResult(PurchaseManager.ResultType.ERROR_ETC);
				} else {
					setRequestResult(PurchaseManager.ResultType.ERROR_ETC);
				}

				boolean directRun = false;
				// Codes 5 and 15 relaunch immediately. For every other code, the relaunch waits
				// for the dialog click.
				switch (errorCode) {
				case 5:
				case 15:
					directRun = true;
					break;
				}
				
				// Relaunch shows progress, starts a new OZStore and finishes this one; the new
				// instance's onCreate rebinds mActivity. The error result set above is not
				// delivered by this runnable.
				mOnClickDlg = new Runnable() {
					@Override
					public void run() {
						mActivity.showProgressBar(PurchaseManager.StringTable.MSG_processing);
						
						Intent it = new Intent(mActivity, OZStore.class);
						mActivity.startActivity(it);
						mActivity.finish();
					}
				};
				if (directRun)
				{
					mHandler.post(mOnClickDlg);
				}

			}
		}

		@Override
		public void lguIABonItemAuthInfo(ProductItemInfo itemInfo) {
			SSLog.d(TAG, "onItemAuthInfo()");

			// Keeps only the first 14 characters. A shorter end date makes substring throw before
			// the try block.
			String txtExpireDate = new String(itemInfo.getEndDate()).substring(0, fuckingExpireDateFormatPattern.length());
			
			Date itemDate = null;
			try
			{
				// On a parse failure itemDate stays null and is still written to the database.
				itemDate = mAuthExpireDateFormat.parse(txtExpireDate);
			} catch (Exception ex)
			{
				SSLog.e(TAG, "onItemAuthInfo - parsing error " + txtExpireDate, ex);
			}
			
			
			// 구매내역을 갱신.
			mDB.updatePurchaseItem(mCurrentRestoreStoreItemId, 1, itemDate);
			setRequestResult(PurchaseManager.ResultType.SUCCESS);
			onProcessComplete();
		}

		// -----------------------------------------------
		// 결제완료 후 DB 갱신 구매가 성공을 하면 DB 업데이트하고 콜백호출
		// -----------------------------------------------
		@Override
		public void lguIABonItemPurchaseComplete() {
			final PurchaseManager.ProcessingStoreItem item = PurchaseManager.inst().getProcessingStoreItem();
			SSLog.d(TAG, "onItemPurchaseComplete() : tid:" + item.transaction_id + " name: " + item.item_name + " ");

			// A completed purchase is stored as owned with MAX_DATE, with no expiry, and the
			// transaction is logged with its developer payload.
			mDB.updatePurchaseItem( item.store_item_id, 1, DBBase.MAX_DATE);
			mDB.updatePurchaseHistory(item.transaction_id, item.store_item_id, item.developer_payload);

			//------------------------ 로그
			try
			{
				JSONObject jo = new JSONObject();
				
				jo.put("event", "rb_btn");
				jo.put("uid", item.item_uid);
				jo.put("time", SSWebLog.getStringTime());

				SSWebLog.inst().addLog(jo.toString());
			} catch (JSONException e)
			{
				SSLog.e(TAG, "", e);
			}
			//------------------------ 로그

			mOnClickDlg = new Runnable() {
				@Override
				public void run() {
					PurchaseManager.inst().__fp_processComplete(PurchaseManager.ResultType.SUCCESS, item.store_item_id, null);
				}
			};
		}

		@Override
		public boolean lguIABonItemQueryComplete() {

			SSLog.d(TAG, "lguIABonItemQueryComplete()");
			return true;
		}

		@Override
		public void lguIABonItemUseQuery(UseItemInfo useItemInfo) {
			// Reports success directly, bypassing mResult and the handler.
			PurchaseManager.inst().onStoreActivityProcessingComplete(PurchaseManager.ResultType.SUCCESS, null);
		}

		@Override
		public void lguIABonWholeQuery(List<ProductItemInfo> items) {
			SSLog.d(TAG, "onWholeQuery()");
			
			final ArrayList<String> arrStoreItemIds = new ArrayList<String>();
			// Each returned item is marked owned with MAX_DATE. A null or empty list adds nothing.
			if (items != null && items.size()>0)
			{
			    for (ProductItemInfo iteminfo : items) {
			    	SSLog.d(TAG, "  - " + iteminfo.getPid() + " " + iteminfo.getProductName());
			    	
			    	arrStoreItemIds.add(iteminfo.getPid());
			    	mDB.updatePurchaseItem(iteminfo.getPid(), 1, DBForSktAndOz.MAX_DATE);
			    }
			}
			
			// With no owned items, the activity relaunches at once instead of reporting success.
			if (arrStoreItemIds.size() == 0) {
				// 구매내역이 없을 경우..
				mOnClickDlg = new Runnable() {
					@Override
					public void run() {
						mActivity.showProgressBar(PurchaseManager.StringTable.MSG_processing);
						
						Intent it = new Intent (mActivity, OZStore.class);
						mActivity.startActivity(it);
						mActivity.finish();
					}
				};
				mHandler.post(mOnClickDlg);
			} else
			{
					setRequestResult(PurchaseManager.ResultType.SUCCESS);
					onProcessComplete();
			}
			
		}
		@Override
		public void lguIABonDlgClick() {
			SSLog.d(TAG, "onDlgClick()");

			// Without a pending action, a dialog click only shows progress and finishes the
			// activity.
			if (mOnClickDlg != null)
			{
				mHandler.post(mOnClickDlg);
			} else
			{
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mActivity.showProgressBar(PurchaseManager.StringTable.MSG_processing);
						mActivity.finish();
					}
				});
			}
		}
		
		/**
		 * Posts the call so that PurchaseManager runs after the current callback returns. It
		 * receives whatever mResult holds when the runnable executes.
		 */
		final void onProcessComplete()
		{
			// 모든절차가 완료되었을때

			mHandler.post(new Runnable() {
				public void run() {
					PurchaseManager.inst().onStoreActivityProcessingComplete(mResult, null);
				}
			});
		}
		
		final void setRequestResult(final PurchaseManager.ResultType result)
		{
			if (mFinishedMainRequest==false)
				mResult = result;
		}
	}

	// ----------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------

	IAPLibSetting				mSetting = null;
	
	ProgressBarHelper		mProgressBar = new ProgressBarHelper();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate, because window features must be set before any content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		
		super.onCreate(savedInstanceState);

		PurchaseManager.inst().setCurrentIStoreActivity(this);
		
		SSLog.d(TAG, "OzStore Init: " + PurchaseManager.StoreConfig.OZAppID);
		
		// Reusing an existing listener keeps request state across the activity's own relaunches.
		if (mListener==null)
			mListener = new LGIAPClientListener();
		mSetting = new IAPLibSetting(this, PurchaseManager.StoreConfig.OZAppID, null, "0", true, mListener);
		LguIAPLibInit(mSetting);
		
		// Rebinds after library init so that pending relaunch runnables target the live instance.
		mListener.mActivity = this;
		
		mProgressBar.handleOnCreate(this, savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SSLog.i(TAG, "onResume()");
		
		// Signals PurchaseManager on every resume, including resumes after relaunches and after
		// the library's dialogs.
		PurchaseManager.inst().onStoreActivityInitializeComplete();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Only a finishing activity unbinds; pausing for other reasons keeps the listener's
		// reference.
		if (this.isFinishing())
		{
			PurchaseManager.inst().onStoreActivityDestory();
			
			mListener.mActivity = null;
		}
	}
	
	/**
	 * 네트워크 연결 및 이용 가능 여부 체크
	 * 
	 * @return 네트워크 연결 및 이용 가능 여부
	 */
    public boolean isNetworkAvailable() {
		ConnectivityManager	connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		TelephonyManager	teleManager			= (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean 			connected			= false;
		if (connectivityManager != null && teleManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				int type = info.getType();
				int subType = info.getSubtype();
				// Wi-Fi always counts. Mobile counts only when its subtype is known. Other types,
				// no active network, or a missing system service all give false.
				if ((type == ConnectivityManager.TYPE_WIFI) || (type == ConnectivityManager.TYPE_MOBILE && subType != TelephonyManager.NETWORK_TYPE_UNKNOWN)) {
					connected = true;
				}
			}
		}
		return connected;
	}
    
    private String makeTransactionId(String store_item_id) {
		// Builds an id of the form timestamp_appId_itemId, with the timestamp in
		// DBBase.mDateFormat.
		return String.format(
				"%s_%s_%s",
				DBBase.mDateFormat.format(new Date()), 
				PurchaseManager.StoreConfig.OZAppID,
				store_item_id);
	}
    
	// ----------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------
    
	@Override
	public void purchase(PurchaseManager.ProcessingStoreItem iteminfo, JSONObject etcData) {
		SSLog.d(TAG, "purchase :"+iteminfo.store_item_id + " " + this.hashCode());
		// Cleared so that this request's callbacks can record their result.
		mListener.mFinishedMainRequest = false;

		iteminfo.transaction_id = makeTransactionId(iteminfo.store_item_id);
		
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("uid", iteminfo.item_uid);
			jo.put("store", "samsungstore");
			jo.put("etcdata", etcData);
		} catch (Exception e)
		{
			SSLog.e(TAG, "---", e);
		}

		// The payload is saved to the purchase history on completion. If a put fails, it holds
		// only the fields added before the failure.
		iteminfo.developer_payload = jo.toString();
		
		// When offline, reports ERROR_TIMEOUT through the usual posted completion path without
		// calling the library.
		if (!isNetworkAvailable()) {
			mListener.setRequestResult(PurchaseManager.ResultType.ERROR_TIMEOUT);
			mListener.onProcessComplete();
			return;
		}
		
		lguIABpopPurchaseDlg(this, PurchaseManager.StoreConfig.OZAppID, iteminfo.store_item_id, null, null, mSetting);
	}

	@Override
	public void restoreAll() {
		SSLog.d(TAG, "restoreAll() ");
		
		PurchaseManager.inst().showProgressBar(
				PurchaseManager.StringTable.MSG_check_bought_history);
		
		mListener.mFinishedMainRequest = false;
		
		if (!isNetworkAvailable()) {
			mListener.setRequestResult(PurchaseManager.ResultType.ERROR_TIMEOUT);
			mListener.onProcessComplete();
			return;
		}
		
		// The outcome arrives in lguIABonWholeQuery, or in lguIABonError on failure.
		lguIABsendItemWholeAuth();
	}

	@Override
	public void consume(Collection<PurchaseManager.UnconsumedPurchasedItem> uncomsumedItems) {
		// Consumption is not handled by this store; every call throws.
		throw new IllegalStateException("Not supported yet");
	}

	@Override
	public void close() {
		finish();
	}
	
	// ----------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------

	@Override
	public Activity getOwnActivity() {
		return this;
	}

	@Override
	public void restoreOne(String storeItemId) {
		PurchaseManager.inst().showProgressBar(
				PurchaseManager.StringTable.MSG_check_bought_history);
		
		mListener.mFinishedMainRequest = false;

		// Stored before the network check so that lguIABonItemAuthInfo can find the item.
		mListener.mCurrentRestoreStoreItemId = storeItemId;

		if (!isNetworkAvailable()) {
			mListener.setRequestResult(PurchaseManager.ResultType.ERROR_TIMEOUT);
			mListener.onProcessComplete();
			return;
		}
		
		// A successful check arrives in lguIABonItemAuthInfo.
		lguIABsendItemAuth(storeItemId);
	}
	
	// -------------------------------------------------------------------------------------------
	// -------------------------------------------------------------------------------------------
	@Override
	public void showProgressBar(String message) {
		mProgressBar.handleShowProgressBar(this, message);
	}

	@Override
	public void hideProgressBar() {
		mProgressBar.handleHideProgressBar();
	}

	@Override
	public boolean isShownProgressBar() {
		return mProgressBar.handleIsShownProgressBar();
	}
	
	// -------------------------------------------------------------------------------------------
	// -------------------------------------------------------------------------------------------
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		SSLog.i(TAG, "onSaveInstanceState");
        // Saved so that handleOnCreate can restore the progress bar after recreation.
        mProgressBar.handleOnSaveInstanceState(outState);
	}
}
