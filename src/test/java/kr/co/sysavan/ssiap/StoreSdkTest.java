/*
 * Robolectric tests of PurchaseManager with the SKT and OZ store SDKs, driven by the IAPLib and
 * LguIAPLib paid and owned switches, which tearDown resets. init initializes the manager again for
 * a store, registers one permanent item with store id P1 under the name "remove", and gives it a
 * fresh activity. Each purchase or restore starts a store screen, which store() builds and runs.
 * Results collect in one list and are checked as an ordered sequence, and logs() reads the button
 * names logged in the "sswebLog" preferences.
 */
package kr.co.sysavan.ssiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.feelingk.iap.IAPLib;
import com.feelingk.lguiab.LguIAPLib;

import java.util.ArrayList;

import kr.co.bribetra.jphoto.Host;
import kr.co.sysavan.ssiap.PurchaseManager.PublishingStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StoreSdkTest {
	final Context app = RuntimeEnvironment.getApplication();
	final ArrayList<PurchaseManager.ResultType> results = new ArrayList<PurchaseManager.ResultType>();
	/**
	 * Adds each result in the order the store screens deliver it.
	 */
	final PurchaseManager.OnCompleteStoreProcessListener listener = r -> results.add(r);
	Activity act;

	@After
	public void tearDown() {
		IAPLib.setPaid(false);
		IAPLib.setOwned("P1", null);
		LguIAPLib.setPaid(false);
		LguIAPLib.setOwned("P1", null);
	}

	PurchaseManager init(PublishingStore store) {
		// Clears OZStore's static listener before every initialize, so each init starts without
		// one.
		OZStore.mListener = null;
		PurchaseManager.initialize(app, store);
		PurchaseManager pm = PurchaseManager.inst();
		// Purchases use the name "remove", while isPurchasedItemByStoreItemID takes the store id
		// "P1".
		pm.registerStoreItem(new PurchaseManager.StoreItem("remove", "P1", "Remove", "1000", PurchaseManager.StoreItemType.SINGLE_PERMANENCY_ITEM));
		act = Robolectric.buildActivity(Activity.class).setup().get();
		pm.setCurrentActivity(act);
		return pm;
	}

	/** Opens the store screen that the request started and runs it until it has answered. */
	Activity store() throws Exception {
		Activity store = Host.next(act);
		Host.idle(100);
		return store;
	}

	String logs() {
		return app.getSharedPreferences("sswebLog", 0).getString("logs", "");
	}

	@Test
	public void sktPurchaseAndRestore() throws Exception {
		PurchaseManager pm = init(PublishingStore.SKTStore);
		pm.purchaseItem("remove", listener, null);
		assertTrue(store().isFinishing());
		// lb_btn is logged for the cancelled purchase, and rb_btn for the paid one.
		assertTrue(logs().contains("lb_btn"));

		IAPLib.setPaid(true);
		pm.purchaseItem("remove", listener, null);
		store();
		assertTrue(logs().contains("rb_btn"));
		assertTrue(pm.isPurchasedItemByStoreItemID("P1"));

		// A restore with nothing owned gives SUCCESS_BUT_NO_PURCHASED_ITEM, and one with P1 owned
		// gives SUCCESS. The AmazonStore restore then records ERROR_ETC without any store screen
		// being run.
		IAPLib.setOwned("P1", null);
		init(PublishingStore.SKTStore).restoreAllItems(listener);
		store();
		IAPLib.setOwned("P1", "20991231235959");
		init(PublishingStore.SKTStore).restoreAllItems(listener);
		store();
		init(PublishingStore.AmazonStore).restoreAllItems(listener);
		assertEquals("[ERROR_PURCHASE_CANCEL, SUCCESS, SUCCESS_BUT_NO_PURCHASED_ITEM, SUCCESS, ERROR_ETC]", results.toString());
	}

	void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi NetworkInfo, or null for no active network.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void ozPurchaseAndRestore() throws Exception {
		PurchaseManager pm = init(PublishingStore.OZStore);
		// With no network the OZ purchase ends in ERROR_TIMEOUT, and once connected but unpaid in
		// ERROR_PURCHASE_CANCEL. It then gives SUCCESS when paid and SUCCESS for the restore of
		// the owned item.
		network(false);
		pm.purchaseItem("remove", listener, null);
		store();
		network(true);
		pm.purchaseItem("remove", listener, null);
		assertTrue(store().isFinishing());
		assertTrue(logs().contains("lb_btn"));

		LguIAPLib.setPaid(true);
		pm.purchaseItem("remove", listener, null);
		store();
		assertTrue(logs().contains("rb_btn"));
		assertTrue(pm.isPurchasedItemByStoreItemID("P1"));

		LguIAPLib.setOwned("P1", "20991231235959");
		pm = init(PublishingStore.OZStore);
		pm.restoreAllItems(listener);
		store();
		assertTrue(pm.isPurchasedItemByStoreItemID("P1"));
		assertEquals("[ERROR_TIMEOUT, ERROR_PURCHASE_CANCEL, SUCCESS, SUCCESS]", results.toString());
	}

	@Test
	public void ozRestoreWithNothingOwnedEnds() throws Exception {
		network(true);
		init(PublishingStore.OZStore).restoreAllItems(listener);
		// With nothing owned, the OZ store screen starts one more screen that also finishes, and
		// the only result is SUCCESS_BUT_NO_PURCHASED_ITEM.
		Activity again = Host.next(store());
		assertTrue(again.isFinishing());
		assertEquals("[SUCCESS_BUT_NO_PURCHASED_ITEM]", results.toString());
	}
}
