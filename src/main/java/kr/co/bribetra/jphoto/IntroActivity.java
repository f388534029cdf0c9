/*
 * Splash screen that registers the app with helper singletons, runs the patcher, and on patch
 * completion routes to the help screen, an interstitial ad or the main screen. Routing runs on a
 * Handler 100 ms after completion and uses stored flags. Help is shown once, and the ad only for
 * unpurchased users whose shown_ad flag is set. Ad options come from the patcher's list config
 * when it yields a haad object, otherwise from a raw resource.
 */
package kr.co.bribetra.jphoto;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valdalin.haad.HaadActivityBase;
import com.valdalin.haad.HaadCtrl;

import kr.co.sysavan.sspatcher.FileHelper;
import kr.co.sysavan.sspatcher.SSPatcher;
import kr.co.sysavan.sspatcher.SSWebLog;
import kr.co.sysavan.ssutils.SSPreferrence;
import kr.co.sysavan.ssutils.SSUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends HaadActivityBase {

	Handler			mHideHandler			= new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		
		initApp();
	}
	
	private void initApp() {
		// These registrations come before initPatcher, so the helpers already hold the Activity
		// and Application once patching starts.
		Utils.setActivity(this);
		Utils.setApplication(getApplication());
		SSUtils.setApp(getApplication());
		FileHelper.inst().setApplication(getApplication());

		initPatcher();
	}
	
	private void initPatcher() {
		SSPatcher.inst().setShowSplashWindow(false);
		SSPatcher.inst().setOnCheckToBeUpdatedFileListener(new SSPatcher.OnCheckToBeUpdatedFileListener() {

			@Override
			public Boolean onCheck(String jsonData, String prevJsonData, SSPatcher.DownloadList dlList) {
				// Returns true on every call, whatever the arguments.
				return true;
			}
		});
		
		SSPatcher.inst().setOnPatchCompleteListener(new SSPatcher.OnPatchCompleteListener() {
			
			@Override
			public void onComplete() {

				if ( SSPatcher.inst().getVersionConfig() != null ) {
					SSWebLog.inst().setActionLogCntPerOnce(SSPatcher.inst().getVersionConfig().appInfoActionLogCntPerOnce);
					SSWebLog.inst().sendLogToServer();
				}
				
				// Routing is deferred 100 ms through mHideHandler rather than run inside the
				// completion callback.
				mHideHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if ( !SSPreferrence.getPrefBoolean("shown_help", false) ) {
							// The flag is stored before help launches, so this branch is taken
							// only on the first completion.
							SSPreferrence.setPrefBoolean("shown_help", true);
							Intent intent = new Intent(IntroActivity.this, HelpActivity.class);
							intent.putExtra("intro", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						} else if ( !DataManager.inst().getIsPurchased() && Utils.getPrefBoolean("shown_ad", false) ) {
							initAd();
						} else {
							startMainActivity();
						}
					}
				}, 100);
			}
		});

		// Both listeners are registered before startPatch, so they are in place for any completion
		// it reports.
		SSPatcher.inst().setParentActivity(this);
		SSPatcher.inst().setProcessDefaultOnPatchComplete(true);
		SSPatcher.inst().startPatch();
	}
	
	private void initAd() {
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && !DataManager.inst().getIsPurchased() ) {
			RelativeLayout frame_cpc = (RelativeLayout)findViewById(R.id.haad_frame_cpc);
			RelativeLayout frame_cpm = (RelativeLayout)findViewById(R.id.haad_frame_cpm);

			frame_cpc.setVisibility(View.GONE);
			
			try {
				JSONObject opt = null;
				if ( SSPatcher.inst().getListConfig() != null ) {
					SSPatcher.ListConfig lc = SSPatcher.inst().getListConfig();
					// If lc.data fails to parse or has no haad object, opt stays null and the
					// raw-resource fallback below applies.
					try { opt = new JSONObject(lc.data).optJSONObject("haad"); } catch (JSONException e) { e.printStackTrace(); }
				}
				if ( opt == null ) opt = HaadCtrl.getOptionFromRawResource(this, R.raw.option_haad);
				
				initHaad(frame_cpc, frame_cpm, false, opt, new HaadCtrl.IHaadCtrlListener() {
					@Override
					public void onClosedInterstitialAd() {
						startMainActivity();
					}
					
					@Override
					public void onShowAd() {
					}
				});
			
				// Any exception during setup or showing goes to the catch, which logs it and opens
				// the main screen instead.
				getHaadCtrl().showCPM();
			} catch (Exception e) {	Log.e("jphoto", "", e); startMainActivity(); }
		}
	}
	
	protected void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// NEW_TASK plus finish() leaves the intro off the back stack once the main screen opens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
