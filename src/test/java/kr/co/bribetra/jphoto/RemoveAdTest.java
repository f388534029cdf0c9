/*
 * Robolectric tests of the remove-ads purchase from the main screen, driven by the BillingService
 * switches setPaid and setOwned, which tearDown turns off after every test. main() opens the
 * screen, whose start runs a restore through the GoogleStore screen. upgrade() invokes the
 * remove-ads menu item, confirms its dialog and runs the store screen again. The last test writes
 * rows straight into the purchase database to check how expiry dates count.
 */
package kr.co.bribetra.jphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.android.vending.billing.BillingService;

import java.util.Date;

import kr.co.sysavan.ssiap.GoogleStore;
import kr.co.sysavan.ssiap.PurchaseManager;
import kr.co.sysavan.ssiap.db.DBForSktAndOz;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdTest {
	@After
	public void tearDown() {
		BillingService.setPaid(false);
		BillingService.setOwned(Constants.RemoveAdIapId, false);
	}

	/** Opens the main screen and lets its automatic restore run through the store screen. */
	static MainActivity main() throws Exception {
		Host.gallery(1, 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The restore starts GoogleStore; Host.next builds it from the started intent, and after
		// the idle it has answered and is finishing.
		GoogleStore store = Host.next(main);
		Host.idle(100);
		assertTrue(store.isFinishing());
		return main;
	}

	/**
	 * Builds a fresh menu on each call so the result reflects the current purchase state. findItem
	 * returns null when the activity did not add the item.
	 */
	static MenuItemImpl menuItem(MainActivity main, int id) {
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		return (MenuItemImpl) menu.findItem(id);
	}

	static GoogleStore upgrade(MainActivity main) throws Exception {
		// The menu item opens a confirm dialog, and its positive button starts the purchase.
		menuItem(main, Constants.ID_ACTION_BAR_REMOVEAD).invoke();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(10);
		GoogleStore store = Host.next(main);
		Host.idle(600);
		assertTrue(store.isFinishing());
		return store;
	}

	@Test
	public void unpaidPurchaseIsCancelledAndTheEntryStays() throws Exception {
		MainActivity main = main();
		// With nothing owned, the automatic restore ends with this toast.
		assertEquals("There was no purchase to restore.", ShadowToast.getTextOfLatestToast());
		// Unpaid by default, so the purchase is cancelled: the flag stays false and the menu still
		// offers the item.
		upgrade(main);
		assertEquals("The purchase was cancelled.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.mDataManager.getIsPurchased());
		assertNotNull(menuItem(main, Constants.ID_ACTION_BAR_REMOVEAD));
	}

	@Test
	public void paidPurchaseIsRecordedAndConfirmed() throws Exception {
		MainActivity main = main();
		// Paid now, so the item is recorded and the flag set. The confirm dialog's positive button
		// must finish main, and a new menu then leaves the item out.
		BillingService.setPaid(true);
		upgrade(main);
		assertTrue(PurchaseManager.inst().isPurchasedItemByStoreItemID(Constants.RemoveAdIapId));
		assertTrue(main.mDataManager.getIsPurchased());
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Thank you! The ads are removed. JPhoto closes now; open it again.", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(10);
		assertTrue(main.isFinishing());
		assertNull(menuItem(main, Constants.ID_ACTION_BAR_REMOVEAD));
	}

	@Test
	public void automaticRestoreSetsTheFlagOnlyForAnOwnedItem() throws Exception {
		// Owned before the screen opens, so the automatic restore alone must set the flag.
		BillingService.setOwned(Constants.RemoveAdIapId, true);
		assertTrue(main().mDataManager.getIsPurchased());
	}

	@Test
	public void anExpiredItemIsNotPurchased() throws Exception {
		DBForSktAndOz db = (DBForSktAndOz) PurchaseManager.inst().getDatabase();
		// Three rows. "a" has 1 but expired a second ago, "b" has 0 with the maximum date, and "c"
		// has 1 and stays valid for another minute. Only "c" must count as purchased.
		db.updatePurchaseItem("a", 1, new Date(System.currentTimeMillis() - 1000));
		db.updatePurchaseItem("b", 0, DBForSktAndOz.MAX_DATE);
		db.updatePurchaseItem("c", 1, new Date(System.currentTimeMillis() + 60000));
		assertFalse(PurchaseManager.inst().isPurchasedItemByStoreItemID("a"));
		assertFalse(PurchaseManager.inst().isPurchasedItemByStoreItemID("b"));
		assertTrue(PurchaseManager.inst().isPurchasedItemByStoreItemID("c"));
	}
}
