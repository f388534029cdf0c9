/*
 * Builds one day's page by laying the group's thumbnails into rows of COLUMNS equal-width cells
 * inside a scroll view. The main screen's edit mode is passed to the scroll view and to each
 * thumbnail.
 */
package kr.co.bribetra.jphoto;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * One day's page: a grid of the group's thumbnails in a JPhotoScrollView. The argument
 * "group_uid" is the group's index.
 */
public class GroupFragment extends Fragment {
	static final int COLUMNS = 3;

	private PictureMainThumb.PictureMainThumbListener mListener = null;

	public GroupFragment() {
	}

	public GroupFragment(Activity act, PictureMainThumb.PictureMainThumbListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a listener from the constructor, the hosting activity must implement the
		// listener interface, or the cast throws.
		if (mListener == null) mListener = (PictureMainThumb.PictureMainThumbListener) getActivity();
		boolean editMode = getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getEditMode();

		JPhotoScrollView scroll = new JPhotoScrollView(getActivity());
		scroll.setEditMode(editMode);
		LinearLayout grid = new LinearLayout(getActivity());
		grid.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(grid);

		DataManager dm = DataManager.inst();
		int index = getArguments().getInt("group_uid");
		// An index past the current group count yields an empty page instead of a failed lookup.
		if (index >= dm.mGroups.size()) return scroll;
		DataManager.Group group = dm.mUidToGroup.get(dm.mGroups.get(index));

		LinearLayout row = null;
		for (int i = 0; i < group.pictures.size(); i++) {
			// A new row starts every COLUMNS pictures. Seven pictures give rows of 3, 3 and 1, and
			// the lone last cell still takes one third of the width through weight 1 of sum 3.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getActivity());
				row.setWeightSum(COLUMNS);
				grid.addView(row);
			}
			PictureMainThumb thumb = new PictureMainThumb(getActivity(), dm.mUidToPicture.get(group.pictures.get(i)), mListener);
			thumb.setEditMode(editMode);
			row.addView(thumb, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return scroll;
	}
}
