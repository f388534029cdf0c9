/*
 * Runs the startup update check as a singleton whose setters must be called before startPatch. On
 * the network executor, startPatch fetches the version JSON, keeps its settings in mVersionConfig
 * and its list object in mListConfig, and downloads each file whose entry differs from the list
 * saved by the last completed run. The new list is saved only after every download succeeds, and
 * only when the check listener is absent or returns true. The complete listener is then posted to
 * the main thread, except when the fetch fails and starting without version info is off.
 * checkEvents later reads the events of mListConfig.
 */
package kr.co.sysavan.sspatcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update check at start: fetches the version info (version config and list config) from the
 * configured address, downloads the list's changed files and keeps the list for offline starts.
 */
public class SSPatcher {
	static final String TAG = "SSPatcher";

	public interface OnCheckToBeUpdatedFileListener {
		/**
		 * Gets the new list, the saved one (null on a first run) and the computed downloads; only
		 * Boolean.TRUE lets them run, so null or false skips both the downloads and saving the
		 * list.
		 */
		Boolean onCheck(String jsonData, String prevJsonData, DownloadList dlList);
	}

	public interface OnPatchCompleteListener {
		void onComplete();
	}

	/** The files to download: name to address. */
	public static class DownloadList extends LinkedHashMap<String, String> {
	}

	/**
	 * Read by SSWebLog for its batch size and destination.
	 */
	public static class VersionConfig {
		public int appInfoActionLogCntPerOnce;
		public String logUrl;
	}

	/**
	 * data is the list object as JSON text: the fresh one, or the saved one after a failed fetch.
	 */
	public static class ListConfig {
		public String data;
	}

	private static final SSPatcher sInst = new SSPatcher();

	private Application mApp = null;
	private String mVersionUrl, mCmsId, mAppId;
	/**
	 * When false, a failed fetch ends startPatch without calling the complete listener.
	 */
	private boolean mStartableWithoutVersionInfo = false;
	private boolean mShowSplashWindow = true;
	private boolean mProcessDefaultOnPatchComplete = false;
	private Activity mParentActivity = null;
	private OnCheckToBeUpdatedFileListener mOnCheck = null;
	private OnPatchCompleteListener mOnComplete = null;
	private VersionConfig mVersionConfig = null;
	private ListConfig mListConfig = null;

	public static SSPatcher inst() { return sInst; }

	public void setApplication(Application app) { mApp = app; }

	public Application getApplication() { return mApp; }

	public void setConfig(String versionUrl, String cmsId, String appId) {
		mVersionUrl = versionUrl;
		mCmsId = cmsId;
		mAppId = appId;
	}

	public void setStartableWithoutVersionInfo(boolean startable) { mStartableWithoutVersionInfo = startable; }

	public void setShowSplashWindow(boolean show) { mShowSplashWindow = show; }

	public void setProcessDefaultOnPatchComplete(boolean process) { mProcessDefaultOnPatchComplete = process; }

	public void setParentActivity(Activity act) { mParentActivity = act; }

	public void setOnCheckToBeUpdatedFileListener(OnCheckToBeUpdatedFileListener l) { mOnCheck = l; }

	public void setOnPatchCompleteListener(OnPatchCompleteListener l) { mOnComplete = l; }

	public VersionConfig getVersionConfig() { return mVersionConfig; }

	public ListConfig getListConfig() { return mListConfig; }

	/**
	 * Holds list, the last list whose downloads all finished, and shown_events, the ids
	 * checkEvents has displayed.
	 */
	SharedPreferences getPref() {
		return mApp.getSharedPreferences("sspatcher", Context.MODE_PRIVATE);
	}

