package kr.co.sysavan.sspush;

import android.content.Context;

/**
 * What SSPush needs to register for pushes and to show them.
 */
public class SSPushConfig {
	public Context context;
	public String cmsId;
	public boolean badgeEnable = false;
	/** The notification icon; negative for the app's icon. */
	public int iconResValue = -1;
	public int iconCircleColorValue = 0;
	public int iconCircleResValue = -1;

	public static SSPushConfig createDefaultConfig_GCM(Context context, String cmsId) {
		SSPushConfig config = new SSPushConfig();
		config.context = context.getApplicationContext();
		config.cmsId = cmsId;
		return config;
	}
}
