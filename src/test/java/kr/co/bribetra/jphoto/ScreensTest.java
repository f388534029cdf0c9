/*
 * Robolectric tests that walk the app's screens: the intro with and without its interstitial,
 * help, the camera and picture-viewer round trips, edit mode with sharing and a delete confirmed
 * by a typed code, and the back key. Most tests open the main screen over three days of two
 * pictures each and discard the activities it started. They then drive menu items built by
 * RemoveAdTest.menuItem, reading private fields by reflection where needed.
 */
package kr.co.bribetra.jphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	static MainActivity main() throws Exception {
		MainActivity main = MainScreenTest.open(3).get();
		while (shadowOf(main).getNextStartedActivity() != null);
		return main;
	}

	/**
	 * mActionMode is private; this reads the mode that the edit menu item started.
	 */
	static ActionMode actionMode(MainActivity main) throws Exception {
		Field f = MainActivity.class.getDeclaredField("mActionMode");
		f.setAccessible(true);
		return (ActionMode) f.get(main);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Lets the click's posted work run before the caller checks its effect.
		Host.idle(10);
	}

	@Test
	public void laterStartGoesThroughTheInterstitialToMain() throws Exception {
		// With help marked shown, the intro must go to MainActivity. The loop runs with shown_ad
		// false and then true, and a HaadCtrl must exist only when shown_ad is true.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("shown_help", true).commit();
		for (boolean shownAd : new boolean[] { false, true }) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("shown_ad", shownAd).commit();
			IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
			Host.until(() -> intro.isFinishing());
			assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
			assertEquals(shownAd, intro.getHaadCtrl() != null);
		}
	}

	@Test
	public void helpCameraAndViewer() throws Exception {
		MainActivity main = main();
		RemoveAdTest.menuItem(main, Constants.ID_ACTION_BAR_HELP).invoke();
		// The help screen's OK button must only finish it, starting nothing else.
		HelpActivity help = Host.next(main);
		help.findViewById(R.id.help_ok).performClick();
		assertTrue(help.isFinishing());
		assertNull(shadowOf(help).getNextStartedActivity());

		RemoveAdTest.menuItem(main, Constants.ID_ACTION_BAR_CAMERA).invoke();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
		// Adds a picture as the camera would, then returns CANCELED. Main must still reload and
		// pick up id 99, held in mPictures as the text "99".
		Host.PICTURES.add(new Object[] { 99L, "/tmp/new.jpg", System.currentTimeMillis() });
		main.onActivityResult(Constants.SEND_TO_CAMERA, Activity.RESULT_CANCELED, null);
		Host.until(() -> main.mDataManager.mPictures.contains("99"));

		MainScreenTest.thumbs(main).get(0).performClick();
		PictureViewActivity viewer = Host.next(main);
		// The provider lists pictures newest first, so the last one lies on the third day.
		// Finishing the viewer there must hand main a result that moves it to page 2.
		viewer.mPager.setCurrentItem(main.mDataManager.mPictures.size() - 1);
		viewer.finish();
		main.onActivityResult(Constants.SEND_TO_VIEWER, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		Host.idle(100);
		assertEquals(2, main.mViewPager.getCurrentItem());
	}

	@Test
	public void editModeSelectsSharesAndDeletes() throws Exception {
		MainActivity main = main();
		RemoveAdTest.menuItem(main, Constants.ID_ACTION_BAR_EDIT).invoke();
		ActionMode mode = actionMode(main);
		// Share starts disabled with nothing selected. One thumb click selects a picture, titles
		// the mode "1 selected" and enables delete.
		assertFalse(mode.getMenu().findItem(Constants.ID_ACTION_BAR_EDIT_SHARE).isEnabled());
		MainScreenTest.thumbs(main).get(0).performClick();
		assertEquals("1 selected", mode.getTitle().toString());
		assertTrue(mode.getMenu().findItem(Constants.ID_ACTION_BAR_EDIT_DELETE).isEnabled());
		// performIdentifierAction runs the share item as a tap would; a single picture gives
		// ACTION_SEND.
		mode.getMenu().performIdentifierAction(Constants.ID_ACTION_BAR_EDIT_SHARE, 0);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());

		RemoveAdTest.menuItem(main, Constants.ID_ACTION_BAR_EDIT).invoke();
		mode = actionMode(main);
		MainScreenTest.thumbs(main).get(0).performClick();
		MainScreenTest.thumbs(main).get(1).performClick();
		assertEquals("2 selected", mode.getTitle().toString());
		// Keeps the first picture's uid and its file, so each attempt can be checked by whether
		// the file still exists.
		String first = main.mDataManager.mPictures.get(0);
		File file = new File(main.mDataManager.mUidToPicture.get(first).data);
		// Tries the same delete three times. An empty entry and "0" must leave the file, while
		// null means typing the digits shown in txt_confirm, which must delete it.
		for (String typed : new String[] { "", "0", null }) {
			mode.getMenu().performIdentifierAction(Constants.ID_ACTION_BAR_EDIT_DELETE, 0);
			AlertDialog dlg = dialog();
			String code = ((TextView) dlg.findViewById(R.id.txt_confirm)).getText().toString().replaceAll("\\D", "");
			((EditText) dlg.findViewById(R.id.ed_confirm)).setText(typed == null ? code : typed);
			click(dlg, DialogInterface.BUTTON_POSITIVE);
			assertEquals(typed == null, !file.exists());
		}
		// Two pictures were deleted, so the six become four once the list reloads, without the
		// first uid.
		Host.until(() -> main.mDataManager.mPictures.size() == 4);
		assertFalse(main.mDataManager.mPictures.contains(first));

		RemoveAdTest.menuItem(main, Constants.ID_ACTION_BAR_EDIT).invoke();
		mode = actionMode(main);
		MainScreenTest.thumbs(main).get(0).performClick();
		MainScreenTest.thumbs(main).get(1).performClick();
		// Two selected pictures must give ACTION_SEND_MULTIPLE.
		mode.getMenu().performIdentifierAction(Constants.ID_ACTION_BAR_EDIT_SHARE, 0);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void backKeyAsksForAReviewOnTheSecondStartElseNeedsTwoPresses() throws Exception {
		MainActivity main = main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Keys other than back are not consumed.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		// Sleeping past three seconds lets the first press lapse. The next press then counts as a
		// first press again, and only the press after it finishes.
		Thread.sleep(3100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());

		// A second MainActivity built in the same test counts as a second start, where back shows
		// the review dialog instead.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		second.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("Do you like JPhoto? Please leave a review.", shadowOf(dialog()).getMessage());
	}
}
