/*
 * Robolectric tests of the SSPatcher singleton against the local HTTPS server, whose root is a
 * temp folder. serve writes the "version" JSON, whose "list" carries the file and event entries,
 * and patch runs startPatch, then waits for the completion listener. The tests cover which files
 * are reported and downloaded across versions and without a server, events shown once, and log
 * batching through SSWebLog.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import kr.co.bribetra.jphoto.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatcherTest {
	final Application app = RuntimeEnvironment.getApplication();
	final SSPatcher patcher = SSPatcher.inst();
	final ArrayList<Object> checks = new ArrayList<Object>();
	/**
	 * Counts completions across all the patches of one test; patch waits for it to grow past its
	 * value from before the call.
	 */
	int completes = 0;

	@After
	public void tearDown() throws Exception {
		Host.stopServer();
		// SSPatcher is one static instance: leave no list config for the next test class to read.
		Field listConfig = SSPatcher.class.getDeclaredField("mListConfig");
		listConfig.setAccessible(true);
		listConfig.set(patcher, null);
	}

	File serve(String list) throws Exception {
		File root = Host.server();
		Files.writeString(new File(root, "version").toPath(),
				"{\"appInfoActionLogCntPerOnce\":2,\"logUrl\":\"https://cms.patcher.example/log\",\"list\":" + list + "}");
		return root;
	}

	void patch() {
		FileHelper.inst().setApplication(app);
		// Records the names of each check's download list and returns true, after which the listed
		// files are expected on disk.
		patcher.setOnCheckToBeUpdatedFileListener((json, prev, dlList) -> {
			checks.add(new ArrayList<String>(dlList.keySet()));
			return true;
		});
		patcher.setOnPatchCompleteListener(() -> {
			// Host.until pumps the main looper, so a completion posted there runs during the wait,
			// and it must arrive on that looper.
			assertEquals(Looper.getMainLooper(), Looper.myLooper());
			completes++;
		});
		int before = completes;
		patcher.startPatch();
		Host.until(() -> completes > before);
	}

	@Test
	public void updateCheckDownloadsChangedFilesAndKeepsTheList() throws Exception {
		String list = "{\"files\":[{\"name\":\"a.txt\",\"url\":\"https://cms.patcher.example/a.txt\",\"ver\":1}],\"haad\":{}}";
		File root = serve(list);
		Files.writeString(new File(root, "a.txt").toPath(), "hello");

		// First patch: a.txt is new, so it is listed and downloaded with "hello", and the
		// version's log count and list JSON are kept.
		patch();
		assertEquals(1, completes);
		assertEquals(2, patcher.getVersionConfig().appInfoActionLogCntPerOnce);
		assertTrue(patcher.getListConfig().data.contains("haad"));
		assertEquals("[a.txt]", checks.get(0).toString());
		assertEquals("hello", Files.readString(FileHelper.inst().getFile("a.txt").toPath()));

		// The same list again reports nothing to download.
		patch();
		assertEquals("[]", checks.get(1).toString());

		// Raising ver to 2 lists a.txt again, and the server file still reads "hello".
		serve(list.replace("\"ver\":1", "\"ver\":2"));
		patch();
		assertEquals("[a.txt]", checks.get(2).toString());
		assertEquals("hello", Files.readString(FileHelper.inst().getFile("a.txt").toPath()));

		// With the server gone the patch still completes, the version config is null, and the list
		// from before is kept.
		Host.stopServer();
		patch();
		assertEquals(4, completes);
		assertNull(patcher.getVersionConfig());
		assertTrue(patcher.getListConfig().data.contains("a.txt"));
	}

	@Test
	public void eachEventIsShownOnce() throws Exception {
		serve("{\"events\":[{\"id\":\"e1\",\"text\":\"News\",\"link\":\"https://cms.patcher.example/e1.html\"}]}");
		patch();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout layout = new RelativeLayout(act);
		patcher.setParentActivity(act);
		// Called twice, yet only one view is added; clicking it removes the view and opens the
		// event's link.
		patcher.checkEvents(layout);
		patcher.checkEvents(layout);
		assertEquals(1, layout.getChildCount());
		layout.getChildAt(0).performClick();
		assertEquals(0, layout.getChildCount());
		assertEquals("https://cms.patcher.example/e1.html", shadowOf(act).getNextStartedActivity().getDataString());
	}

	@Test
	public void logsGoOutInBatchesAndStayWhenRefused() throws Exception {
		File root = serve("{}");
		patch();
		SSWebLog log = SSWebLog.inst();
		// The served count is 2, so five logs go out as three posts: 1 and 2, then 3 and 4, then
		// 5. In log.posts, the logs of one post are joined by newlines and the posts are separated
		// by blank lines.
		log.setActionLogCntPerOnce(patcher.getVersionConfig().appInfoActionLogCntPerOnce);
		for (int i = 1; i <= 5; i++) log.addLog("{\"n\":" + i + "}");
		log.sendLogToServer();
		File posts = new File(root, "log.posts");
		Host.until(() -> log.getLogs().length() == 0);
		assertArrayEquals(new String[] { "{\"n\":1}\n{\"n\":2}", "{\"n\":3}\n{\"n\":4}", "{\"n\":5}" }, Files.readString(posts.toPath()).trim().split("\n\n"));

		// With the server stopped the send fails and the new log stays, so one entry remains after
		// half a second.
		Host.stopServer();
		log.addLog("{\"n\":6}");
		log.sendLogToServer();
		Thread.sleep(500);
		assertEquals(1, log.getLogs().length());
	}
}
