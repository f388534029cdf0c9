/*
 * Keeps a singleton in-memory gallery of MediaStore images, with one group per calendar day. A
 * ReloadGalleryEvent makes EventBus run the query on a background thread. Each finished day is
 * posted to the main-thread handler, which appends it to the shared lists and posts
 * UpdateGroupEvent; a last posted step then posts ReloadGalleryCompletedEvent. The class also
 * keeps the purchase flags in preferences, deletes pictures and schedules a reminder alarm.
 */
package kr.co.bribetra.jphoto;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.co.bribetra.jphoto.eventbus.event.LoadingDialogEvent;
import kr.co.bribetra.jphoto.eventbus.event.ReloadGalleryCompletedEvent;
import kr.co.bribetra.jphoto.eventbus.event.ReloadGalleryEvent;
import kr.co.bribetra.jphoto.eventbus.event.UpdateGroupEvent;
import kr.co.sysavan.sspush.SSPushReceiver;

/**
 * The gallery: MediaStore's pictures grouped by the day they were taken, newest first. The lists
 * change only on the main thread; loading reads MediaStore off it.
 */
public class DataManager {
	/** A local push reminds of the gallery this long after it was last loaded. */
	static final long LOCAL_PUSH_DELAY = 3 * AlarmManager.INTERVAL_DAY;

	/**
	 * One image; id is the MediaStore _ID as text. It is the key in mPictures and mUidToPicture,
	 * and the number deletePictures puts in the content URI.
	 */
	public static class Picture {
		public String id;
		/** The file path. */
		public String data;
		public boolean selected = false;
		public Group group;
	}

	/**
	 * Rows arrive sorted by date taken, so every day's pictures are contiguous. Each day therefore
	 * yields one group, and id, equal to title, is unique.
	 */
	public static class Group {
		public String id;
		/** yyyy.MM.dd */
		public String title;
		public int pictureCount;
		/**
		 * Position in newest-first order, 0 for the newest day; GroupFragment looks the group up
		 * by it through mGroups.
		 */
		public int index;
		public ArrayList<String> pictures = new ArrayList<String>();
	}

	/**
	 * Every picture id across all groups, newest first; PictureViewActivity pages through this
	 * list.
	 */
	public ArrayList<String> mPictures = new ArrayList<String>();
	public HashMap<String, Picture> mUidToPicture = new HashMap<String, Picture>();
	public ArrayList<String> mGroups = new ArrayList<String>();
	public HashMap<String, Group> mUidToGroup = new HashMap<String, Group>();

	private static DataManager sInst = null;
	/**
	 * Tied to the main looper, so every change to the lists runs on the main thread in posting
	 * order.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** Groups added since the reload began; the first one clears the old gallery. */
	private int mGroupsLoaded = 0;

	/**
	 * Registering on EventBus at creation is what lets ReloadGalleryEvent reach this object;
	 * synchronized keeps two threads from making two instances.
	 */
	public static synchronized DataManager inst() {
		if (sInst == null) {
			sInst = new DataManager();
			EventBus.getDefault().register(sInst);
		}
		return sInst;
	}

	public boolean getIsPurchased() { return Utils.getPrefBoolean("is_purchased", false); }

	public void setIsPurchased(boolean purchased) { Utils.setPrefBoolean("is_purchased", purchased); }

	/** True once, while not purchased: the automatic restore is asked for only one time. */
	public boolean needAutoRestore() {
		if (getIsPurchased() || Utils.getPrefBoolean("auto_restored", false)) return false;
		Utils.setPrefBoolean("auto_restored", true);
		return true;
	}

	public void onEventAsync(ReloadGalleryEvent e) {
		if (e.getShowLoading()) EventBus.getDefault().post(new LoadingDialogEvent(LoadingDialogEvent.EVENT_SHOW));

		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN };
		Cursor c = e.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		ArrayList<Picture> pictures = new ArrayList<Picture>();
		Group group = null;
		int count = 0;
		while (c != null && c.moveToNext()) {
			// Column 2 is DATE_TAKEN in milliseconds. Example: rows from day A, A, B give group A
			// (index 0) with two pictures, published when B's first row arrives. Group B (index 1)
			// is published after the loop.
			String title = format.format(new Date(c.getLong(2)));
			if (group != null && !group.title.equals(title)) {
				publish(group, pictures);
				pictures = new ArrayList<Picture>();
				group = null;
			}
			if (group == null) {
				group = new Group();
				group.id = title;
				group.title = title;
				group.index = count++;
			}
			Picture p = new Picture();
			p.id = c.getString(0);
			p.data = c.getString(1);
			p.group = group;
			pictures.add(p);
		}
		if (c != null) c.close();
		if (group != null) publish(group, pictures);

		// Posted after every publish, so it runs after them. A count still at 0 means no group
		// came, so the old gallery is cleared here; resetting the count prepares the next reload.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mGroupsLoaded == 0) clear();
				mGroupsLoaded = 0;
				if (e.getShowLoading()) EventBus.getDefault().post(new LoadingDialogEvent(LoadingDialogEvent.EVENT_DISMISS));
				EventBus.getDefault().post(new ReloadGalleryCompletedEvent());
			}
		});
	}

	private void clear() {
		mPictures.clear();
		mUidToPicture.clear();
		mGroups.clear();
		mUidToGroup.clear();
	}

	private void publish(final Group group, final List<Picture> pictures) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The first group of a reload clears the old lists, so the previous gallery stays
				// visible until new data replaces it.
				if (mGroupsLoaded++ == 0) clear();
				for (Picture p : pictures) {
					group.pictures.add(p.id);
					mPictures.add(p.id);
					mUidToPicture.put(p.id, p);
				}
				group.pictureCount = pictures.size();
				mGroups.add(group.id);
				mUidToGroup.put(group.id, group);
				EventBus.getDefault().post(new UpdateGroupEvent(group));
			}
		});
	}

	/** Deletes the pictures' files and MediaStore rows, then reloads the gallery. */
	public void deletePictures(Activity act, List<String> ids) {
		for (String id : ids) {
			Picture p = mUidToPicture.get(id);
			// The file is removed only for a known picture, but the MediaStore row is deleted by
			// id either way; a non-numeric id makes parseLong throw.
			if (p != null) new File(p.data).delete();
			act.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)), null, null);
		}
		EventBus.getDefault().post(new ReloadGalleryEvent(act, false));
	}

	/** Schedules the local push, a RECEIVE broadcast to SSPushReceiver, replacing the one before. */
	public void setLocalPushs(Activity act) {
		// msg_id is the due time in whole minutes, e.g. 180,000 ms gives "3"; RTC alarms do not
		// wake a sleeping device.
		long when = System.currentTimeMillis() + LOCAL_PUSH_DELAY;
		Intent intent = new Intent(act, SSPushReceiver.class);
		intent.setAction("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("msg", act.getString(R.string.local_push_msg, mPictures.size()));
		intent.putExtra("msg_id", String.valueOf(when / 60000));
		PendingIntent pi = PendingIntent.getBroadcast(act, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) act.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, when, pi);
	}
}
