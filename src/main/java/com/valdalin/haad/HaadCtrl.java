/*
 * Runs an ordered fallback over the ad networks named in a JSON option: the "cpc" list fills the
 * banner frame and the "cpm" list the interstitial frame. Each show or preload resets a cursor to
 * the start of the list, creates the first network that createAd knows, and waits for its
 * callback. A non-SUCCESS result destroys that network and moves the cursor on. Only the callback
 * from the current banner or interstitial counts, so late answers from replaced networks are
 * dropped. An interstitial can be shown at once, or preloaded and revealed later with
 * showCPMIfPreloaded.
 */
package com.valdalin.haad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdalin.haad.impl.AdpostImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tries the ad networks that the option names, in order: "cpc" for the banner, "cpm" for the
 * interstitial. A network that answers anything but SUCCESS hands on to the next.
 */
public class HaadCtrl implements IHaadAdListener {
	static final String TAG = "HaadCtrl";

	public interface IHaadCtrlListener {
		void onShowAd();

		void onClosedInterstitialAd();
	}

	Activity mAct;
	RelativeLayout mFrameCPC, mFrameCPM;
	boolean mPreferCPM;
	JSONObject mOption;
	IHaadCtrlListener mListener;

	IHaadAd mBanner = null;
	int mNextBanner = 0;
	IHaadAd mInterstitial = null;
	int mNextInterstitial = 0;
	boolean mShowInterstitial = false;
	boolean mInterstitialReady = false;

	public HaadCtrl(Activity act, RelativeLayout cpcFrame, RelativeLayout cpmFrame, boolean preferCPM, JSONObject option, IHaadCtrlListener listener) {
		mAct = act;
		mFrameCPC = cpcFrame;
		mFrameCPM = cpmFrame;
		mPreferCPM = preferCPM;
		mOption = option;
		mListener = listener;
	}

	/**
	 * Reads the raw resource fully as UTF-8 JSON. Any failure, such as a missing resource or bad
	 * JSON, is logged and yields an empty object. Every list in that object has length 0, so no ad
	 * is ever started.
	 */
	public static JSONObject getOptionFromRawResource(Context context, int resId) {
		try {
			InputStream in = context.getResources().openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "option", e);
			return new JSONObject();
		}
	}

	/**
	 * Only the name "adpost" maps to a network; every other name gives null, which the start loops
	 * skip.
	 */
	IHaadAd createAd(String name) {
		if ("adpost".equals(name)) return new AdpostImpl(this);
		return null;
	}

	/** The network at index of the option's list for key, or null when it is past the end or unknown here. */
	IHaadAd nextAd(String key, int index) {
		return index >= listLength(key) ? null : createAd(mOption.optJSONArray(key).optString(index));
	}

	int listLength(String key) {
		JSONArray list = mOption.optJSONArray(key);
		return list == null ? 0 : list.length();
	}

	public void showCPC() {
		destroyAd(mBanner);
		mNextBanner = 0;
		startNextBanner();
	}

	/**
	 * Example with cpc ["x","adpost"]: index 0 gives null, and 1 < 2 so the loop retries. Index 1
	 * gives the network and the cursor ends at 2. A later failure asks for index 2, gets null,
	 * stops, and leaves no banner.
	 */
	void startNextBanner() {
		// A name that createAd doesn't know is passed over.
		do mBanner = nextAd("cpc", mNextBanner++); while (mBanner == null && mNextBanner < listLength("cpc"));
		if (mBanner != null) mBanner.startAd_Banner(mAct, mFrameCPC);
	}

	public void showCPM() {
		requestInterstitial(true);
	}

	public void preloadCPM() {
		requestInterstitial(false);
	}

	public void showCPMIfPreloaded() {
		if (mInterstitialReady) {
			mInterstitialReady = false;
			mFrameCPM.setVisibility(View.VISIBLE);
			if (mListener != null) mListener.onShowAd();
		}
	}

	void requestInterstitial(boolean show) {
		destroyAd(mInterstitial);
		mShowInterstitial = show;
		mInterstitialReady = false;
		mNextInterstitial = 0;
		// When preloading, the frame stays hidden until showCPMIfPreloaded makes it visible.
		mFrameCPM.setVisibility(show ? View.VISIBLE : View.GONE);
		startNextInterstitial();
	}

	void startNextInterstitial() {
		do mInterstitial = nextAd("cpm", mNextInterstitial++); while (mInterstitial == null && mNextInterstitial < listLength("cpm"));
		if (mInterstitial != null) {
			mInterstitial.startAd_Interstitial(mAct, mFrameCPM);
		} else {
			// With the list used up, the frame is hidden; in show mode the listener still gets
			// onClosedInterstitialAd though nothing appeared.
			mFrameCPM.setVisibility(View.GONE);
			if (mShowInterstitial && mListener != null) mListener.onClosedInterstitialAd();
		}
	}

	@Override
	public void onResultBanner(IHaadAd ad, HaadAdResult result, HashMap<String, Object> extra) {
		if (ad != mBanner) return;
		if (result == HaadAdResult.SUCCESS) {
			if (mListener != null) mListener.onShowAd();
		} else {
			destroyAd(ad);
			startNextBanner();
		}
	}

	@Override
	public void onResultInterstitial(IHaadAd ad, HaadAdResult result, HashMap<String, Object> extra) {
		if (ad != mInterstitial) return;
		// A preloaded SUCCESS only sets the ready flag; the listener's onShowAd waits for
		// showCPMIfPreloaded.
		if (result == HaadAdResult.SUCCESS) {
			if (mShowInterstitial) {
				if (mListener != null) mListener.onShowAd();
			} else {
				mInterstitialReady = true;
			}
		} else {
			destroyAd(ad);
			startNextInterstitial();
		}
	}

	void destroyAd(IHaadAd ad) {
		if (ad != null) ad.destory();
	}

	public void onResume() {
		if (mBanner != null) mBanner.onResume(mAct);
		if (mInterstitial != null) mInterstitial.onResume(mAct);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mBanner != null) mBanner.onActivityResult(mAct, requestCode, resultCode, data);
		if (mInterstitial != null) mInterstitial.onActivityResult(mAct, requestCode, resultCode, data);
	}

	public void destroy() {
		destroyAd(mBanner);
		destroyAd(mInterstitial);
		// Clearing the fields makes later onResume and onActivityResult calls skip the destroyed
		// networks.
		mBanner = null;
		mInterstitial = null;
	}
}
