package com.valdalin.haad;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

/**
 * One ad network: a banner (CPC) or an interstitial (CPM) shown in a frame.
 */
public interface IHaadAd {
	void startAd_Banner(Activity act, RelativeLayout frame);

	void startAd_Interstitial(Activity act, RelativeLayout frame);

	void destory();

	void onResume(Activity act);

	void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);

	boolean onStartActivity(Activity act, Intent intent);
}
