package kr.co.sysavan.sspush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import kr.co.bribetra.jphoto.DataManager;
import kr.co.bribetra.jphoto.Host;
import kr.co.bribetra.jphoto.IntroActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	final Application app = RuntimeEnvironment.getApplication();
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@After
	public void tearDown() {
		Host.stopServer();
	}

	void send(String action, String... extras) {
		Intent intent = new Intent(action);
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(intent);
		Host.idle(10);
	}

	static int posts(File file) {
		try {
			return file.exists() ? Files.readString(file.toPath()).trim().split("\n").length : 0;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void registrationPostsTheDeviceWhenDirty() throws Exception {
		File posts = new File(Host.server(), "c2dm.php.posts");
		String[] tokens = { "tok1", "tok1", "tok2", "tok2", "tok2" };
		int[] expected = { 1, 1, 2, 2, 3 };
		for (int i = 0; i < tokens.length; i++) {
			send("com.google.android.c2dm.intent.REGISTRATION", "registration_id", tokens[i]);
			final int n = expected[i];
			Host.until(() -> posts(posts) == n && !SSPush.getPrefBool(app, "dirty"));
		}
		Thread.sleep(300);
		assertEquals(3, posts(posts));
		String body = Files.readString(posts.toPath());
		assertTrue(body.contains("devicetoken=tok2"));
		assertTrue(("&" + body.trim() + "&").contains("&language=" + Locale.getDefault().getLanguage() + "&"));
	}

	@Test
	public void messageShowsANotificationOnceWithItsBadge() {
		send("com.google.android.c2dm.intent.RECEIVE", "msg", "Hello", "msg_id", "7", "badge", "3");
		send("com.google.android.c2dm.intent.RECEIVE", "msg", "Hello", "msg_id", "7");
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getNotification(7);
		assertEquals("JPhoto", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(IntroActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		send("com.google.android.c2dm.intent.RECEIVE", "msg", "Bye", "msg_id", "8");
		assertEquals("Bye", shadowOf(shadowOf(nm).getNotification(8).contentIntent).getSavedIntent().getStringExtra("push_msg"));
		Intent badge = shadowOf(app).getBroadcastIntents().stream().filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
		assertEquals(3, badge.getIntExtra("badge_count", 0));
	}

	@Test
	public void retryAsksForANewRegistration() {
		while (shadowOf(app).getNextStartedService() != null);
		send("com.google.android.c2dm.intent.RETRY");
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void localPushIsOneAlarmThatTheReceiverShows() throws Exception {
		Host.gallery(2, 3);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		DataManager dm = DataManager.inst();
		dm.onEventAsync(new kr.co.bribetra.jphoto.eventbus.event.ReloadGalleryEvent(act, false));
		Host.idle(10);
		dm.setLocalPushs(act);
		dm.setLocalPushs(act);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		app.sendBroadcast(shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent());
		Host.idle(10);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("6 pictures are waiting for you in JPhoto.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
