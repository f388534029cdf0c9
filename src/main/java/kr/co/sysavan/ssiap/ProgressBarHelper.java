/*
 * Keeps at most one progress dialog for an activity. It saves the dialog's shown state and text so
 * a re-created activity can show it again.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * The store screen's progress dialog; it is shown again when the screen is re-created.
 */
public class ProgressBarHelper {
	private ProgressDialog mDialog = null;
	private String mText = null;

	public void handleOnCreate(Activity act, Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.getBoolean("ssiap_progress_shown"))
			handleShowProgressBar(act, savedInstanceState.getString("ssiap_progress_text"));
	}

	public void handleShowProgressBar(Activity act, String text) {
		// Closing any earlier dialog first keeps only one on screen.
		handleHideProgressBar();
		mText = text;
		// Not cancelable, so the user cannot dismiss it; only handleHideProgressBar does.
		mDialog = ProgressDialog.show(act, null, text, true, false);
	}

	public void handleHideProgressBar() {
		if (mDialog != null) mDialog.dismiss();
		mDialog = null;
	}

	public boolean handleIsShownProgressBar() {
		return mDialog != null;
	}

	public void handleOnSaveInstanceState(Bundle outState) {
		outState.putBoolean("ssiap_progress_shown", mDialog != null);
		// The text is saved even when hidden, but handleOnCreate reads it only when the shown flag
		// is true.
		outState.putString("ssiap_progress_text", mText);
	}
}
