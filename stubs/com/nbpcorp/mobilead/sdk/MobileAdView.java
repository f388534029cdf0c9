package com.nbpcorp.mobilead.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.widget.TextView;

/**
 * Stand-in for the AdPost SDK's ad view (the ad service can't be had here): a plain placeholder
 * banner that, once started, reports 0 to its listener when a channel id is set and 4 (parameter
 * error) when it is not.
 */
public class MobileAdView extends TextView {
	private String mChannelID = null;
	private MobileAdListener mListener = null;

	public MobileAdView(Context context) {
		super(context);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 214, 0));
		setMinHeight(100);
	}

	public void setChannelID(String channelID) { mChannelID = channelID; }

	public void setTest(boolean test) {}

	public void setListener(MobileAdListener listener) { mListener = listener; }

	public void setWebViewRenderPriority(WebSettings.RenderPriority priority) {}

	public void useAnimation(boolean use) {}

	public void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onReceive(mChannelID != null && mChannelID.length() > 0 ? 0 : 4);
			}
		});
	}

	public void destroy() { mListener = null; }
}
