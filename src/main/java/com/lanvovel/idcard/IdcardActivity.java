package com.lanvovel.idcard;

import android.app.Activity;
import android.util.Log;

import java.io.OutputStream;

/** State shared by the card-server links and OTGReadCardAPI during a read. */
public class IdcardActivity extends Activity {
	/** Name of the decoded card record, as the server sent it. */
	public static volatile String recvfilename;
	/** Output to the Bluetooth reader while OTGReadCardAPI reads over it, else null. */
	public static volatile OutputStream bluetoothService;

	/** Logs the first n bytes of b in hex. */
	public static void printHexString(byte[] b, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n && i < b.length; i++) {
			sb.append(String.format("%02X ", b[i] & 0xFF));
		}
		Log.d("IdcardActivity", sb.toString().trim());
	}
}
