package kr.co.sysavan.ssiap.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The purchase database's base: its expiry for permanent items and the date format of ids.
 */
public abstract class DBBase extends SQLiteOpenHelper {
	/** 9999-12-31, the expiry of a permanent item. */
	public static final Date MAX_DATE = new Date(253402214400000L);

	public static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	public DBBase(Context context, String name, int version) {
		super(context, name, null, version);
	}
}
