/*
 * Queues action log lines as a JSON array in the preferences file sswebLog and posts them in
 * batches to the logUrl from SSPatcher's version config. addLog appends under the instance lock.
 * On the network executor, sendLogToServer posts the oldest batch, removes those lines only after
 * a 2xx reply, and repeats until the queue is empty or a post fails.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

/**
 * Action logs: JSON lines kept in the app's preferences until the log server accepts them.
 */
public class SSWebLog {
	static final String TAG = "SSWebLog";

	private static final SSWebLog sInst = new SSWebLog();

	private int mActionLogCntPerOnce = 10;

	public static SSWebLog inst() { return sInst; }

	public static String getStringTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public void setActionLogCntPerOnce(int cnt) { mActionLogCntPerOnce = cnt; }

	SharedPreferences getPref() {
		return SSPatcher.inst().getApplication().getSharedPreferences("sswebLog", Context.MODE_PRIVATE);
	}

	/**
	 * Unreadable stored text counts as an empty queue, so the next addLog overwrites it.
	 */
	synchronized JSONArray getLogs() {
		try {
			return new JSONArray(getPref().getString("logs", "[]"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public synchronized void addLog(String log) {
		getPref().edit().putString("logs", getLogs().put(log).toString()).commit();
	}

	/** Posts the pending logs, at most mActionLogCntPerOnce a request, off the main thread. */
	public void sendLogToServer() {
		SSNetworkThreadExecutor.inst().execute(new Runnable() {
			@Override
			public void run() {
				SSPatcher.VersionConfig vc = SSPatcher.inst().getVersionConfig();
				if (vc == null || vc.logUrl == null) return;
				try {
					while (true) {
						JSONArray logs = getLogs();
						// For example, 25 pending lines with a batch size of 10 are posted as 10,
						// 10, then 5.
						int cnt = Math.min(mActionLogCntPerOnce, logs.length());
						if (cnt == 0) return;
						StringBuilder body = new StringBuilder();
						for (int i = 0; i < cnt; i++) body.append(logs.getString(i)).append('\n');
						int code = SSPatcher.httpPost(vc.logUrl, body.toString().getBytes("UTF-8"));
						if (code < 200 || code >= 300) return;
						// Re-reads under the lock so lines added during the post are kept; only
						// the first cnt, the ones just sent, are dropped.
						synchronized (SSWebLog.this) {
							JSONArray rest = new JSONArray();
							JSONArray now = getLogs();
							for (int i = cnt; i < now.length(); i++) rest.put(now.getString(i));
							getPref().edit().putString("logs", rest.toString()).commit();
						}
					}
				} catch (Exception e) {
					SSLog.e(TAG, "sendLogToServer", e);
				}
			}
		});
	}
}
