package kr.co.sysavan.sspatcher;

import android.util.Log;

/**
 * Debug and info lines are written only while DEBUG is set; errors always.
 */
public class SSLog {
	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG) Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
