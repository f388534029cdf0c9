package kr.co.sysavan.ssutils;

import android.app.Application;

/**
 * Holds the application that the ssutils helpers work through.
 */
public class SSUtils {
	static Application mApp = null;

	public static void setApp(Application app) { mApp = app; }

	public static Application getApp() { return mApp; }
}
