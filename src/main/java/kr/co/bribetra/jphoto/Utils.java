/*
 * Static holders for the application and activity, with a dp-to-pixel conversion and synchronous
 * default-preference accessors. setApplication must run first, since every helper except the
 * setters reads mApplication.
 */
package kr.co.bribetra.jphoto;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Utils {
	static Activity mActivity = null;
	static Application mApplication = null;

	public static void setActivity(Activity act) { mActivity = act; }

	public static void setApplication(Application app) { mApplication = app; }

	/**
	 * Scales by screen density; at density 2.0, 16 dp gives 32 px.
	 */
	public static float DPtoPx(float dp) {
		return dp * mApplication.getResources().getDisplayMetrics().density;
	}

	static SharedPreferences getPref() {
		return PreferenceManager.getDefaultSharedPreferences(mApplication);
	}

	public static int getPrefInt(String key, int defValue) { return getPref().getInt(key, defValue); }

	/**
	 * commit writes synchronously on the calling thread.
	 */
	public static void setPrefInt(String key, int value) { getPref().edit().putInt(key, value).commit(); }

	public static boolean getPrefBoolean(String key, boolean defValue) { return getPref().getBoolean(key, defValue); }

	public static void setPrefBoolean(String key, boolean value) { getPref().edit().putBoolean(key, value).commit(); }
}
