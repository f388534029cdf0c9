/*
 * The same ad-lifecycle forwarding as HaadActivityBase, built on a SherlockFragmentActivity, plus
 * one shared loading dialog driven by LoadingDialogEvent on the main thread.
 */
package kr.co.bribetra.jphoto;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valdalin.haad.HaadCtrl;

import kr.co.bribetra.jphoto.eventbus.event.LoadingDialogEvent;

import org.json.JSONObject;

/**
 * HaadActivityBase on SherlockFragmentActivity; it also shows and dismisses the gallery's loading
 * dialog (LoadingDialogEvent) for a subclass that registers itself on EventBus.
 */
public class HaadSherlockFragmentActivity extends SherlockFragmentActivity {
	private HaadCtrl mHaadCtrl = null;
	protected ProgressDialog mProgressDialog = null;

	protected void initHaad(RelativeLayout cpcFrame, RelativeLayout cpmFrame, boolean preferCPM, JSONObject option, HaadCtrl.IHaadCtrlListener listener) {
		mHaadCtrl = new HaadCtrl(this, cpcFrame, cpmFrame, preferCPM, option, listener);
	}

	public HaadCtrl getHaadCtrl() { return mHaadCtrl; }

	public void onEventMainThread(LoadingDialogEvent e) {
		if (e.getEvent() == LoadingDialogEvent.EVENT_SHOW) {
			// A second SHOW while a dialog is up does nothing, and none is opened once the
			// activity is finishing; the dialog is indeterminate and can be cancelled.
			if (mProgressDialog == null && !isFinishing())
				mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, true);
		} else if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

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
		// The dialog is dismissed before destruction, then the ads are torn down, both before
		// super.onDestroy.
		if (mProgressDialog != null) mProgressDialog.dismiss();
		if (mHaadCtrl != null) mHaadCtrl.destroy();
		super.onDestroy();
	}
}
