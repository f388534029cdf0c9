/*
 * Posts the key-value pairs of mData as a UTF-8 form to mUrl on the given executor, then passes
 * the response to the handler. setParam must be called before execute.
 */
package kr.co.sysavan.sspush;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts a form to the push server off the main thread and hands the response to the handler
 * (null when the post failed).
 */
public class PushRegisterTask {
	private String mUrl;
	private Hashtable<String, String> mData;
	private ResponseHandler<Boolean> mHandler;

	public void setParam(String url, Hashtable<String, String> data, ResponseHandler<Boolean> handler) {
		mUrl = url;
		mData = data;
		mHandler = handler;
	}

	public void execute(Executor executor, Long... params) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = null;
				try {
					ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
					for (Map.Entry<String, String> e : mData.entrySet())
						form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
					HttpPost post = new HttpPost(mUrl);
					post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
					// Any failure leaves response null, and the handler is still called with it.
					response = client.execute(post);
				} catch (Exception e) {
					Log.e("SSPush", "register", e);
				}
				try {
					// Handler exceptions are logged here, so the connection manager is shut down
					// either way.
					mHandler.handleResponse(response);
				} catch (Exception e) {
					Log.e("SSPush", "register", e);
				}
				client.getConnectionManager().shutdown();
			}
		});
	}
}
