package com.lanvovel.idcard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The card servers' settings beside the server IPs (rows 1 to 3) in usingservice.db:setipconfig:
 * row 6 the decode server's port (Bluetooth relay and NFC), row 7 the card-record check's address.
 */
public class CardServerSettings {
	public static final int DEFAULT_DECODE_PORT = 9018;

	/** Row 6, else the decode server's usual port. */
	public static int decodePort(Context context) {
		String port = row(context, 6);
		try {
			return port == null ? DEFAULT_DECODE_PORT : Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			return DEFAULT_DECODE_PORT;
		}
	}

	/** Row 7, else the record check on the decode server's host (https, port 20001). */
	public static String recordCheckUrl(Context context, String serverIp) {
		String url = row(context, 7);
		return url == null || url.trim().length() == 0 ? "https://" + serverIp + ":20001/" : url.trim();
	}

	private static String row(Context context, int id) {
		File db = context.getDatabasePath("usingservice.db");
		if (!db.exists()) {
			return null;
		}
		SQLiteDatabase database = null;
		Cursor c = null;
		try {
			database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			c = database.rawQuery("select IP from setipconfig where ID=?", new String[]{String.valueOf(id)});
			return c.moveToFirst() ? c.getString(0) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}
}
