/*
 * Wraps a banner ad view from the mobile ad SDK behind the IHaadAd interface and reports each
 * outcome to an IHaadAdListener. startAd_Banner builds the view, configures it from HaadConfig,
 * starts it and adds it to the caller's frame. The SDK then calls onReceive, which maps its error
 * code to a HaadAdResult. Interstitial requests are answered at once with NO_AD, and destory
 * detaches and releases the view.
 */
package com.valdalin.haad.impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.valdalin.haad.HaadAdResult;
import com.valdalin.haad.HaadConfig;
import com.valdalin.haad.IHaadAd;
import com.valdalin.haad.IHaadAdListener;
import com.nbpcorp.mobilead.sdk.MobileAdListener;
import com.nbpcorp.mobilead.sdk.MobileAdView;

import java.util.HashMap;

public class AdpostImpl implements IHaadAd, MobileAdListener {

	static final String LOCALTAG = "Adpost - ";
	/**
	 * SDK code for a received ad; any other value goes through the error mapping in onReceive.
	 */
	static final int ERROR_SUCCESS = 0;

	// -------------------------
	RelativeLayout mFrame = null;
	MobileAdView mAdView = null;
	boolean mStartedInterstitialAct = false;
	IHaadAdListener mListener = null;

	// -------------------------
	// constructor
	public AdpostImpl(IHaadAdListener listener) {
		mListener = listener;
	}

	@Override
	public void startAd_Interstitial(Activity act, RelativeLayout frame) {
		if (mListener != null) {
			mListener.onResultInterstitial(this, HaadAdResult.NO_AD, null);
		}
	}

	@Override
	public void startAd_Banner(Activity act, RelativeLayout frame) {

		mFrame = frame;

		mAdView = new MobileAdView(act);
		mAdView.setChannelID(HaadConfig.ADPOST_CHANNEL_ID);
		mAdView.setTest(HaadConfig.HAAD_TEST_MODE);
		// Registering this object is what routes the load result to onReceive.
		mAdView.setListener(this);

		mAdView.setWebViewRenderPriority(WebSettings.RenderPriority.LOW);
		mAdView.useAnimation(false);
		mAdView.start();
		// The view is started before it is attached, so the request runs even while the view is
		// not yet in the layout.
		mAdView.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mAdView.setLayoutParams(params);

		// The frame must be non-null. destory later clears every child of this frame, not only the
		// ad view added here.
		mFrame.addView(mAdView);
	}

	@Override
	public void destory() {

		if (mFrame != null) {

			mFrame.removeAllViews();
			mFrame = null;
		}

		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
	}

	// -------------------------
	// onReceive
	@Override
	public void onReceive(int errorCode) {

		Log.i("HaadCtrl", LOCALTAG + "onReceive - " + errorCode);

		if (errorCode == ERROR_SUCCESS) {

			if (mListener != null) {
				mListener.onResultBanner(this, HaadAdResult.SUCCESS, null);
			}
		} else {

			HaadAdResult resultType = HaadAdResult.NO_AD;

			// The initial NO_AD is always replaced here. For example, 4 gives DEVELOP_ERROR, 104
			// gives NO_AD, and 500 falls to the default SERVER_ERROR.
			switch (errorCode) {
			// 파라미터오류.
			case 4:
			case 5:
				resultType = HaadAdResult.DEVELOP_ERROR;
				break;

			// 광고가 없습니다.
			case 103:
			case 104:
				resultType = HaadAdResult.NO_AD;
				break;

			default:
				resultType = HaadAdResult.SERVER_ERROR;
				break;
			}

			HashMap<String, Object> errorMap = new HashMap<String, Object>();
			// The raw code is passed along as a string under "errorcode", so listeners can tell
			// apart codes that share a result type.
			errorMap.put("errorcode", "" + errorCode);

			if (mListener != null) {
				mListener.onResultBanner(this, resultType, errorMap);
			}
		}

	}

	// -------------------------
	// dummy callback
	@Override
	public void onResume(Activity act) {
	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode,
								 Intent data) {
	}

	@Override
	public boolean onStartActivity(Activity act, Intent intent) {
		// Returns true without looking at the intent.
		return true;
	}
}
