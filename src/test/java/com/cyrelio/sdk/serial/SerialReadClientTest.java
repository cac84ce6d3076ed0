package com.cyrelio.sdk.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.utils.AESSecurity;
import com.cyrelio.sdk.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.com.selnorio.idcr.SamCardReaderPeer;

/**
 * The serial reader kit as a caller uses it (README example), on a host pty whose other end is a
 * SAM reader peer; the cloud read against a loopback WebSocket SAM server.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialReadClientTest {
	static final byte[] ZHANG = SamCardReaderPeer.card("张三", "1", "01", "19800101", "北京市东城区景山前街4号",
			"110101198001010016", "北京市公安局东城分局", "20150101", "20350101");
	static final byte[] LI = SamCardReaderPeer.card("李四", "2", "03", "19920315", "上海市黄浦区中山东一路1号",
			"310101199203150027", "上海市公安局黄浦分局", "20200315", "长期");
	private Process pty;
	private CloudSam cloud;

	/** The module on the serial line: card reads in one command, fingerprint power, and chunks of the raw card for the cloud. */
	static class SerialModule extends SamCardReaderPeer {
		volatile int finger = -1;
		/** The firmware version the module reports; the last update packet makes it V1.24. */
		volatile String version = "V1.23";
		/** Update packets taken, as total/index, and the firmware they carried. */
		final List<String> packets = new java.util.concurrent.CopyOnWriteArrayList<>();
		final ByteArrayOutputStream firmware = new ByteArrayOutputStream();

		SerialModule(InputStream in, java.io.OutputStream out) {
			super(in, out);
		}

		@Override
		protected byte[] answer(byte[] cmd) {
			if (cmd[0] == 0x20 && cmd[1] == 0x01) {
				byte[] k = card();
				if (k == null) {
					return status(0x80, new byte[0]);
				}
				byte[] body = new byte[7 + k.length];
				body[2] = (byte) 0x90;
				System.arraycopy(k, 0, body, 7, k.length);
				return body;
			}
			if (cmd[0] == 0x11 && cmd[1] == (byte) 0xFE) {
				return status(0x90, version.getBytes());
			}
			if (cmd[0] == 0x40 && cmd[1] == 0x01) {
				// update packet: total, index, data, then the sum of total, index and data
				int sum = 0;
				for (int i = 2; i < cmd.length - 1; i++) {
					sum += cmd[i];
				}
				boolean ok = (byte) (sum % 256) == cmd[cmd.length - 1];
				if (ok) {
					packets.add((cmd[2] & 0xFF) + "/" + (cmd[3] & 0xFF));
					firmware.write(cmd, 4, cmd.length - 5);
					if (cmd[2] == cmd[3]) {
						version = "V1.24";
					}
				}
				return new byte[] { 0x40, 0x01, (byte) (ok ? 0x90 : 0x41) };
			}
			if (cmd[0] == 0x0A && cmd[1] == 0x03) {
				finger = cmd[2];
				return new byte[] { 0x0A, 0x03, (byte) 0x90 };
			}
			return super.answer(cmd);
		}

		@Override
		protected byte[] answerB(byte[] cmd) {
			byte[] k = card();
			if (cmd[0] != 0x30 || cmd[1] != 0x02 || k == null) {
				return status(0x41, new byte[0]);
			}
			int i = cmd[2] & 0xFF;
			return status(0x90, Arrays.copyOfRange(k, i * 80, i * 80 + 80));
		}
	}

	/** The cloud SAM: checks the account, then gets the card from the reader in 16 chunks and answers the result. */
	static class CloudSam extends WebSocketServer {
		static final String KEY = "k3y-0f-th3-cl0ud";
		final ByteArrayOutputStream card = new ByteArrayOutputStream();
		volatile String samvID;

		CloudSam() {
			super(new InetSocketAddress("127.0.0.1", 0));
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			try {
				if (message.startsWith("{")) {
					JSONObject o = new JSONObject(message);
					boolean ok = "op1".equals(o.optString("userName")) && "pw1".equals(o.optString("pwd"));
					samvID = o.optString("samvID");
					conn.send(new JSONObject().put("cmd", "login").put("resultCode", ok ? 0 : 42).put("type", 6891)
							.put("data", KEY).toString());
					if (ok) {
						card.reset();
						ask(conn, 0);
					}
					return;
				}
				JSONObject o = new JSONObject(AESSecurity.decrypt(message, KEY));
				byte[] frame = ByteUtils.parseData(o.getString("data"));
				if ((frame[9] & 0xFF) != 0x90) {
					conn.send(AESSecurity.encrypt(new JSONObject().put("cmd", "result").put("resultCode", 41).toString(), KEY));
					return;
				}
				card.write(frame, 10, frame.length - 11);
				if (card.size() < 1280) {
					ask(conn, card.size() / 80);
				} else {
					byte[] body = new byte[7 + 1280 + 1];
					body[2] = (byte) 0x90;
					System.arraycopy(card.toByteArray(), 0, body, 7, 1280);
					conn.send(AESSecurity.encrypt(new JSONObject().put("cmd", "result").put("resultCode", 0)
							.put("data", ByteUtils.formatData(body)).toString(), KEY));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		private void ask(WebSocket conn, int chunk) throws Exception {
			byte[] f = SamCardReaderPeer.frame(new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, SamCardReaderPeer.B },
					new byte[] { 0x30, 0x02, (byte) chunk });
			conn.send(AESSecurity.encrypt(new JSONObject().put("cmd", "data").put("data", ByteUtils.formatData(f)).toString(), KEY));
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
		}

		@Override
		public void onStart() {
		}
	}

	/** A host pty (util-linux script holds it, raw, no echo); returns the module on its master side. */
	private SerialModule openPty(String[] slave) throws Exception {
		pty = new ProcessBuilder("script", "-qfec", "stty raw -echo; tty; exec sleep 120", "/dev/null").start();
		InputStream out = pty.getInputStream();
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = out.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		slave[0] = line.toString().trim();
		SerialModule module = new SerialModule(out, pty.getOutputStream());
		module.start();
		return module;
	}

	@After
	public void close() throws Exception {
		SerialReadClient.getInstance().closeSerialPort();
		if (pty != null) {
			pty.destroy();
		}
		if (cloud != null) {
			cloud.stop(1000);
		}
	}

	/** Two cards read over the serial line, then an empty reader (0x80), the fingerprint module, and a cloud read. */
	@Test
	public void readsCardsOverTheSerialLine() throws Exception {
		String[] slave = new String[1];
		SerialModule module = openPty(slave);
		assertTrue(slave[0], slave[0].startsWith("/dev/"));
		cloud = new CloudSam();
		cloud.setReuseAddr(true);
		cloud.start();
		for (int i = 0; i < 100 && cloud.getPort() == 0; i++) {
			Thread.sleep(20);
		}

		SerialReadClient client = SerialReadClient.getInstance();
		assertEquals(0, client.init(RuntimeEnvironment.getApplication(), "/tmp", 1, "ws://127.0.0.1:" + cloud.getPort() + "/", "110000"));
		assertEquals(0, client.openSerialPort(slave[0], 115200));

		module.place(ZHANG);
		IDCardItem first = client.readCardWithoutNet();
		assertEquals(0, first.retCode);
		assertEquals("张三", first.partyName);
		assertEquals("男", first.gender);
		assertEquals("110101198001010016", first.certNumber);
		assertArrayEquals(Arrays.copyOfRange(ZHANG, 256, 1280), first.photo);

		module.place(LI);
		IDCardItem second = client.readCardWithoutNet();
		assertEquals("李四", second.partyName);
		assertEquals("长期", second.expDate);

		module.place(null);
		assertEquals(0x80, client.readCardWithoutNet().retCode);

		assertEquals(0, client.fingerModuleOper(1));
		assertEquals(1, module.finger);
		assertEquals(240, client.fingerModuleOper(7));

		module.place(LI);
		client.setAccount("op1", "pw1");
		IDCardItem net = client.readCertWithNet();
		assertEquals(0, net.retCode);
		assertEquals("李四", net.partyName);
		assertEquals("310101199203150027", net.certNumber);
		assertEquals("05000100", cloud.samvID.substring(0, 8));

		client.setAccount("op1", "wrong");
		assertEquals(42, client.readCertWithNet().retCode);
	}

	/** Frames the kit builds and the FIFO its parsers read from. */
	@Test
	public void buildsAndBuffersFrames() {
		byte[] frame = SamCardReaderPeer.frame(SamCardReaderPeer.A, new byte[] { 0x20, 0x01 });
		assertEquals("AAAAAA96690003200122", ByteUtils.formatData(frame));
		assertEquals("AAAAAA96690003200122", ByteUtils.formatData(new Probe().commandA(new byte[] { 0x20, 0x01 })));
		assertEquals("AAAAAA9669000412FF00E9", ByteUtils.formatData(new Probe().commandA(new byte[] { 0x12, (byte) 0xFF, 0x00 })));

		DataTransfer fifo = new DataTransfer(4);
		fifo.AddData(new byte[] { 1, 2, 3 }, 3);
		fifo.AddData(new byte[] { 4, 5, 6, 7 }, 3);
		byte[] two = new byte[2];
		assertEquals(2, fifo.ReadMultiData(two, 2));
		assertArrayEquals(new byte[] { 1, 2 }, two);
		assertEquals(4, fifo.GetDataLen());
		byte[] rest = new byte[8];
		assertEquals(4, fifo.ReadMultiData(rest, 8));
		assertArrayEquals(new byte[] { 3, 4, 5, 6 }, Arrays.copyOf(rest, 4));
		fifo.AddData(new byte[] { 9 }, 1);
		fifo.ClearData();
		assertEquals(0, fifo.GetDataLen());

		byte[] body = new byte[7 + 1280 + 1];
		body[2] = (byte) 0x90;
		System.arraycopy(ZHANG, 0, body, 7, 1280);
		IDCardItem item = new IDCardItem(body);
		assertEquals("汉", item.nation);
		assertEquals("20350101", item.expDate);
		body[2] = (byte) 0x41;
		assertEquals(0x41, new IDCardItem(body).retCode);
		assertEquals(0x80, new IDCardItem((byte) 0x80).retCode);
	}

	/** Reaches the protected frame builder of the kit's base. */
	static class Probe extends com.cyrelio.sdk.otg.OtgReadClient {
		byte[] commandA(byte[] c) {
			return getCommandA(c);
		}
	}

	/**
	 * checkUpdate: the module's version (V1.23) goes to the firmware source as ver=123, the newer
	 * firmware comes back and goes to the module in 1024-byte packets; once the module has it, the
	 * source answers 204 and the caller hears "已是最新版本".
	 */
	@Test
	public void updatesFirmwareFromTheSource() throws Exception {
		String[] slave = new String[1];
		SerialModule module = openPty(slave);
		byte[] image = new byte[2500];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 7 + 3);
		}
		List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
		com.sun.net.httpserver.HttpServer source = com.sun.net.httpserver.HttpServer
				.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		source.createContext("/arm", exchange -> {
			String ver = exchange.getRequestURI().getQuery().replace("ver=", "");
			asked.add(ver);
			if (Integer.parseInt(ver) < 124) {
				exchange.sendResponseHeaders(200, image.length);
				exchange.getResponseBody().write(image);
			} else {
				exchange.sendResponseHeaders(204, -1);
			}
			exchange.close();
		});
		source.start();
		List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
		Handler caller = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				heard.add(msg.what + (msg.obj == null ? "" : " " + msg.obj));
			}
		};
		try {
			com.cyrelio.sdk.serial.update.UpdateArmHelper.setUpdateUrl("http://127.0.0.1:" + source.getAddress().getPort() + "/arm");
			SerialReadClient client = SerialReadClient.getInstance();
			assertEquals(0, client.init(RuntimeEnvironment.getApplication(), "/tmp", 0, "", "110000"));
			assertEquals(0, client.openSerialPort(slave[0], 115200));

			client.checkUpdate(RuntimeEnvironment.getApplication(), caller);
			await(heard, 1);
			assertEquals("[4099]", heard.toString());
			assertEquals("[123]", asked.toString());
			assertEquals("[3/1, 3/2, 3/3]", module.packets.toString());
			assertArrayEquals(image, module.firmware.toByteArray());

			asked.clear();
			heard.clear();
			module.packets.clear();
			client.checkUpdate(RuntimeEnvironment.getApplication(), caller);
			await(heard, 1);
			assertEquals("[124]", asked.toString());
			assertEquals("[4100 已是最新版本]", heard.toString());
			assertEquals("[]", module.packets.toString());
		} finally {
			com.cyrelio.sdk.serial.update.UpdateArmHelper.setUpdateUrl(null);
			source.stop(0);
		}
	}

	private static void await(List<String> heard, int n) throws InterruptedException {
		for (int i = 0; i < 1000 && heard.size() < n; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
