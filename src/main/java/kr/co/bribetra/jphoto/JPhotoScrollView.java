package kr.co.bribetra.jphoto;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The scroll view of a day's page; it knows whether the main screen is in edit mode.
 */
public class JPhotoScrollView extends ScrollView {
	boolean mEditMode = false;

	public JPhotoScrollView(Context context) {
		super(context);
	}

	public void setEditMode(boolean editMode) { mEditMode = editMode; }
}
