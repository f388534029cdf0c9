package kr.co.bribetra.jphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Starts another app for a result, through a chooser when a title is given.
 */
public class AppJumper {
	public void startActivityForResult(Activity act, Intent intent, int requestCode, String chooserTitle) {
		try {
			act.startActivityForResult(chooserTitle == null ? intent : Intent.createChooser(intent, chooserTitle), requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(act, R.string.no_app, Toast.LENGTH_LONG).show();
		}
	}
}
