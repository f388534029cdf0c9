/*
 * Process-wide startup that configures the patcher, registers the single ad-removal purchase item,
 * sets up push notifications and initializes the shared image loader. The purchase listener is the
 * only shown code that marks DataManager as purchased, and it only ever sets the flag to true.
 */
package kr.co.bribetra.jphoto;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import kr.co.sysavan.ssiap.PurchaseManager;
import kr.co.sysavan.sspatcher.SSLog;
import kr.co.sysavan.sspatcher.SSPatcher;
import kr.co.sysavan.sspush.SSPush;
import kr.co.sysavan.sspush.SSPushConfig;

public class JPhotoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		SSPatcher patcher = SSPatcher.inst();
		patcher.setApplication(this);
		patcher.setConfig("https://cms.patcher.example/version", Constants.CmsId, Constants.AppId);
		patcher.setStartableWithoutVersionInfo(true);
		
		PurchaseManager.StoreConfig.TryRestoreWhenFirstPurchase = false;
		PurchaseManager.StoreConfig.TestAlwasySuccessMode = false;
		PurchaseManager.StoreConfig.ConfirmBeforePurchase = false;
		
		PurchaseManager.StoreItem item = new PurchaseManager.StoreItem(Constants.RemoveAdIapId, Constants.RemoveAdIapId, "Remove AD", "1000", PurchaseManager.StoreItemType.SINGLE_PERMANENCY_ITEM);
		// The store flags above are assigned before initialize, so they are already set when the
		// manager starts.
		PurchaseManager.initialize(this, Constants.StoreType);
		PurchaseManager.inst().registerStoreItem(item);
		PurchaseManager.inst().setOnInvalidatePurchasedItemListListener(new PurchaseManager.IOnInvalidatePurchasedItemList() {
			@Override
			public void onInvalidatePurchasedItemList() {
				// Runs on each refresh of the purchased list. A missing item leaves an earlier
				// true flag unchanged.
				if ( PurchaseManager.inst().isPurchasedItemByStoreItemID(Constants.RemoveAdIapId) )
					DataManager.inst().setIsPurchased(true);
			}
		});

		SSPushConfig pushConfig = SSPushConfig.createDefaultConfig_GCM(this, Constants.CmsId);
		pushConfig.badgeEnable = true;
		pushConfig.iconResValue = R.drawable.ic_launcher;
		pushConfig.iconCircleColorValue = 0x3B59A8;
		pushConfig.iconCircleResValue = R.drawable.ic_small;
		SSPush.initializeSSPush(pushConfig);
		
		SSLog.DEBUG = true;

		initImageLoader(getApplicationContext());
	}
	
	public static void initImageLoader(Context context) {
		// The weak memory cache lets bitmaps be dropped under memory pressure, and LIFO serves the
		// newest requests first. Disc cache file names are MD5 hashes of the image URIs.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCache(new WeakMemoryCache())
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

}
