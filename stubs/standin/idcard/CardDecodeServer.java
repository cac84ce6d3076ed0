// Stand-in for the ID-card decode server that the type-2 (Bluetooth relay) and NFC readers work
// through, and its card-record check: a loopback server that does the SAM work over the relayed
// reader or card, keeps each decoded record, and answers the record check from them.
package standin.idcard;

import cn.com.selnorio.idcr.DecodeWlt;
import cn.oblarex.portol.crypto.RsaStringCrypto;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Connections start with their request:
 * <ul>
 * <li>0x02, read type, ticket (65 bytes): a Bluetooth read relayed as in OTGReadCardAPI. The server
 * sends 0x00 and a 64-byte chunk with each SAM command (find 20 01, select 20 02, read 30 01) and
 * gathers the reader's 0x00, count, bytes frames into the answer; it ends with 0x01 and the record
 * name (30 bytes). Read type 2 (NFC) sends 0x00, a length byte and a READ BINARY APDU (00 B0
 * offset E0) for the card instead, and gathers the card's 1280 bytes.</li>
 * <li>0x03, name (65 bytes): the record: 0x80, then 0x02, length (2 bytes), the 256-byte text block and
 * the photo (BMP); or 0x05 when the read failed, 0x03 when the name is unknown.</li>
 * <li>0x02, 00 01, 02 (NFCardReader's frames: type, 2-byte length, data): an NFC read; the server sends
 * 0x00 with READ BINARY commands (00 B0 offset E0) for the card's 1280 bytes and ends with 0x01 and
 * the text block and photo, or 0x05 and an error text.</li>
 * </ul>
 * The record check (HTTP POST, RSA as RsaStringCrypto) answers {"isHaveRecord"} for {"cardNumber"}:
 * whether this server decoded that card.
 */
public class CardDecodeServer {
	private static final byte[][] SAM = {{0x20, 0x01}, {0x20, 0x02}, {0x30, 0x01}};
	private final ServerSocket server;
	private final HttpServer http;
	private final Map<String, byte[]> records = new ConcurrentHashMap<>();
	private final Set<String> cardNumbers = ConcurrentHashMap.newKeySet();
	private final AtomicInteger sessions = new AtomicInteger();
	/** The read type and the caller's ticket of the last relayed read request. */
	public volatile int lastType;
	public volatile String lastTicket;

	public CardDecodeServer() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			byte[] body = readAll(exchange.getRequestBody());
			String reply;
			try {
				JSONObject q = new JSONObject(RsaStringCrypto.decrypt(new String(body, StandardCharsets.UTF_8)));
				reply = RsaStringCrypto.encrypt(new JSONObject().put("isHaveRecord", cardNumbers.contains(q.optString("cardNumber"))).toString());
			} catch (Exception e) {
				reply = "";
			}
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
	}

	public CardDecodeServer start() {
		http.start();
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread t = new Thread(() -> serve(s), "card-decode-session");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "card-decode-server");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	public String recordCheckUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** ID numbers of the cards decoded so far. */
	public Set<String> cardNumbers() {
		return cardNumbers;
	}

	public void stop() {
		http.stop(0);
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			socket.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			int type = in.readUnsignedByte(), second = in.readUnsignedByte();
			if (type == 0x02 && second == 0x00) {
				byte[] data = new byte[in.readUnsignedByte()];
				in.readFully(data);
				nfcRead(in, new DataOutputStream(out));
				return;
			}
			byte[] rest = new byte[63];
			in.readFully(rest);
			if (type == 0x03) {
				byte[] name = new byte[31];
				name[0] = (byte) second;
				System.arraycopy(rest, 0, name, 1, 30);
				sendRecord(out, records.get(new String(name, StandardCharsets.UTF_8).replace('\0', ' ').trim()));
			} else if (type == 0x02) {
				lastType = second;
				lastTicket = new String(rest, StandardCharsets.UTF_8).replace("\0", "");
				if (second == 2) {
					relayNfc(in, out);
				} else {
					relayRead(in, out);
				}
			}
		} catch (IOException e) {
			// the app closed the link
		}
	}

	/** SAM work through the app's relay; the record keeps the text block and WLT, or nothing when the read failed. */
	private void relayRead(DataInputStream in, OutputStream out) throws IOException {
		byte[] data = null;
		for (byte[] cmd : SAM) {
			byte[] frame = new byte[65];
			byte[] sam = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, cmd[0], cmd[1], (byte) (0x03 ^ cmd[0] ^ cmd[1])};
			System.arraycopy(sam, 0, frame, 1, sam.length);
			out.write(frame);
			out.flush();
			byte[] answer = samAnswer(in);
			int status = answer[9] & 0xFF;
			if (status != (cmd[0] == 0x20 && cmd[1] == 0x01 ? 0x9F : 0x90)) {
				break;
			}
			if (cmd[0] == 0x30) {
				data = new byte[1280];
				System.arraycopy(answer, 14, data, 0, 1280);
			}
		}
		endRelay(out, data == null ? new byte[0] : data);
	}

	/**
	 * An NFC read relayed through the app (read type 2): each 0x00 frame carries a length byte and a
	 * READ BINARY APDU for the card; the card's answer (data, 90 00) comes back in the reader frames.
	 */
	private void relayNfc(DataInputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int off = 0; off < 1280; off += 0xE0) {
			int len = Math.min(0xE0, 1280 - off);
			byte[] frame = new byte[65];
			byte[] apdu = {0x05, 0x00, (byte) 0xB0, (byte) (off >> 8), (byte) off, (byte) len};
			System.arraycopy(apdu, 0, frame, 1, apdu.length);
			out.write(frame);
			out.flush();
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			while (got.size() < len + 2) {
				in.readFully(frame);
				got.write(frame, 2, Math.min(frame[1] & 0xFF, 63));
			}
			byte[] r = got.toByteArray();
			if (r[len] != (byte) 0x90 || r[len + 1] != 0x00) {
				data = null;
				break;
			}
			data.write(r, 0, len);
		}
		endRelay(out, data == null ? new byte[0] : data.toByteArray());
	}

	/** Keeps the relayed read's record under a new name and sends 0x01 and the name. */
	private void endRelay(OutputStream out, byte[] data) throws IOException {
		String name = "R" + sessions.incrementAndGet();
		records.put(name, data);
		byte[] end = new byte[65];
		end[0] = 0x01;
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(n, 0, end, 1, n.length);
		out.write(end);
		out.flush();
	}

	/** Gathers one SAM answer (header, 2-byte length, body) from the reader's 0x00 frames; checks its XOR. */
	private static byte[] samAnswer(DataInputStream in) throws IOException {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] frame = new byte[65];
		while (true) {
			in.readFully(frame);
			got.write(frame, 2, Math.min(frame[1] & 0xFF, 63));
			byte[] b = got.toByteArray();
			if (b.length >= 7) {
				int len = ((b[5] & 0xFF) << 8) | (b[6] & 0xFF);
				if (b.length >= 7 + len) {
					byte x = 0;
					for (int i = 5; i < 7 + len; i++) {
						x ^= b[i];
					}
					if (x != 0 || len < 4) {
						throw new IOException("bad SAM answer");
					}
					return b;
				}
			}
		}
	}

	private void sendRecord(OutputStream out, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		o.writeByte(0x80);
		if (data == null) {
			o.writeByte(0x03);
		} else if (data.length == 0) {
			o.writeByte(0x05);
		} else {
			byte[] decoded = decode(data);
			o.writeByte(0x02);
			o.writeShort(decoded.length);
			o.write(decoded);
		}
		o.flush();
	}

	private void nfcRead(DataInputStream in, DataOutputStream out) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int off = 0; off < 1280; off += 0xE0) {
			send(out, 0x00, new byte[] {0x00, (byte) 0xB0, (byte) (off >> 8), (byte) off, (byte) Math.min(0xE0, 1280 - off)});
			int type = in.readUnsignedByte();
			byte[] r = new byte[in.readUnsignedShort()];
			in.readFully(r);
			if (type != 0x00 || r.length < 2 || r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0x00) {
				send(out, 0x05, "读卡失败，请重新放卡".getBytes(StandardCharsets.UTF_8));
				return;
			}
			data.write(r, 0, r.length - 2);
		}
		send(out, 0x01, decode(data.toByteArray()));
	}

	private static void send(DataOutputStream out, int type, byte[] data) throws IOException {
		out.writeByte(type);
		out.writeShort(data.length);
		out.write(data);
		out.flush();
	}

	/** The text block and the photo decoded from the WLT bytes; the card counts as decoded. */
	private byte[] decode(byte[] data) throws IOException {
		cardNumbers.add(new String(data, 122, 36, StandardCharsets.UTF_16LE).trim());
		File wlt = File.createTempFile("decode", ".wlt"), bmp = File.createTempFile("decode", ".bmp");
		try {
			try (FileOutputStream f = new FileOutputStream(wlt)) {
				f.write(data, 256, 1024);
			}
			if (new DecodeWlt().Wlt2Bmp(wlt.getPath(), bmp.getPath()) != 1) {
				throw new IOException("photo decode failed");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(data, 0, 256);
			out.write(Files.readAllBytes(bmp.toPath()));
			return out.toByteArray();
		} finally {
			wlt.delete();
			bmp.delete();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
