/*
 * Supplies fixed sspush texts; the fallback app name is always Notification, whatever the context.
 */
package kr.co.sysavan.sspush;

import android.content.Context;

/**
 * The texts that sspush shows.
 */
public class StringRes {
	public static StringRes getStrings(Context context) {
		return new StringRes();
	}

	public String failsafe_app_name() {
		return "Notification";
	}
}
