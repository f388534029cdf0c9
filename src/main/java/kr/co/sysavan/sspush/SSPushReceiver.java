/*
 * Handles C2DM broadcasts: it shows incoming push messages as notifications and reports
 * registration changes to a push server. onReceive sorts intents by action. Received messages go
 * to onMessage, retries register again through SSPush, and registration callbacks end in
 * processRegister with either the new token or an empty string. State is kept in SSPush
 * preferences: the last msg_id suppresses repeats, while device_token, register_cnt and the dirty
 * flag decide when device details are posted again. The dirty flag is cleared only when the server
 * answers with a 2xx or 3xx status.
 */
package kr.co.sysavan.sspush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import java.io.IOException;
import java.util.Hashtable;

import kr.co.sysavan.sspatcher.SSNetworkThreadExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class SSPushReceiver extends BroadcastReceiver
{
	private static final String		TAG					= "SSPush";

	private static final String		C2DM_RETRY			= "com.google.android.c2dm.intent.RETRY";
	private static final String		C2DM_INTENT			= "com.google.android.c2dm.intent.RECEIVE";

	private static final String		REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";

	// Intent param keys
	public static final String		EXTRA_REGISTRATION_ID			= "registration_id";
	public static final String		EXTRA_ERROR						= "error";
	public static final String		EXTRA_UNREGISTERED				= "unregistered";

	// Error response messages
	public static final String		ERR_ACCOUNT_MISSING				= "ACCOUNT_MISSING";
	public static final String		ERR_AUTHENTICATION_FAILED		= "AUTHENTICATION_FAILED";
	public static final String		ERR_TOO_MANY_REGISTRATIONS		= "TOO_MANY_REGISTRATIONS";
	public static final String		ERR_INVALID_PARAMETERS			= "INVALID_PARAMETERS";
	public static final String		ERR_INVALID_SENDER				= "INVALID_SENDER";
	public static final String		ERR_PHONE_REGISTRATION_ERROR	= "PHONE_REGISTRATION_ERROR";
	public static final String		ERR_SERVICE_NOT_AVAILABLE		= "SERVICE_NOT_AVAILABLE";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction( );
		if (C2DM_INTENT.equals( action ))
		{
			onMessage( context, intent );
		}
		else if (C2DM_RETRY.equals( action ))
		{
			// Retry re-requests a registration ID.
			SSPush.registerPush( context );
		}
		else if (REGISTRATION_CALLBACK_INTENT.equals( action ))
		{
			// The response carries either an unregistered flag, an error
			// message, or the registration_id.
			final String registrationId = intent.getStringExtra( EXTRA_REGISTRATION_ID );
			final String error = intent.getStringExtra( EXTRA_ERROR );
			final String removed = intent.getStringExtra( EXTRA_UNREGISTERED );

			// Unregistration takes priority over an error, and an error over a token. An intent
			// carrying none of the three extras is ignored.
			if (removed != null)
				onUnregistered( context );
			else if (error != null)
				onError( context, error );
			else if (registrationId != null)
				onRegistered( context, registrationId );
		}
	}

	/**
	 * Called when a cloud message has been received.
	 */
	public void onMessage(Context context, Intent intent)
	{
		// While notifications are paused, the message is dropped without its msg_id being
		// recorded.
		if (SSPush.getPausePushNoti( context ) == true)
			return;

		// The notification id and request code start as the low 32 bits of the current time. They
		// are replaced by msg_id when it parses as an int, so a non-numeric msg_id keeps the
		// time-based id.
		int nCnt = (int)System.currentTimeMillis( );

		try
		{
			String msg_id = intent.getStringExtra( "msg_id" );
			if (msg_id != null && msg_id.length( ) > 0)
				nCnt = Integer.parseInt( msg_id );
		}
		catch (Exception e)
		{
		}

		String prevMsgId = SSPush.getPref( context, "msg_id" );
		// A message is shown when no id is stored or when its msg_id differs from the stored one,
		// ignoring case. A message without msg_id never matches and is always shown.
		if (prevMsgId.length( ) <= 0 || prevMsgId.equalsIgnoreCase( intent.getStringExtra( "msg_id" ) ) == false)
		{
			SSPush.setPref( context, "msg_id", intent.getStringExtra( "msg_id" ) );

			String msg_title = SSPush.getAppName( context );
			if (msg_title.length( ) == 0)
				msg_title = StringRes.getStrings( context ).failsafe_app_name( );

			String msg = intent.getStringExtra( "msg" );
			// wake_on defaults to true when the extra is absent.
			Boolean wake_on = intent.getBooleanExtra( "wake_on", true );

			WakeLock wakelock = null;

			if (wake_on == true)
			{
				PowerManager pm = (PowerManager)context.getSystemService( Context.POWER_SERVICE );
				if (pm != null)
				{
					// Bright wake lock that also turns the screen on. The delayed runnable below
					// releases it.
					wakelock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "sspush" );
					if (wakelock != null)
						wakelock.acquire( );
				}
			}

			int iconRes = SSPush.getIconResVal( context );
			// A negative value from SSPush falls back to the application's own icon.
			if (iconRes < 0)
				iconRes = context.getApplicationInfo( ).icon;

			NotificationManager nm = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
			Notification n = new Notification( iconRes, msg, System.currentTimeMillis( ) );
			n.defaults |= Notification.DEFAULT_ALL;
			// Auto-cancel removes the notification when it is tapped.
			n.flags |= Notification.FLAG_AUTO_CANCEL;

			String intentClassName = SSPush.getIntentClass( context );

			Intent intentSecond = null;
			try
			{
				intentSecond = new Intent( context, Class.forName( intentClassName ) );
				intentSecond.putExtra( "push_msg", msg );
				// Tapping opens the configured activity with the text in push_msg. CLEAR_TOP with
				// SINGLE_TOP brings an existing instance forward and clears the activities above
				// it.
				intentSecond.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
			}
			catch (ClassNotFoundException e)
			{
			}

			// nCnt is both the request code and the notification id, so different msg_ids give
			// separate notifications. FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
			n.contentIntent = PendingIntent.getActivity( context, nCnt, intentSecond, PendingIntent.FLAG_UPDATE_CURRENT );
			n.extras.putCharSequence( Notification.EXTRA_TITLE, msg_title );
			n.extras.putCharSequence( Notification.EXTRA_TEXT, msg );
			nm.notify( nCnt, n );

			try
			{
				// The badge is set only for a positive integer. Missing or unparsable values are
				// silently skipped.
				String szBadgeCnt = intent.getStringExtra( "badge" );
				if (szBadgeCnt != null && szBadgeCnt.length( ) > 0)
				{
					int badgeCnt = Integer.parseInt( szBadgeCnt );
					if (badgeCnt > 0)
						SSPush.setBadgeCount( context, badgeCnt, context.getPackageName( ), intentClassName );
				}
			}
			catch (Exception e)
			{
			}

			final WakeLock fWakeLock = wakelock;
			final Boolean  fWakeOn   = wake_on;

			// The Handler runs the release on the thread that called onReceive, 5000 ms later, so
			// the screen stays awake for about five seconds.
			Handler h = new Handler( );
			h.postDelayed( new Runnable( )
			{
				@Override
				public void run()
				{
					if (fWakeOn == true && fWakeLock != null)
						fWakeLock.release( );
				}
			}, 5000 );
		}
	}

	public void onError(Context context, String errorId)
	{
		// Every registration error is handled like unregistration: an empty token is processed,
		// and it posts status uninstalled whenever a post is due.
		processRegister( context, "" );
	}

	private void processRegister(Context context, String deviceToken)
	{
		Log.d( TAG, deviceToken );

		if (deviceToken == null)
			return;

		String prevDeviceToken = SSPush.getPref( context, "device_token" );
		// A token that differs from the stored one, ignoring case, marks the data dirty.
		if (prevDeviceToken.equalsIgnoreCase( deviceToken ) == false)
		{
			SSPush.setPrefBool( context, "dirty", true );
		}


		// Every fifth call forces a post even when the token is unchanged. Counts 5, 10 and 15 set
		// dirty, while counts 1 to 4 do not.
		int registerCnt = SSPush.getPrefInt( context, "register_cnt" ) + 1;
		SSPush.setPrefInt( context, "register_cnt", registerCnt );
		if (registerCnt % 5 == 0)
		{
			SSPush.setPrefBool( context, "dirty", true );
		}

		
		// dirty stays true across calls until a successful response clears it, so a failed post is
		// retried at the next registration event.
		Boolean needToPost = SSPush.getPrefBool( context, "dirty" );

		if (needToPost)
		{
			// The token is saved first, so the devicetoken field below reads the new value back
			// from preferences.
			SSPush.setPref( context, "device_token", deviceToken );

			Hashtable<String, String> data = new Hashtable<String, String>( );
			data.put( "task", "register" );
			data.put( "method", "gcm" );
			data.put( "deviceuid", SSPush.getPref( context, "device_uid" ) );
			data.put( "appname", SSPush.getPref( context, "app_name" ) );
			data.put( "devicetoken", SSPush.getPref( context, "device_token" ) );
			data.put( "appversion", SSPush.getPref( context, "app_version" ) );
			data.put( "devicename", SSPush.getPref( context, "device_name" ) );
			data.put( "devicemodel", SSPush.getPref( context, "device_model" ) );
			data.put( "deviceversion", SSPush.getPref( context, "device_version" ) );
			data.put( "language", SSPush.getPref( context, "language" ) );
			data.put( "timezone", SSPush.getPref( context, "timezone" ) );
			data.put( "country", SSPush.getPref( context, "country" ) );
			data.put( "pushbadge", "enabled" );
			data.put( "pushalert", "enabled" );
			data.put( "pushsound", "enabled" );
			// The empty token that comes from onError or onUnregistered reports the device as
			// uninstalled.
			if (deviceToken.length( ) == 0)
				data.put( "status", "uninstalled" );
			else
				data.put( "status", "active" );

			PushRegisterTask up = new PushRegisterTask( );
			up.setParam( "https://push.example/c2dm.php", data, new ResponseHandler<Boolean>( )
			{
				@Override
				public Boolean handleResponse(HttpResponse entry) throws ClientProtocolException, IOException
				{
					// A null response counts as 404 and leaves dirty set.
					int code = 404;

					if (entry != null)
					{
						code = entry.getStatusLine( ).getStatusCode( );
					}

					// Only 2xx and 3xx statuses clear dirty. Any other status keeps the post
					// pending.
					if (code >= 200 && code < 400)
					{
						SSPush.setPrefBool( context, "dirty", false );
					}

					return null;
				}
			} );
			// Runs on the shared SSNetworkThreadExecutor with an empty argument array.
			up.execute( SSNetworkThreadExecutor.inst( ), new Long[0] );

		}
	}

	public void onRegistered(Context context, String deviceToken)
	{
		processRegister( context, deviceToken );
	}

	public void onUnregistered(Context context)
	{
		processRegister( context, "" );
	}
}
