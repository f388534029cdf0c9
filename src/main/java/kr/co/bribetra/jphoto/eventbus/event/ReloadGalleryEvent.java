package kr.co.bribetra.jphoto.eventbus.event;

import android.content.Context;

/** Asks DataManager to reload the gallery; the flag asks for the loading dialog. */
public class ReloadGalleryEvent {
	private final Context mContext;
	private final boolean mShowLoading;

	public ReloadGalleryEvent(Context context, boolean showLoading) {
		mContext = context;
		mShowLoading = showLoading;
	}

	public Context getContext() { return mContext; }

	public boolean getShowLoading() { return mShowLoading; }
}
