/*
 * Test screen for the ad controller. It loads ad options from a raw JSON resource, turns on test
 * modes, initializes the controller with the two layout frames and shows the CPC ad. It then wires
 * buttons to preload the CPM ad, show it, or show it only if preloaded, and to open another copy
 * of itself. The lifecycle overrides only log, so the console shows how each instance is paused,
 * destroyed and finalized.
 */
package com.valdalin.haad.test;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdalin.haad.HaadActivityBase;
import com.valdalin.haad.HaadConfig;
import com.valdalin.haad.HaadCtrl;
import com.valdalin.haad.R;

import org.json.JSONObject;

public class TestHaadActivity extends HaadActivityBase {

	static final String TAG = "HaadAct";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.haad_test_activity);
		
		RelativeLayout frame_cpc = (RelativeLayout)findViewById(R.id.haad_test_frame_cpc);
		RelativeLayout frame_cpm = (RelativeLayout)findViewById(R.id.haad_test_frame_cpm);
		
		JSONObject opt = HaadCtrl.getOptionFromRawResource(this, R.raw.exam_option_haad);
		Log.i(TAG, "option = " + opt.toString());
		
		try {
			// Both test flags are set before initHaad, so anything that reads them during
			// initialization already sees test mode.
			HaadConfig.ADMOB_TEST_MODE = true;
			HaadConfig.HAAD_TEST_MODE = true;
			
			// Both listener callbacks are empty, so closing an interstitial or showing an ad
			// triggers nothing here.
			initHaad(frame_cpc, frame_cpm, true, opt, new HaadCtrl.IHaadCtrlListener() {
				@Override
				public void onClosedInterstitialAd() {
				}
				
				@Override
				public void onShowAd() {
				}
			});
		
			getHaadCtrl().showCPC();
		} catch (Exception e) {	Log.e(TAG, "", e); }
		
		findViewById(R.id.haad_test_btn_preload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHaadCtrl().preloadCPM();
			}
		});
		
		findViewById(R.id.haad_test_btn_showcpm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHaadCtrl().showCPM();
			}
		});
		
		findViewById(R.id.haad_test_btn_showcpm_if_ready).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHaadCtrl().showCPMIfPreloaded();
			}
		});
		
		findViewById(R.id.haad_test_btn_run_activity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stacks a fresh copy of this activity on the current one, which runs ad setup and
				// the logged lifecycle again.
				Intent intent = new Intent(TestHaadActivity.this, TestHaadActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause() isFinishing:" + isFinishing());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.i(TAG, "finalize()");
	}

}
