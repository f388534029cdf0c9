/*
 * Builds a six-day gallery and serves a version file with an empty list from the local server. It
 * follows the app from intro to help to main, waiting at each step, then checks that main has six
 * pages. Each screen's visible, non-empty TextView texts are printed as it is reached.
 */
package kr.co.bribetra.jphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches IntroActivity through the manifest's application, follows
 * it as a user would to the main screen, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	@After
	public void tearDown() {
		// The server lives in a static field of Host, so stopping it here keeps it from carrying
		// into the next test.
		Host.stopServer();
	}

	static void print(String screen, Activity act) {
		StringBuilder sb = new StringBuilder();
		texts(act.getWindow().getDecorView(), sb);
		System.out.println("== " + screen + ": " + sb);
	}

	/**
	 * Depth-first walk that skips a view and all of its children when the view is not VISIBLE, and
	 * appends each non-empty text in brackets, for example "[OK] ".
	 */
	static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append("] ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	@Test
	public void firstStartGoesThroughHelpToMain() throws Exception {
		Host.gallery(6, 4);
		File root = Host.server();
		Files.writeString(new File(root, "version").toPath(), "{\"appInfoActionLogCntPerOnce\":5,\"logUrl\":\"https://cms.patcher.example/log\",\"list\":{}}");

		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		print("intro", intro);
		// The intro starts help by itself once its work is done. peekNextStartedActivity waits for
		// that without consuming the intent, which Host.next then takes.
		Host.until(() -> shadowOf(intro).peekNextStartedActivity() != null);
		HelpActivity help = Host.next(intro);
		print("help", help);
		assertTrue(intro.isFinishing());

		help.findViewById(R.id.help_ok).performClick();
		MainActivity main = Host.next(help);
		Host.until(() -> main.mDataManager.mGroups.size() == 6);
		Host.idle(500);
		print("main", main);
		assertEquals(6, main.mViewPager.getAdapter().getCount());
	}
}
