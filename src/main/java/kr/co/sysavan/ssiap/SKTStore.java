/*
 * Runs the T store in-app billing library inside an Activity and passes its callbacks back to
 * PurchaseManager. PurchaseManager drives it through the IStoreActivity methods purchase,
 * restoreAll and restoreOne. Each of these clears mFinishedMainRequest before asking the library
 * to act. The library answers through the IAPLib.OnClientListener callbacks, which write purchases
 * to the shared database, pick a ResultType with setRequestResult and call onProcessComplete. The
 * flag lets only the first onProcessComplete call of each request reach PurchaseManager.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

import kr.co.sysavan.ssiap.PurchaseManager.IStoreActivity;
import kr.co.sysavan.ssiap.PurchaseManager.ProcessingStoreItem;
import kr.co.sysavan.ssiap.PurchaseManager.RequestType;
import kr.co.sysavan.ssiap.PurchaseManager.ResultType;
import kr.co.sysavan.ssiap.PurchaseManager.StoreConfig;
import kr.co.sysavan.ssiap.PurchaseManager.StringTable;
import kr.co.sysavan.ssiap.PurchaseManager.UnconsumedPurchasedItem;
import kr.co.sysavan.ssiap.db.DBBase;
import kr.co.sysavan.ssiap.db.DBForSktAndOz;
import kr.co.sysavan.ssiap.googlemarket.Base64;
import kr.co.sysavan.sspatcher.SSLog;
import kr.co.sysavan.sspatcher.SSWebLog;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SKTStore extends IAPActivity implements IAPLib.OnClientListener, IStoreActivity
{
	private static final String		TAG							= "TStore";

    /**
     * Used both to parse authorization expiry dates and, through its length, to cut the raw expiry
     * text to 14 characters before parsing.
     */
    private static final String		fuckingExpireDateFormatPattern = "yyyyMMddHHmmss";

	private DBForSktAndOz			mDB							= null;

	/**
	 * Item id of the pending restoreOne request. onItemAuthInfo stores its count and expiry under
	 * this id, because it takes only those two values from ItemAuthInfo.
	 */
	private String					mCurrentRestoreStoreItemId	= null;
	/**
	 * Outcome of the current request. It is set through setRequestResult, read by
	 * onProcessComplete, and starts as ERROR_ETC.
	 */
	private ResultType				mResult						= ResultType.ERROR_ETC;
	/**
	 * False while a request is in flight and true from its first completion on. Once it is true,
	 * setRequestResult and onProcessComplete both stop acting.
	 */
	private boolean					mFinishedMainRequest		= false;

	/**
	 * onCreate sets its time zone to Asia/Seoul, so expiry strings are read as Seoul local time.
	 */
	private SimpleDateFormat		mAuthExpireDateFormat		= new SimpleDateFormat(
																		fuckingExpireDateFormatPattern );

	ProgressBarHelper mProgressBar								= new ProgressBarHelper( );

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Both window changes come before super.onCreate, because requestWindowFeature has to be
		// called before any content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow( ).setBackgroundDrawable( null );
		super.onCreate( savedInstanceState );

		// Registers this activity first, so that PurchaseManager can route purchase and restore
		// calls here.
		PurchaseManager.inst( ).setCurrentIStoreActivity( this );

		// The cast expects PurchaseManager to hold a DBForSktAndOz whenever this store is used.
		// Any other database type throws ClassCastException.
		mDB = (DBForSktAndOz)PurchaseManager.inst( ).getDatabase( );

		IAPLibSetting tSetting = new IAPLibSetting( );
		tSetting.AppID = StoreConfig.SKTAppID;
		tSetting.BP_IP = null;
		tSetting.BP_Port = 0;
		tSetting.ClientListener = this;

		try
		{
			IAPLibInit( tSetting );
		}
		catch ( Exception e )
		{
		}

		mAuthExpireDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));

		mProgressBar.handleOnCreate( this, savedInstanceState );
	}

	@Override
	protected void onResume()
	{
		super.onResume( );
		// This runs on every resume, not only the first.
		PurchaseManager.inst( ).onStoreActivityInitializeComplete( );
	}

	@Override
	public void onBackPressed()
	{
		// 뒤로가기 키는 무시한다.
	}

	@Override
	protected void onPause()
	{
		super.onPause( );

		// Only a real finish tells PurchaseManager the store activity is gone; a pause for another
		// screen does not.
		if (isFinishing( ))
		{
			PurchaseManager.inst( ).onStoreActivityDestory( );
		}
	}

	@Override
	public void onDlgAutoPurchaseInfoCancel()
	{
		SSLog.d( TAG, "onDlgAutoPurchaseInfoCancel()" );

		setRequestResult( ResultType.ERROR_ETC );
		onProcessComplete( );
	}

	@Override
	public void onDlgError()
	{
		SSLog.d( TAG, "onDlgError()" );

		setRequestResult( ResultType.ERROR_ETC );
		onProcessComplete( );
	}

	@Override
	public void onDlgPurchaseCancel()
	{
		SSLog.d( TAG, "onDlgPurchaseCancel()" );

		/* ----------------------------------------------------------
		 *   - SKT 결제창에서 cancel 버튼 눌렀을 때 
		 * ----------------------------------------------------------- */
		try
	    {
	    	// Logs a cancel-button web event keyed by the item uid. A JSON failure is only logged,
	    	// and the cancel is still reported below.
	    	JSONObject jo = new JSONObject( );
	    	jo.put("event", "lb_btn");
	    	jo.put("uid", PurchaseManager.inst().getProcessingStoreItem().item_uid);
	    	jo.put("time", SSWebLog.getStringTime());
			SSWebLog.inst().addLog( jo.toString() );
	    }
		catch (JSONException e)
		{
			SSLog.e( TAG, "", e );
		}
		
		setRequestResult( ResultType.ERROR_PURCHASE_CANCEL );
		onProcessComplete( );
	}

	@Override
	public void onError(int nErrorKind, int nErrorCode)
	{
		SSLog.d( TAG, String.format( "onError(%d,%d)", nErrorKind, nErrorCode ) );

		// Code 9 under kind 2004 ends as SUCCESS_BUT_NO_PURCHASED_ITEM, through
		// onWholeQuery(null). Code 9 under any kind outside 2004 and 2007 to 2010 becomes
		// ERROR_SYSTEM_ERROR instead.
		if (nErrorKind == 2004 && nErrorCode == 9)
		{
			// 구매내역 조회에서 구매내역이 없을 때 발생하는 오류 처리.
			onWholeQuery( null );
		}
		else if (nErrorKind == 2007)
		{
			setRequestResult( ResultType.SUCCESS_BUT_NO_PURCHASED_ITEM );
			onProcessComplete( );
		}
		else if (nErrorKind == 2008 || nErrorKind == 2009 || nErrorKind == 2010)
		{
			// 네트워크 에러
			setRequestResult( ResultType.ERROR_TIMEOUT );
			onProcessComplete( );
		}
		else
		{
			if (nErrorCode == 11)
				setRequestResult( ResultType.ERROR_MAINTENANCE );
			else if (nErrorCode == 9)
				setRequestResult( ResultType.ERROR_SYSTEM_ERROR );
			else
				setRequestResult( ResultType.ERROR_ETC );

			onProcessComplete( );
		}
	}

	@Override
	public void onItemAuthInfo(ItemAuthInfo authInfo)
	{
		// The raw expiry bytes are cut to the pattern's 14 characters, so anything after
		// yyyyMMddHHmmss is dropped. Text shorter than 14 characters makes substring throw.
		String txtExpireDate = new String(authInfo.pExpireDate).substring( 0, fuckingExpireDateFormatPattern.length( ) );

    	Date itemDate = null;
    	try
    	{
    		// If parsing fails, itemDate stays null, and that null is still written below with
    		// SUCCESS.
    		itemDate = mAuthExpireDateFormat.parse( txtExpireDate );
    	}
    	catch (Exception e)
    	{
    		SSLog.e( TAG, "onItemAuthInfo - parsing error " + txtExpireDate, e );
    	}

		SSLog.d( TAG, "onItemAuthInfo() : " + authInfo.pCount + " " + itemDate );

		// Relies on restoreOne having set mCurrentRestoreStoreItemId before it called
		// sendItemAuth.
		mDB.updatePurchaseItem( mCurrentRestoreStoreItemId, authInfo.pCount, itemDate );

		setRequestResult( ResultType.SUCCESS );
		onProcessComplete( );
	}

	@Override
	public void onItemPurchaseComplete()
	{
		ProcessingStoreItem iteminfo = PurchaseManager.inst( ).getProcessingStoreItem( );

		SSLog.d( TAG, "onItemPurchaseComplete() : tid:" + iteminfo.transaction_id + " name: " + iteminfo.item_name + " " );

		// 구매항목 추가
		mDB.updatePurchaseItem( iteminfo.store_item_id, 1, DBBase.MAX_DATE );
		// The transaction id and the plain JSON payload stored here are the fields that purchase()
		// sets on its ProcessingStoreItem argument.
		mDB.updatePurchaseHistory( iteminfo.transaction_id, iteminfo.store_item_id, iteminfo.developer_payload );

		try
	    {
	    	// Confirm-button web event, the counterpart of the cancel event logged in
	    	// onDlgPurchaseCancel.
	    	JSONObject jo = new JSONObject( );
	    	jo.put("event", "rb_btn");
	    	jo.put("uid", iteminfo.item_uid);
	    	jo.put("time", SSWebLog.getStringTime());
			SSWebLog.inst().addLog( jo.toString() );
	    }
		catch (JSONException e)
		{
			SSLog.e( TAG, "", e );
		}

		setRequestResult( ResultType.SUCCESS );
		onProcessComplete( );
	}

	@Override
	public Boolean onItemQueryComplete()
	{
		SSLog.d( TAG, "onItemQueryComplete()" );
		return true;
	}

	@Override
	public void onItemUseQuery(ItemUse itemUseInfo)
	{
		SSLog.d( TAG, "onItemUseQuery()" );
		// This callback and the next two report straight to PurchaseManager. They skip
		// setRequestResult, the mFinishedMainRequest guard and the reload of the purchased item
		// list.
		PurchaseManager.inst( ).onStoreActivityProcessingComplete( ResultType.SUCCESS, null );
	}

	@Override
	public void onJoinDialogCancel()
	{
		SSLog.d( TAG, "onJoinDialogCancel()" );

		PurchaseManager.inst( ).onStoreActivityProcessingComplete( ResultType.ERROR_ETC, null );
	}

	@Override
	public void onPurchaseDismiss()
	{
		SSLog.d( TAG, "onPurchaseDismiss()" );

		PurchaseManager.inst( ).onStoreActivityProcessingComplete( ResultType.ERROR_ETC, null );
	}

	@Override
	public void onWholeQuery(ItemAuth[] itemauth)
	{
		SSLog.d( TAG, "onWholeQuery()" );

		ArrayList<String> arrStoreItemIds = new ArrayList<String>( );

		// Each id returned is stored as owned, with count 1 and no expiry. Null input, including
		// the null from onError, and an empty array both give SUCCESS_BUT_NO_PURCHASED_ITEM.
		if (itemauth != null && itemauth.length > 0)
		{
			for (ItemAuth i : itemauth)
			{
				SSLog.d( TAG, "  - " + i.pId + " " + i.pName );

				arrStoreItemIds.add( i.pId );
				mDB.updatePurchaseItem( i.pId, 1, DBForSktAndOz.MAX_DATE );
			}
		}

		if (arrStoreItemIds.size( ) == 0)
		{
			setRequestResult( ResultType.SUCCESS_BUT_NO_PURCHASED_ITEM );
		}
		else
		{
			setRequestResult( ResultType.SUCCESS );
		}

		onProcessComplete( );
	}

	private String makeTransactionId(String store_item_id)
	{
		// Joins the current time in DBBase's date format, the app id and the item id, as
		// <time>_<SKTAppID>_<store_item_id>.
		return String.format( "%s_%s_%s", DBBase.mDateFormat.format( new Date( ) ), StoreConfig.SKTAppID, store_item_id );
	}

	private void onProcessComplete()
	{
		// Reading the flag and then setting it means the first call publishes mResult. Later calls
		// return at once until a new request resets the flag.
		boolean bFinishedReq = mFinishedMainRequest;
		mFinishedMainRequest = true;

		if (bFinishedReq)
			return;

		// Reloads the purchased list first, so that it already reflects this request's database
		// writes when the result goes out.
		PurchaseManager.inst( ).loadPurchasedItemList( );
		// The second argument is "" only for a successful Purchase request; otherwise it is null,
		// for example for a successful restore.
		PurchaseManager.inst( ).onStoreActivityProcessingComplete( mResult, mResult == ResultType.SUCCESS && PurchaseManager.inst( ).getCurrentRequestType( ) == RequestType.Purchase ? ""
				: null );
	}

	private void setRequestResult(ResultType result)
	{
		// After the request has completed, later results are dropped, so they cannot overwrite the
		// one already reported.
		if (mFinishedMainRequest == false)
			mResult = result;
	}

	@Override
	public void purchase(ProcessingStoreItem iteminfo, JSONObject etcData)
	{
		mFinishedMainRequest = false;

		// The transaction id and payload are kept on iteminfo, where onItemPurchaseComplete reads
		// them to save the history entry.
		iteminfo.transaction_id = makeTransactionId( iteminfo.store_item_id );
		
		JSONObject payload = new JSONObject();
		try
		{
			payload.put( "uid", iteminfo.item_uid );
			payload.put( "store", "tstore" );
			// If a put fails, the payload holds only the keys added before the failure and is
			// still sent.
			payload.put( "etcdata", etcData );
		}
		catch (Exception e)
		{
			SSLog.e( TAG, "---", e );
		}

		iteminfo.developer_payload = payload.toString( );
		// The library is given Base64 of the payload's UTF-8 bytes, while the plain JSON string is
		// what gets stored.
		String base64Utf8Payload = Base64.encode( EncodingUtils.getBytes( iteminfo.developer_payload, "UTF-8" ) );

		SSLog.d( TAG, "developer_payload : " + base64Utf8Payload );

		popPurchaseDlg( iteminfo.store_item_id, null, iteminfo.transaction_id, base64Utf8Payload );
	}

	@Override
	public void restoreAll()
	{
		PurchaseManager.inst().showProgressBar( StringTable.MSG_check_bought_history );
		mFinishedMainRequest = false;

		// The result comes back through onWholeQuery or through onError.
		sendItemWholeAuth( );
	}

	@Override
	public void consume(Collection<UnconsumedPurchasedItem> uncomsumedItems)
	{
		throw new IllegalStateException( "Not supported yet" );
	}

	@Override
	public void close()
	{
		finish( );
	}

	@Override
	public Activity getOwnActivity()
	{
		return this;
	}

	@Override
	public void restoreOne(String store_item_id)
	{
		PurchaseManager.inst( ).showProgressBar( StringTable.MSG_check_bought_history );
		mFinishedMainRequest = false;

		// The id has to be set before sendItemAuth, because onItemAuthInfo reads it.
		mCurrentRestoreStoreItemId = store_item_id;
		sendItemAuth( store_item_id );
	}

	@Override
	public void showProgressBar(String text)
	{
		// Progress-bar state lives in ProgressBarHelper, which is handed the Bundle both here on
		// save and in onCreate.
		mProgressBar.handleShowProgressBar( this, text );
	}

	@Override
	public void hideProgressBar()
	{
		mProgressBar.handleHideProgressBar( );
	}

	@Override
	public boolean isShownProgressBar()
	{
		return mProgressBar.handleIsShownProgressBar( );
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState( outState );
		SSLog.i( TAG, "onSaveInstanceState" );

		// Gives ProgressBarHelper the outgoing Bundle, and onCreate hands it the restored one.
		mProgressBar.handleOnSaveInstanceState( outState );
	}

}
