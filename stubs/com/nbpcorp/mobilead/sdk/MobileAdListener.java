package com.nbpcorp.mobilead.sdk;

/**
 * Stand-in for the AdPost SDK's listener (the ad service can't be had here).
 */
public interface MobileAdListener {
	void onReceive(int errorCode);
}
