package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

import java.util.LinkedHashMap;

/**
 * Stand-in for SK T store's in-app billing SDK (billing can't be had here). It answers unpaid;
 * only a test's own call (setPaid, setOwned) makes a purchase paid or an item owned.
 */
public class IAPLib {
	public interface OnClientListener {
		void onDlgAutoPurchaseInfoCancel();

		void onDlgError();

		void onDlgPurchaseCancel();

		void onError(int nErrorKind, int nErrorCode);

		void onItemAuthInfo(ItemAuthInfo authInfo);

		void onItemPurchaseComplete();

		Boolean onItemQueryComplete();

		void onItemUseQuery(ItemUse itemUseInfo);

		void onJoinDialogCancel();

		void onPurchaseDismiss();

		void onWholeQuery(ItemAuth[] itemauth);
	}

	static boolean sPaid = false;
	/** Owned item id to its expiry, "yyyyMMddHHmmss". */
	static final LinkedHashMap<String, String> sOwned = new LinkedHashMap<String, String>();

	public static synchronized void setPaid(boolean paid) { sPaid = paid; }

	public static synchronized void setOwned(String pId, String expireDate) {
		if (expireDate == null) sOwned.remove(pId);
		else sOwned.put(pId, expireDate);
	}
}
