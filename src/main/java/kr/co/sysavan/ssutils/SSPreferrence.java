package kr.co.sysavan.ssutils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preferences, read and written through the application that SSUtils holds.
 */
public class SSPreferrence {
	static SharedPreferences getPref() {
		return PreferenceManager.getDefaultSharedPreferences(SSUtils.getApp());
	}

	public static boolean getPrefBoolean(String key, boolean defValue) {
		return getPref().getBoolean(key, defValue);
	}

	public static void setPrefBoolean(String key, boolean value) {
		getPref().edit().putBoolean(key, value).commit();
	}
}