	public void startPatch() {
		SSNetworkThreadExecutor.inst().execute(new Runnable() {
			@Override
			public void run() {
				// Read before the fetch so the catch block can fall back to it.
				String prevList = getPref().getString("list", null);
				try {
					// The two ids are URL-encoded and appended as the cms and app query
					// parameters.
					String url = mVersionUrl + "?cms=" + URLEncoder.encode(mCmsId, "UTF-8") + "&app=" + URLEncoder.encode(mAppId, "UTF-8");
					JSONObject version = new JSONObject(new String(httpGet(url), "UTF-8"));

					VersionConfig vc = new VersionConfig();
					// Missing keys fall back to 10 logs a batch and no log URL; SSWebLog sends
					// nothing while logUrl is null.
					vc.appInfoActionLogCntPerOnce = version.optInt("appInfoActionLogCntPerOnce", 10);
					vc.logUrl = version.optString("logUrl", null);
					mVersionConfig = vc;

					// A missing list object throws into the catch, the same as a failed fetch.
					String list = version.getJSONObject("list").toString();
					DownloadList dlList = makeDownloadList(list, prevList);
					mListConfig = new ListConfig();
					mListConfig.data = list;

					// mListConfig already holds the new list here, even when the listener declines
					// and the saved list stays old.
					if (mOnCheck == null || Boolean.TRUE.equals(mOnCheck.onCheck(list, prevList, dlList))) {
						for (Map.Entry<String, String> e : dlList.entrySet()) {
							byte[] data = httpGet(e.getValue());
							// Each file goes into the patch folder under its list name, replacing
							// an older copy; a failed download throws before the list is saved, so
							// the next start tries the same files again.
							OutputStream out = new FileOutputStream(FileHelper.inst().getFile(e.getKey()));
							out.write(data);
							out.close();
						}
						getPref().edit().putString("list", list).commit();
					}
				} catch (Exception e) {
					SSLog.e(TAG, "version info", e);
					if (!mStartableWithoutVersionInfo) return;
					// Partial results from the try are dropped; the saved list, if any, takes
					// their place so checkEvents still has events offline.
					mVersionConfig = null;
					mListConfig = null;
					if (prevList != null) {
						mListConfig = new ListConfig();
						mListConfig.data = prevList;
					}
				}
				// Posted to the main looper so the listener runs on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (mOnComplete != null) mOnComplete.onComplete();
					}
				});
			}
		});
	}

	/** The files of the new list whose entries differ from the previous list's. */
	static DownloadList makeDownloadList(String list, String prevList) throws JSONException {
		// Entries are compared as their full JSON text, keyed by name: a file whose url or any
		// other field changed is downloaded again, and so is a name absent from the previous list.
		Map<String, String> prev = new LinkedHashMap<String, String>();
		if (prevList != null) {
			// A null previous list, or one without files, makes every file of the new list a
			// download.
			JSONArray files = new JSONObject(prevList).optJSONArray("files");
			for (int i = 0; files != null && i < files.length(); i++)
				prev.put(files.getJSONObject(i).getString("name"), files.getJSONObject(i).toString());
		}
		DownloadList dlList = new DownloadList();
		JSONArray files = new JSONObject(list).optJSONArray("files");
		for (int i = 0; files != null && i < files.length(); i++) {
			JSONObject f = files.getJSONObject(i);
			if (!f.toString().equals(prev.get(f.getString("name"))))
				dlList.put(f.getString("name"), f.getString("url"));
		}
		return dlList;
	}

	/** Shows over the layout each event of the list config that was not shown before. */
	public void checkEvents(final RelativeLayout layout) {
		// Nothing is shown before startPatch has set a list, or when it failed with no saved list.
		if (mListConfig == null) return;
		try {
			JSONArray events = new JSONObject(mListConfig.data).optJSONArray("events");
			// Ids already displayed, kept across starts in the preferences.
			JSONArray shown = new JSONArray(getPref().getString("shown_events", "[]"));
			for (int i = 0; events != null && i < events.length(); i++) {
				JSONObject ev = events.getJSONObject(i);
				// Looks for the quoted id inside the array's text, so an event shows only once.
				if (shown.toString().contains(JSONObject.quote(ev.getString("id")))) continue;
				// Marked as shown now but saved only after the loop; a JSONException on a later
				// event skips the save, so these events show again next time.
				shown.put(ev.getString("id"));

				final String link = ev.optString("link", null);
				TextView tv = new TextView(layout.getContext());
				tv.setText(ev.getString("text"));
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundColor(Color.argb(220, 0, 0, 0));
				tv.setPadding(30, 30, 30, 30);
				// Tapping removes the banner and, when the event has a link and a parent activity
				// is set, opens the link with ACTION_VIEW.
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						layout.removeView(v);
						if (link != null && mParentActivity != null)
							mParentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					}
				});
				// Full width and centred, so several new events stack at the same spot, the last
				// added on top.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				layout.addView(tv, lp);
			}
			getPref().edit().putString("shown_events", shown.toString()).commit();
		} catch (JSONException e) {
			SSLog.e(TAG, "events", e);
		}
	}

	/**
	 * Any status other than 200 throws with the code and address; otherwise the whole body is read
	 * into memory.
	 */
	static byte[] httpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != 200) throw new Exception("HTTP " + conn.getResponseCode() + " " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * setDoOutput makes the request a POST; the status code is returned without reading the
	 * response, and the caller decides what counts as success.
	 */
	static int httpPost(String url, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.getOutputStream().write(body);
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}
}
