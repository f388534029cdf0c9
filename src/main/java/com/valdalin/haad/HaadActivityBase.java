/*
 * Base Activity that builds a HaadCtrl in initHaad and forwards resume, activity results and
 * destruction to it. Until initHaad is called, each forwarded hook is skipped, since all three
 * check for null.
 */
package com.valdalin.haad;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * An Activity that owns a HaadCtrl and passes its lifecycle on to the ads.
 */
public class HaadActivityBase extends Activity {
	private HaadCtrl mHaadCtrl = null;

	protected void initHaad(RelativeLayout cpcFrame, RelativeLayout cpmFrame, boolean preferCPM, JSONObject option, HaadCtrl.IHaadCtrlListener listener) {
		mHaadCtrl = new HaadCtrl(this, cpcFrame, cpmFrame, preferCPM, option, listener);
	}

	public HaadCtrl getHaadCtrl() { return mHaadCtrl; }

	@Override
	protected void onResume() {
		super.onResume();
		if (mHaadCtrl != null) mHaadCtrl.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mHaadCtrl != null) mHaadCtrl.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Ads are torn down before super.onDestroy, while the Activity they were started with is
		// still whole.
		if (mHaadCtrl != null) mHaadCtrl.destroy();
		super.onDestroy();
	}
}
