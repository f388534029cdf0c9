/*
 * Keeps purchase state in the SQLite file ssiap.db at version 1, with one row per store item
 * holding its count and its expiry in milliseconds, and one row per transaction id holding the
 * time it was recorded. Both writers replace a row that has the same key, so recording an item or
 * a transaction again overwrites it instead of adding a row.
 */
package kr.co.sysavan.ssiap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

/**
 * Purchased items (count and expiry) and the purchase history.
 */
public class DBForSktAndOz extends DBBase {
	public DBForSktAndOz(Context context) {
		super(context, "ssiap.db", 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// expire holds epoch milliseconds, compared with the current time in isPurchased.
		db.execSQL("CREATE TABLE purchase_item (store_item_id TEXT PRIMARY KEY, count INTEGER, expire INTEGER)");
		db.execSQL("CREATE TABLE purchase_history (transaction_id TEXT PRIMARY KEY, store_item_id TEXT, developer_payload TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** An expiry of null (one that could not be read) never counts as purchased. */
	public void updatePurchaseItem(String storeItemId, int count, Date expire) {
		ContentValues v = new ContentValues();
		v.put("store_item_id", storeItemId);
		v.put("count", count);
		v.put("expire", expire == null ? null : expire.getTime());
		// CONFLICT_REPLACE makes this an upsert on store_item_id; for example, a count of 0
		// written later revokes the item.
		getWritableDatabase().insertWithOnConflict("purchase_item", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updatePurchaseHistory(String transactionId, String storeItemId, String developerPayload) {
		ContentValues v = new ContentValues();
		v.put("transaction_id", transactionId);
		v.put("store_item_id", storeItemId);
		v.put("developer_payload", developerPayload);
		v.put("time", System.currentTimeMillis());
		// time is when the row was written, not a time given by the store.
		getWritableDatabase().insertWithOnConflict("purchase_history", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** True for an item with a count above 0 whose expiry has not passed. */
	public boolean isPurchased(String storeItemId) {
		// The current time in milliseconds is bound as the second argument, so an expiry of
		// DBBase.MAX_DATE keeps an item purchased.
		Cursor c = getReadableDatabase().rawQuery("SELECT count(*) FROM purchase_item WHERE store_item_id = ? AND count > 0 AND expire > ?",
				new String[] { storeItemId, String.valueOf(System.currentTimeMillis()) });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}
}
