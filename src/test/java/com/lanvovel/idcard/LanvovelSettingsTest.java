package com.lanvovel.idcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.oblarex.portol.R;

/** The reader settings screen and its three setting screens, and the TCP services against loopback peers. */
@RunWith(RobolectricTestRunner.class)
public class LanvovelSettingsTest {

	private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		Intent request = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(type, request).setup().get();
	}

	private static void back(Activity settings, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(settings).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Server address (forward mode), Wi-Fi reader address (empty: the default) and network: stored and shown. */
	@Test
	public void settingsAreStoredWhereTheReaderReadsThem() {
		IdcardActivity settings = Robolectric.buildActivity(IdcardActivity.class).setup().get();

		SetServerIPActivity server = open(settings, R.id.lanvovel_server, SetServerIPActivity.class);
		((EditText) server.findViewById(R.id.ip_device_server)).setText("127.0.0.1");
		server.findViewById(R.id.setips_forwardmode).performClick();
		assertTrue(!((CheckBox) server.findViewById(R.id.setips_directmode)).isChecked());
		server.findViewById(R.id.setipsinsure).performClick();
		assertEquals("1", shadowOf(server).getResultIntent().getStringExtra("RemoteMode"));
		back(settings, server);

		SetWifiTerminalIPActivity terminal = open(settings, R.id.lanvovel_terminal, SetWifiTerminalIPActivity.class);
		terminal.findViewById(R.id.set_dev_ipsinsure).performClick();
		back(settings, terminal);

		SetSSIDInfoActivity ssid = open(settings, R.id.lanvovel_ssid, SetSSIDInfoActivity.class);
		((EditText) ssid.findViewById(R.id.wifi_dev_ssid)).setText("reader-net");
		ssid.findViewById(R.id.CheckBox01).performClick();
		((EditText) ssid.findViewById(R.id.in_net1)).setText("10");
		((EditText) ssid.findViewById(R.id.in_net2)).setText("0");
		EditText third = (EditText) ssid.findViewById(R.id.in_net3);
		third.setText("1..2");
		assertEquals("1", third.getText().toString());
		third.setText("1.20");
		ssid.findViewById(R.id.setinsure).performClick();
		assertEquals("10.0.1.20", shadowOf(ssid).getResultIntent().getStringExtra("dev_innet"));
		back(settings, ssid);

		String shown = ((TextView) settings.findViewById(R.id.lanvovel_summary)).getText().toString();
		assertTrue(shown, shown.contains("127.0.0.1 (转发)") && shown.contains("192.168.40.1") && shown.contains("reader-net")
				&& shown.contains("10.0.1.20"));
		SQLiteDatabase db = settings.openOrCreateDatabase("usingservice.db", 0, null);
		Cursor c = db.rawQuery("select IP from setipconfig where ID=1", null);
		assertTrue(c.moveToFirst());
		assertEquals("127.0.0.1", c.getString(0));
		c.close();
		db.close();
	}

	/** The internal address typed key by key: a dot moves on from the first two fields, the third takes two parts. */
	@Test
	public void internalAddressIsTypedKeyByKey() {
		IdcardActivity settings = Robolectric.buildActivity(IdcardActivity.class).setup().get();
		SetSSIDInfoActivity ssid = open(settings, R.id.lanvovel_ssid, SetSSIDInfoActivity.class);
		ssid.findViewById(R.id.CheckBox01).performClick();
		EditText first = (EditText) ssid.findViewById(R.id.in_net1);
		EditText second = (EditText) ssid.findViewById(R.id.in_net2);
		EditText third = (EditText) ssid.findViewById(R.id.in_net3);
		for (String[] address : new String[][] { { "10.", "0.", "0.5" }, { "192.", "168.", "1.20" } }) {
			first.setText("");
			second.setText("");
			third.setText("");
			type(first, address[0]);
			assertTrue(second.isFocused());
			type(second, address[1]);
			assertTrue(third.isFocused());
			type(third, address[2]);
			assertEquals(address[0] + address[1] + address[2], first.getText() + "." + second.getText() + "." + third.getText());
		}
		ssid.findViewById(R.id.setinsure).performClick();
		assertEquals("192.168.1.20", shadowOf(ssid).getResultIntent().getStringExtra("dev_innet"));
	}

	private static void type(EditText field, String keys) {
		for (char key : keys.toCharArray()) {
			field.getText().append(key);
		}
	}

	/** ServerDataService on :8018: a name frame reaches the handler as 6 with the name, a bad frame as 7; stop frees the port. */
	@Test
	public void localServerReportsNameOrFailure() throws Exception {
		final List<Integer> seen = Collections.synchronizedList(new ArrayList<Integer>());
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				seen.add(msg.what);
			}
		};
		ServerDataService service = new ServerDataService(RuntimeEnvironment.getApplication(), handler);
		IdcardActivity.recvfilename = null;
		send8018(1, "rec0042");
		await(seen, 6);
		assertEquals("rec0042", IdcardActivity.recvfilename.replace("\0", "").trim());
		send8018(9, "x");
		await(seen, 7);
		// stop frees the port
		service.stop();
		new java.net.ServerSocket(8018).close();
	}

	private static void send8018(int type, String name) throws Exception {
		Socket s = null;
		for (int i = 0; i < 100 && s == null; i++) {
			try {
				s = new Socket(InetAddress.getLoopbackAddress(), 8018);
			} catch (java.net.ConnectException e) {
				Thread.sleep(20);
			}
		}
		byte[] frame = new byte[65];
		frame[0] = (byte) type;
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(n, 0, frame, 1, n.length);
		OutputStream out = s.getOutputStream();
		out.write(frame);
		out.flush();
		Thread.sleep(100);
		s.close();
	}

	private static void await(List<Integer> seen, int what) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!seen.contains(what) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue("handler got " + seen, seen.contains(what));
	}

	/** A relay task in the pool forwards a short frame and a 0x13 frame with a 16-bit length whole. */
	@Test
	public void relayTaskForwardsFramesToTheServerLink() throws Exception {
		ServerSocket upstream = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ServerSocket local = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ReadCardTcpDataService link = new ReadCardTcpDataService(RuntimeEnvironment.getApplication());
		assertEquals(1, link.connect("127.0.0.1", upstream.getLocalPort()));
		Socket up = upstream.accept();
		Socket client = new Socket(InetAddress.getLoopbackAddress(), local.getLocalPort());
		Socket accepted = local.accept();
		MiddleTcpSocketToServerAnalyze task = new MiddleTcpSocketToServerAnalyze(accepted, link, RuntimeEnvironment.getApplication());
		TcpThreadPool.getInstance().addTask(task);

		byte[] shortFrame = { 0x01, 0x00, 0x00, 0x03, 'a', 'b', 'c' };
		byte[] longFrame = new byte[4 + 300];
		longFrame[0] = 0x13;
		longFrame[2] = 0x01;
		longFrame[3] = 0x2C;
		for (int i = 4; i < longFrame.length; i++) {
			longFrame[i] = (byte) i;
		}
		OutputStream out = client.getOutputStream();
		out.write(shortFrame);
		out.write(longFrame, 0, 100);
		out.flush();
		Thread.sleep(50);
		out.write(longFrame, 100, longFrame.length - 100);
		out.flush();

		up.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(up.getInputStream());
		byte[] got = new byte[shortFrame.length + longFrame.length];
		in.readFully(got);
		byte[] want = new byte[got.length];
		System.arraycopy(shortFrame, 0, want, 0, shortFrame.length);
		System.arraycopy(longFrame, 0, want, shortFrame.length, longFrame.length);
		assertArrayEquals(want, got);
		task.SetQuit();
		client.close();
		up.close();
		upstream.close();
		local.close();
	}
}
