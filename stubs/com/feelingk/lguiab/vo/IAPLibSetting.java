package com.feelingk.lguiab.vo;

import android.app.Activity;

import com.feelingk.lguiab.LguIAPLib;

/** Stand-in for LG U+ store's SDK: its settings. */
public class IAPLibSetting {
	public final Activity activity;
	public final String appId;
	public final LguIAPLib.OnClientListener listener;

	public IAPLibSetting(Activity activity, String appId, String bpIp, String bpPort, boolean useDialog, LguIAPLib.OnClientListener listener) {
		this.activity = activity;
		this.appId = appId;
		this.listener = listener;
	}
}
