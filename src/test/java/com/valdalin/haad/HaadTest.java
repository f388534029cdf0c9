/*
 * Robolectric tests of the ad controller HaadCtrl. Each test builds the controller either on the
 * test screen or on a bare Activity, giving it a JSON that lists network names for the "cpc" and
 * "cpm" slots. They drive showCPC, showCPM, preloadCPM and showCPMIfPreloaded, then check the
 * frames' children, their visibility and the listener calls collected in events. Two tests
 * subclass HaadCtrl so that createAd returns Ready, whose interstitial reports success at once.
 * The last test checks how AdpostImpl maps its receive codes to HaadAdResult values.
 */
package com.valdalin.haad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.nbpcorp.mobilead.sdk.MobileAdView;
import com.valdalin.haad.impl.AdpostImpl;
import com.valdalin.haad.test.TestHaadActivity;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.bribetra.jphoto.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HaadTest {
	/**
	 * Shared by the record listener and each test's assertions. JUnit makes a new test instance
	 * for each test, so every test starts with an empty list.
	 */
	final ArrayList<String> events = new ArrayList<String>();

	/**
	 * Appends "show" for each onShowAd and "closed" for each onClosedInterstitialAd, so the order
	 * of calls can be compared as one string such as "[show, closed]".
	 */
	HaadCtrl.IHaadCtrlListener record = new HaadCtrl.IHaadCtrlListener() {
		public void onShowAd() { events.add("show"); }

		public void onClosedInterstitialAd() { events.add("closed"); }
	};

	@Test
	public void testScreenShowsABannerAndItsButtonsWork() {
		TestHaadActivity act = Robolectric.buildActivity(TestHaadActivity.class).setup().get();
		// Runs posted main-loop work for 100 ms so the banner is in the cpc frame before it is
		// checked.
		Host.idle(100);
		RelativeLayout cpc = act.findViewById(R.id.haad_test_frame_cpc);
		assertTrue(cpc.getChildAt(0) instanceof MobileAdView);
		assertNotNull(act.getHaadCtrl().mBanner);

		// With the test screen's networks the interstitial is not ready right after preload, and
		// after both show buttons the cpm frame is still GONE.
		act.findViewById(R.id.haad_test_btn_preload).performClick();
		assertFalse(act.getHaadCtrl().mInterstitialReady);
		act.findViewById(R.id.haad_test_btn_showcpm_if_ready).performClick();
		act.findViewById(R.id.haad_test_btn_showcpm).performClick();
		assertEquals(View.GONE, act.findViewById(R.id.haad_test_frame_cpm).getVisibility());
		// The run-activity button is expected to start another TestHaadActivity.
		act.findViewById(R.id.haad_test_btn_run_activity).performClick();
		assertEquals(TestHaadActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerWithoutChannelFallsThroughAndInterstitialCloses() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout cpc = new RelativeLayout(act), cpm = new RelativeLayout(act);
		// Lists adpost twice for cpc, so showCPC has a second entry to fall through to.
		HaadCtrl ctrl = new HaadCtrl(act, cpc, cpm, false, new JSONObject("{\"cpc\":[\"adpost\",\"adpost\"],\"cpm\":[\"adpost\"]}"), record);
		// Saves the static channel id and clears it so the adpost banner cannot start. It is put
		// back right after the idle and before any assertion, so a failing assertion cannot leave
		// it null for other tests.
		String channel = HaadConfig.ADPOST_CHANNEL_ID;
		HaadConfig.ADPOST_CHANNEL_ID = null;
		ctrl.showCPC();
		Host.idle(100);
		HaadConfig.ADPOST_CHANNEL_ID = channel;
		assertNull(ctrl.mBanner);
		assertEquals(0, cpc.getChildCount());

		// With the id restored, a second showCPC and a showCPM must record exactly one "show"
		// followed by one "closed".
		ctrl.showCPC();
		Host.idle(100);
		ctrl.showCPM();
		assertEquals("[show, closed]", events.toString());
	}

	/** A network whose interstitial is always there. */
	class Ready implements IHaadAd {
		public void startAd_Banner(Activity act, RelativeLayout frame) {}

		/**
		 * Reports success synchronously through the test's mCtrl, so mCtrl must already hold the
		 * controller before any interstitial is started.
		 */
		public void startAd_Interstitial(Activity act, RelativeLayout frame) { mCtrl.onResultInterstitial(this, HaadAdResult.SUCCESS, null); }

		public void destory() {}

		public void onResume(Activity act) {}

		public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {}

		public boolean onStartActivity(Activity act, Intent intent) { return true; }
	}

	/**
	 * Ready reads this field, so each test that uses Ready stores its controller here before
	 * driving it.
	 */
	HaadCtrl mCtrl;

	@Test
	public void preloadedInterstitialShowsOnlyWhenReady() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout cpm = new RelativeLayout(act);
		// The cpc frame is null because only the interstitial slot is driven. The override makes
		// the "ready" entry build a Ready.
		mCtrl = new HaadCtrl(act, null, cpm, false, new JSONObject("{\"cpm\":[\"ready\"]}"), record) {
			@Override
			IHaadAd createAd(String name) { return new Ready(); }
		};
		// Before any preload, showing only if preloaded does nothing and records no event.
		mCtrl.showCPMIfPreloaded();
		assertEquals("[]", events.toString());
		// Preloading gets Ready's success but keeps the frame GONE; only a later
		// showCPMIfPreloaded makes it visible.
		mCtrl.preloadCPM();
		assertEquals(View.GONE, cpm.getVisibility());
		// Called twice, yet the events hold a single "show", so the second call must add nothing.
		mCtrl.showCPMIfPreloaded();
		mCtrl.showCPMIfPreloaded();
		assertEquals(View.VISIBLE, cpm.getVisibility());
		assertEquals("[show]", events.toString());
	}

	@Test
	public void aNetworkThisBuildHasNoClassForIsPassedOver() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout cpc = new RelativeLayout(act), cpm = new RelativeLayout(act);
		// Each list starts with "admob", passed to the real createAd. The test expects the
		// controller to pass over that entry and use the next one in each slot.
		mCtrl = new HaadCtrl(act, cpc, cpm, false, new JSONObject("{\"cpc\":[\"admob\",\"adpost\"],\"cpm\":[\"admob\",\"ready\"]}"), record) {
			@Override
			IHaadAd createAd(String name) { return "ready".equals(name) ? new Ready() : super.createAd(name); }
		};
		mCtrl.showCPC();
		Host.idle(100);
		assertTrue(cpc.getChildAt(0) instanceof MobileAdView);
		mCtrl.showCPM();
		assertEquals("[show, show]", events.toString());
	}

	@Test
	public void adpostMapsItsCodes() {
		final ArrayList<String> results = new ArrayList<String>();
		AdpostImpl ad = new AdpostImpl(new IHaadAdListener() {
			public void onResultBanner(IHaadAd a, HaadAdResult result, HashMap<String, Object> extra) {
				// Records the result name, plus ":" and the extra's errorcode when an extra is
				// given, so a success with a null extra appears as plain "SUCCESS".
				results.add(result + (extra == null ? "" : ":" + extra.get("errorcode")));
			}

			public void onResultInterstitial(IHaadAd a, HaadAdResult result, HashMap<String, Object> extra) {}
		});
		// Feeds six codes. 0 must give SUCCESS with no extra; 4 and 5 give DEVELOP_ERROR, 103 and
		// 104 give NO_AD, and 7 gives SERVER_ERROR, each carrying its code under "errorcode".
		for (int code : new int[] { 0, 4, 5, 103, 104, 7 }) ad.onReceive(code);
		assertEquals("[SUCCESS, DEVELOP_ERROR:4, DEVELOP_ERROR:5, NO_AD:103, NO_AD:104, SERVER_ERROR:7]", results.toString());
	}
}
