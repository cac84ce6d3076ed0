package com.lanvovel.idcard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;

/**
 * State shared by the card-server links and OTGReadCardAPI during a read, and the reader settings
 * screen that starts SetServerIPActivity, SetWifiTerminalIPActivity and SetSSIDInfoActivity. The
 * decode server's address goes to row 1 of usingservice.db:setipconfig (the first address the
 * read screen hands to OTGReadCardAPI); the rest is kept in the preferences "lanvovel".
 */
public class IdcardActivity extends Activity {
	/** Name of the decoded card record, as the server sent it. */
	public static volatile String recvfilename;
	/** Output to the Bluetooth reader while OTGReadCardAPI reads over it, else null. */
	public static volatile OutputStream bluetoothService;

	private static final int REQUEST_SERVER = 1;
	private static final int REQUEST_TERMINAL = 2;
	private static final int REQUEST_SSID = 3;
	private SharedPreferences prefs;

	/** Logs the first n bytes of b in hex. */
	public static void printHexString(byte[] b, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n && i < b.length; i++) {
			sb.append(String.format("%02X ", b[i] & 0xFF));
		}
		Log.d("IdcardActivity", sb.toString().trim());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lanvovel_settings);
		prefs = getSharedPreferences("lanvovel", MODE_PRIVATE);
		findViewById(R.id.lanvovel_server).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(IdcardActivity.this, SetServerIPActivity.class)
						.putExtra("Ip_Address", prefs.getString("Ip_Address", ""))
						.putExtra("RemoteMode", prefs.getString("RemoteMode", "0")), REQUEST_SERVER);
			}
		});
		findViewById(R.id.lanvovel_terminal).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(IdcardActivity.this, SetWifiTerminalIPActivity.class), REQUEST_TERMINAL);
			}
		});
		findViewById(R.id.lanvovel_ssid).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(IdcardActivity.this, SetSSIDInfoActivity.class)
						.putExtra("name", prefs.getString("name", ""))
						.putExtra("ssid", prefs.getString("ssid", ""))
						.putExtra("password", prefs.getString("password", ""))
						.putExtra("dev_innet", prefs.getString("dev_innet", "DHCP")), REQUEST_SSID);
			}
		});
		showSettings();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		SharedPreferences.Editor e = prefs.edit();
		for (String key : data.getExtras().keySet()) {
			e.putString(key, data.getStringExtra(key));
		}
		e.apply();
		if (requestCode == REQUEST_SERVER) {
			saveServerIp(data.getStringExtra("Ip_Address"));
		}
		showSettings();
	}

	/** Row 1 of setipconfig, the table the syrirex screens keep their server addresses in. */
	private void saveServerIp(String ip) {
		SQLiteDatabase db = openOrCreateDatabase("usingservice.db", MODE_PRIVATE, null);
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS [setipconfig] ([ID] INTEGER PRIMARY KEY,[IP] VARCHAR)");
			ContentValues row = new ContentValues();
			row.put("ID", 1);
			row.put("IP", ip);
			db.insertWithOnConflict("setipconfig", null, row, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
	}

	private void showSettings() {
		((TextView) findViewById(R.id.lanvovel_summary)).setText("解码服务器: " + prefs.getString("Ip_Address", "")
				+ ("1".equals(prefs.getString("RemoteMode", "0")) ? " (转发)" : " (直连)")
				+ "\nWiFi读卡器: " + prefs.getString("WifiTerminalEeip", "")
				+ "\nSSID: " + prefs.getString("ssid", "") + "  内网: " + prefs.getString("dev_innet", ""));
	}
}
