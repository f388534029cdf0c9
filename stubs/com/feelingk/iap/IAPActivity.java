package com.feelingk.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;

import java.util.ArrayList;

/**
 * Stand-in for SK T store's SDK screen (billing can't be had here). Its answers come on the main
 * thread: a purchase is cancelled unless a test set it paid; a whole-history query with nothing
 * owned answers error kind 2004 code 9; a single item not owned answers error kind 2007.
 */
public class IAPActivity extends Activity {
	private IAPLib.OnClientListener mListener = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected void IAPLibInit(IAPLibSetting setting) {
		mListener = setting.ClientListener;
	}

	protected void popPurchaseDlg(final String pId, String pName, String tId, String payload) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (IAPLib.class) {
					if (!IAPLib.sPaid) {
						mListener.onDlgPurchaseCancel();
						return;
					}
					IAPLib.sOwned.put(pId, "99991231235959");
				}
				mListener.onItemPurchaseComplete();
			}
		});
	}

	protected void sendItemWholeAuth() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<ItemAuth> items = new ArrayList<ItemAuth>();
				synchronized (IAPLib.class) {
					for (String id : IAPLib.sOwned.keySet()) {
						ItemAuth a = new ItemAuth();
						a.pId = id;
						a.pName = id;
						items.add(a);
					}
				}
				if (items.isEmpty()) mListener.onError(2004, 9);
				else mListener.onWholeQuery(items.toArray(new ItemAuth[0]));
			}
		});
	}

	protected void sendItemAuth(final String pId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String expire;
				synchronized (IAPLib.class) {
					expire = IAPLib.sOwned.get(pId);
				}
				if (expire == null) {
					mListener.onError(2007, 0);
					return;
				}
				ItemAuthInfo info = new ItemAuthInfo();
				info.pExpireDate = expire.getBytes();
				info.pCount = 1;
				mListener.onItemAuthInfo(info);
			}
		});
	}
}
