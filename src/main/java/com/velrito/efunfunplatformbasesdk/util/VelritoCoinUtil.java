/*
 * Keeps pending purchase records in a local SQLite table, one row per order id, and every call
 * opens the database, does its work and closes it again. The public methods are synchronized on
 * the class, so a save, read or remove never overlaps another one from this class.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrito.efunfunplatformbasesdk.dto.VelritoCoinStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored records of Google Play purchases that the server has not credited yet, one per
 * order id.
 */
public class VelritoCoinUtil {

	private static final String TABLE = "coin_status";
	/**
	 * order_id is UNIQUE, which lets save replace an order's row instead of adding a second one.
	 */
	private static final String TABLE_SQL = "CREATE TABLE " + TABLE + " (" + VelritoSQLiteHelper.ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, order_id TEXT UNIQUE, status_data TEXT)";

	private static SQLiteDatabase open(Context context) {
		return new VelritoSQLiteHelper(context, 1, "velrito_coin.db", TABLE, TABLE_SQL).getWritableDatabase();
	}

	public static synchronized void save(Context context, String orderId, String statusData) {
		SQLiteDatabase db = open(context);
		ContentValues values = new ContentValues();
		values.put("order_id", orderId);
		values.put("status_data", statusData);
		// With CONFLICT_REPLACE a second save of an order deletes the old row and inserts a new
		// one with a new id, so saving A, then B, then A again lists B before A.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public static synchronized List<VelritoCoinStatus> get(Context context) {
		return query(context, null, null);
	}

	public static synchronized VelritoCoinStatus get(Context context, String orderId) {
		List<VelritoCoinStatus> found = query(context, "order_id = ?", new String[] { orderId });
		// Null when no row has the order id.
		return found.isEmpty() ? null : found.get(0);
	}

	public static synchronized void remove(Context context, String orderId) {
		SQLiteDatabase db = open(context);
		db.delete(TABLE, "order_id = ?", new String[] { orderId });
		db.close();
	}

	private static List<VelritoCoinStatus> query(Context context, String where, String[] args) {
		List<VelritoCoinStatus> list = new ArrayList<VelritoCoinStatus>();
		SQLiteDatabase db = open(context);
		Cursor cursor = db.query(TABLE, new String[] { "order_id", "status_data" }, where, args,
				null, null, VelritoSQLiteHelper.ID);
		while (cursor.moveToNext()) {
			list.add(new VelritoCoinStatus(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		db.close();
		return list;
	}
}
