package com.lanvovel.idcard;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The decode server on loopback, as OTGReadCardAPI speaks to it: on a read request (0x02, read
 * type, ticket) it drives the reader through 0x00 frames (find, select, read of the SAM module),
 * collects the reader's answers (0x00, count, bytes), keeps the card under a new record name and
 * sends 0x01 and the name; on 0x03 and a name it answers 0x80 0x02, the length, the text block and
 * the photo bytes.
 */
public class DecodeServerPeer extends Thread {
	private static final byte[][] COMMANDS = { { 0x20, 0x01 }, { 0x20, 0x02 }, { 0x30, 0x01 } };
	public final ServerSocket server;
	private final Map<String, byte[]> records = new HashMap<String, byte[]>();
	public volatile String lastTicket;
	public volatile int lastType;

	public DecodeServerPeer() throws IOException {
		server = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int port() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(5000);
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] req = new byte[65];
				in.readFully(req);
				if (req[0] == 0x02) {
					lastType = req[1];
					lastTicket = new String(req, 2, 63, StandardCharsets.UTF_8).replace("\0", "");
					read(in, s.getOutputStream());
				} else if (req[0] == 0x03) {
					String name = new String(req, 1, 30, StandardCharsets.UTF_8).replace("\0", "").trim();
					byte[] card = records.get(name);
					OutputStream out = s.getOutputStream();
					if (card == null) {
						out.write(new byte[] { (byte) 0x80, 0x03 });
					} else {
						out.write(new byte[] { (byte) 0x80, 0x02, (byte) (card.length >> 8), (byte) card.length });
						out.write(card);
					}
					out.flush();
				}
			} catch (IOException e) {
				// next connection
			}
		}
	}

	private void read(DataInputStream in, OutputStream out) throws IOException {
		byte[] reply = null;
		for (byte[] c : COMMANDS) {
			byte[] frame = new byte[65];
			byte[] cmd = cn.com.selnorio.idcr.SamCardReaderPeer.frame(cn.com.selnorio.idcr.SamCardReaderPeer.A, c);
			System.arraycopy(cmd, 0, frame, 1, cmd.length);
			out.write(frame);
			out.flush();
			reply = answer(in);
			if (reply == null || (reply[9] & 0xFF) != (c[0] == 0x20 && c[1] == 0x01 ? 0x9F : 0x90)) {
				out.write(new byte[65]);
				byte[] fail = new byte[65];
				fail[0] = 0x05;
				out.write(fail);
				out.flush();
				return;
			}
		}
		String name = String.format("rec%04d", records.size() + 1);
		records.put(name, Arrays.copyOfRange(reply, 14, 14 + 256 + 1024));
		byte[] done = new byte[65];
		done[0] = 0x01;
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(n, 0, done, 1, n.length);
		out.write(done);
		out.flush();
	}

	/** One SAM reply frame put together from the reader's relayed bytes. */
	private static byte[] answer(DataInputStream in) throws IOException {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] f = new byte[65];
		while (true) {
			in.readFully(f);
			got.write(f, 2, f[1] & 0xFF);
			byte[] b = got.toByteArray();
			if (b.length >= 7) {
				int len = ((b[5] & 0xFF) << 8) | (b[6] & 0xFF);
				if (b.length >= 7 + len) {
					return b;
				}
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}
}
