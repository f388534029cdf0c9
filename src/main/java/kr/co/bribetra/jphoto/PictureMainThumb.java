/*
 * Thumbnail button for one picture. It loads the file through ImageLoader and routes taps to a
 * listener, either as an open or as a selection toggle.
 */
package kr.co.bribetra.jphoto;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import kr.co.sysavan.valdalin.SSImageButton;

/**
 * A picture's square thumbnail. A tap opens the picture, or in edit mode toggles its selection,
 * which shows as the selected tint.
 */
public class PictureMainThumb extends SSImageButton implements View.OnClickListener {
	public interface PictureMainThumbListener {
		void onClickPicture(DataManager.Picture lpi);

		void onSelectPicture(DataManager.Picture lpi);
	}

	private final DataManager.Picture mPicture;
	private final PictureMainThumbListener mListener;
	private boolean mEditMode = false;

	public PictureMainThumb(Context context, DataManager.Picture picture, PictureMainThumbListener listener) {
		super(context);
		mPicture = picture;
		mListener = listener;
		setScaleType(ScaleType.CENTER_CROP);
		// The tint shows only while the view is selected, which mirrors the picture's selected
		// flag.
		setTintAlongState(STATE_SELECTED, 0x883B59A8);
		setSelected(picture.selected);
		setOnClickListener(this);
		ImageLoader.getInstance().displayImage("file://" + picture.data, this);
	}

	public void setEditMode(boolean editMode) {
		mEditMode = editMode;
		setSelected(mPicture.selected);
	}

	@Override
	public void onClick(View v) {
		if (mEditMode) {
			// The flag lives on the shared Picture, so a selection survives the page being
			// rebuilt.
			mPicture.selected = !mPicture.selected;
			setSelected(mPicture.selected);
			mListener.onSelectPicture(mPicture);
		} else {
			mListener.onClickPicture(mPicture);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height makes every thumbnail square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
