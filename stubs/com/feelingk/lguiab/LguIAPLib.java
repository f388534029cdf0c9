package com.feelingk.lguiab;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for LG U+ store's in-app billing SDK (billing can't be had here). Its answers come on
 * the main thread: a purchase is cancelled unless a test set it paid (setPaid), and a paid one is
 * followed by the click on its confirmation; a query that finds nothing owned answers result 1
 * code 9. Only a test's own call (setOwned) makes an item owned.
 */
public class LguIAPLib extends Activity {
	public interface OnClientListener {
		void lguIABonDlgPurchaseCancel();

		void lguIABonError(int result, int errorCode);

		void lguIABonItemAuthInfo(ProductItemInfo itemInfo);

		void lguIABonItemPurchaseComplete();

		boolean lguIABonItemQueryComplete();

		void lguIABonItemUseQuery(UseItemInfo useItemInfo);

		void lguIABonWholeQuery(List<ProductItemInfo> items);

		void lguIABonDlgClick();
	}

	static boolean sPaid = false;
	/** Owned item id to its end date, "yyyyMMddHHmmss". */
	static final LinkedHashMap<String, String> sOwned = new LinkedHashMap<String, String>();

	public static synchronized void setPaid(boolean paid) { sPaid = paid; }

	public static synchronized void setOwned(String pid, String endDate) {
		if (endDate == null) sOwned.remove(pid);
		else sOwned.put(pid, endDate);
	}

	private OnClientListener mListener = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected void LguIAPLibInit(IAPLibSetting setting) {
		mListener = setting.listener;
	}

	protected void lguIABpopPurchaseDlg(Activity act, String appId, final String pid, String a, String b, IAPLibSetting setting) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (LguIAPLib.class) {
					if (!sPaid) {
						mListener.lguIABonDlgPurchaseCancel();
						return;
					}
					sOwned.put(pid, "99991231235959");
				}
				mListener.lguIABonItemPurchaseComplete();
				mListener.lguIABonDlgClick();
			}
		});
	}

	protected void lguIABsendItemWholeAuth() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<ProductItemInfo> items = new ArrayList<ProductItemInfo>();
				synchronized (LguIAPLib.class) {
					for (Map.Entry<String, String> e : sOwned.entrySet())
						items.add(new ProductItemInfo(e.getKey(), e.getKey(), e.getValue()));
				}
				if (items.isEmpty()) mListener.lguIABonError(1, 9);
				else mListener.lguIABonWholeQuery(items);
			}
		});
	}

	protected void lguIABsendItemAuth(final String pid) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String end;
				synchronized (LguIAPLib.class) {
					end = sOwned.get(pid);
				}
				if (end == null) mListener.lguIABonError(1, 9);
				else mListener.lguIABonItemAuthInfo(new ProductItemInfo(pid, pid, end));
			}
		});
	}
}
