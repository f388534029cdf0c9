package kr.co.bribetra.jphoto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * The host's part for tests and the start command: a MediaStore provider for the "media"
 * authority, the stand-in server on 127.0.0.1:443 (the hosts file points the code's names at it),
 * and a main loop that is run until something has happened.
 */
public class Host {
	/** The pictures: id, file path, date taken. */
	public static final ArrayList<Object[]> PICTURES = new ArrayList<Object[]>();

	public static class MediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			synchronized (PICTURES) {
				ArrayList<Object[]> rows = new ArrayList<Object[]>(PICTURES);
				rows.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
				for (Object[] row : rows) c.addRow(row);
			}
			return c;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			synchronized (PICTURES) {
				return PICTURES.removeIf(row -> row[0].equals(Long.parseLong(uri.getLastPathSegment()))) ? 1 : 0;
			}
		}

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Registers the provider with count pictures per day over days days, the newest today. */
	public static void gallery(int days, int count) throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		File dir = Files.createTempDirectory("gallery").toFile();
		synchronized (PICTURES) {
			PICTURES.clear();
			long now = System.currentTimeMillis();
			for (int d = 0; d < days; d++)
				for (int i = 0; i < count; i++) {
					File f = new File(dir, d + "_" + i + ".jpg");
					f.createNewFile();
					PICTURES.add(new Object[] { (long) PICTURES.size() + 1, f.getPath(), now - d * 86400000L - i * 1000L });
				}
		}
	}

	static HttpServer sServer = null;

	/** Starts the stand-in server once, serving a new folder; returns the folder. */
	public static File server() throws Exception {
		File root = Files.createTempDirectory("standin").toFile();
		if (sServer != null) sServer.stop(0);
		sServer = StandInServer.start(root, 443);
		return root;
	}

	public static void stopServer() {
		if (sServer != null) sServer.stop(0);
		sServer = null;
	}

	public static void until(BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main loop a while. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the activity that act started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity act) throws Exception {
		Intent intent = shadowOf(act).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}
}
