/*
 * Fills the shared Constants and the store's public key for the Google Play build and ties library
 * logging to the build's debug flag.
 */
package kr.co.bribetra.jphoto.googlemarket;

import kr.co.bribetra.jphoto.Constants;
import kr.co.sysavan.ssiap.PurchaseManager;
import kr.co.sysavan.sspatcher.SSLog;

public class JPhotoApplication extends kr.co.bribetra.jphoto.JPhotoApplication {
	@Override
	public void onCreate() {
		
		Constants.CmsId = "YOUR_CMS_ID";
		Constants.AppId = getPackageName();
		Constants.RemoveAdIapId = "kr.co.bribetra.jphoto.googlemarket.removead";
		Constants.StoreType = PurchaseManager.PublishingStore.GoogleStoreV3;
		
		
		PurchaseManager.StoreConfig.GoogleVendorPublicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

		SSLog.DEBUG = BuildConfig.DEBUG;
		
		// Called after the assignments above, so those values are already in place when the base
		// class's onCreate runs.
		super.onCreate();
	}

}
