package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing service (billing can't be had here). It answers
 * unpaid: a purchase ends as cancelled by the user and a query finds nothing owned. Only a test's
 * own call (setPaid, setOwned) makes a purchase paid or an item owned.
 */
public final class BillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;

	public interface OnPurchaseFinishedListener {
		/** purchaseData is the purchase's JSON (orderId, productId, developerPayload) when paid. */
		void onPurchaseFinished(int response, String purchaseData);
	}

	private static final Set<String> sOwned = new LinkedHashSet<String>();
	private static boolean sPaid = false;
	private static int sOrders = 0;

	public static synchronized void setPaid(boolean paid) { sPaid = paid; }

	public static synchronized void setOwned(String sku, boolean owned) {
		if (owned) sOwned.add(sku);
		else sOwned.remove(sku);
	}

	/** Answers on the main thread, as the purchase screen's result would. */
	public static void purchase(final String sku, final String developerPayload, final OnPurchaseFinishedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int response;
				String data = null;
				synchronized (BillingService.class) {
					if (sOwned.contains(sku)) {
						response = RESULT_ITEM_ALREADY_OWNED;
					} else if (!sPaid) {
						response = RESULT_USER_CANCELED;
					} else {
						sOwned.add(sku);
						response = RESULT_OK;
						try {
							data = new JSONObject().put("orderId", "standin." + (++sOrders)).put("productId", sku)
									.put("developerPayload", developerPayload).toString();
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				}
				listener.onPurchaseFinished(response, data);
			}
		});
	}

	/** The skus owned. */
	public static synchronized ArrayList<String> getPurchases() {
		return new ArrayList<String>(sOwned);
	}
}
