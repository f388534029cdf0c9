/*
 * Registers the device for pushes through the C2DM/GCM service and keeps what a receiver needs in
 * the preferences file sspush. initializeSSPush creates a device uid once, records the sender id,
 * app and device facts, badge and icon settings and the launcher class, then requests
 * registration. The getters read these keys back and return an empty string, 0 or false for keys
 * never set, except the icon, whose default is -1.
 */
package kr.co.sysavan.sspush;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Push registration and what SSPushReceiver reads: the config and the device's facts are kept in
 * the preferences "sspush", so the receiver finds them in any process.
 */
public class SSPush {
	public static void initializeSSPush(SSPushConfig config) {
		Context ctx = config.context;
		// The uid is generated only while the stored one is empty, so later initializations keep
		// it.
		if (getPref(ctx, "device_uid").length() == 0)
			setPref(ctx, "device_uid", UUID.randomUUID().toString());
		setPref(ctx, "cms_id", config.cmsId);
		setPref(ctx, "app_name", ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString());
		try {
			// A failed package lookup stores an empty version instead of stopping initialization.
			setPref(ctx, "app_version", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
		} catch (Exception e) {
			setPref(ctx, "app_version", "");
		}
		setPref(ctx, "device_name", Build.DEVICE);
		setPref(ctx, "device_model", Build.MODEL);
		setPref(ctx, "device_version", Build.VERSION.RELEASE);
		setPref(ctx, "language", Locale.getDefault().getLanguage());
		setPref(ctx, "timezone", TimeZone.getDefault().getID());
		setPref(ctx, "country", Locale.getDefault().getCountry());

		setPrefBool(ctx, "badge_enable", config.badgeEnable);
		setPrefInt(ctx, "icon_res", config.iconResValue);
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// The launcher activity's class name, or empty when the package has no launch intent.
		setPref(ctx, "intent_class", launch == null ? "" : launch.getComponent().getClassName());

		registerPush(ctx);
	}

	/** Asks the C2DM/GCM service for a registration id; it answers with a REGISTRATION broadcast. */
	public static void registerPush(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		// The empty PendingIntent identifies this app to the service; sender is the stored cms id.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", getPref(context, "cms_id"));
		context.startService(intent);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("sspush", Context.MODE_PRIVATE);
	}

	public static String getPref(Context context, String key) { return prefs(context).getString(key, ""); }

	/**
	 * commit writes synchronously, so each value is in place before the next step reads it.
	 */
	public static void setPref(Context context, String key, String value) { prefs(context).edit().putString(key, value).commit(); }

	public static int getPrefInt(Context context, String key) { return prefs(context).getInt(key, 0); }

	public static void setPrefInt(Context context, String key, int value) { prefs(context).edit().putInt(key, value).commit(); }

	public static boolean getPrefBool(Context context, String key) { return prefs(context).getBoolean(key, false); }

	public static void setPrefBool(Context context, String key, boolean value) { prefs(context).edit().putBoolean(key, value).commit(); }

	/**
	 * False until pause_push_noti has been set to true.
	 */
	public static boolean getPausePushNoti(Context context) { return getPrefBool(context, "pause_push_noti"); }

	public static String getAppName(Context context) { return getPref(context, "app_name"); }

	/** The notification icon, negative when none was configured. */
	public static int getIconResVal(Context context) { return prefs(context).getInt("icon_res", -1); }

	/** The screen that a notification opens: the launcher activity. */
	public static String getIntentClass(Context context) { return getPref(context, "intent_class"); }

	/**
	 * Does nothing unless badge_enable was true at initialization; otherwise it broadcasts the
	 * badge update with the count, package and class.
	 */
	public static void setBadgeCount(Context context, int count, String packageName, String className) {
		if (!getPrefBool(context, "badge_enable")) return;
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", packageName);
		intent.putExtra("badge_count_class_name", className);
		context.sendBroadcast(intent);
	}
}
