package cn.com.selnorio.idcr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A SAM ID-card reader on the far side of a stream pair: it answers A frames (AA AA AA 96 69,
 * length, command, XOR) as the module does: find 20 01 (9F for a newly placed card, else 80),
 * select 20 02, read 30 01 (text block and 1024 photo bytes), SAM id 12 FF. Subclasses add commands.
 */
public class SamCardReaderPeer extends Thread {
	public static final byte[] A = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69 };
	private final InputStream fromHost;
	private final OutputStream toHost;
	private InputStream hostEnd;
	private volatile byte[] card;
	private volatile boolean fresh;
	public volatile int commands;

	public SamCardReaderPeer(InputStream fromHost, OutputStream toHost) {
		this.fromHost = fromHost;
		this.toHost = toHost;
		setDaemon(true);
	}

	/** Puts a card (text block + photo bytes) on the reader; null takes it away. */
	public void place(byte[] card) {
		this.card = card;
		fresh = card != null;
	}

	/** A card: the 256-byte UCS-2LE text block, space padded, then 1024 photo bytes made from the id. */
	public static byte[] card(String name, String sex, String nation, String birth, String address, String id,
			String authority, String from, String to) {
		byte[] c = new byte[256 + 1024];
		Arrays.fill(c, 0, 256, (byte) 0);
		for (int i = 0; i < 256; i += 2) {
			c[i] = ' ';
		}
		put(c, 0, 30, name);
		put(c, 30, 2, sex);
		put(c, 32, 4, nation);
		put(c, 36, 16, birth);
		put(c, 52, 70, address);
		put(c, 122, 36, id);
		put(c, 158, 30, authority);
		put(c, 188, 16, from);
		put(c, 204, 16, to);
		for (int i = 0; i < 1024; i++) {
			c[256 + i] = (byte) (id.charAt(i % id.length()) * (i + 1));
		}
		return c;
	}

	private static void put(byte[] c, int off, int len, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
		System.arraycopy(b, 0, c, off, Math.min(b.length, len));
	}

	/** The frame of a reply body: header, length (body + XOR), body, XOR. */
	public static byte[] frame(byte[] header, byte[] body) {
		byte[] f = new byte[header.length + 2 + body.length + 1];
		System.arraycopy(header, 0, f, 0, header.length);
		f[header.length] = (byte) ((body.length + 1) >> 8);
		f[header.length + 1] = (byte) (body.length + 1);
		System.arraycopy(body, 0, f, header.length + 2, body.length);
		byte x = 0;
		for (int i = header.length; i < f.length - 1; i++) {
			x ^= f[i];
		}
		f[f.length - 1] = x;
		return f;
	}

	public static byte[] status(int sw3, byte[] data) {
		byte[] b = new byte[3 + data.length];
		b[2] = (byte) sw3;
		System.arraycopy(data, 0, b, 3, data.length);
		return b;
	}

	/** Fifth header byte of the frames a reader exchanges with a cloud SAM (answered by answerB). */
	public static final byte B = 0x5A;

	/** Reply body for a frame with the B header, or null for none. */
	protected byte[] answerB(byte[] cmd) {
		return null;
	}

	/** The card on the reader (text block and photo), or null. */
	protected byte[] card() {
		return card;
	}

	/** Reply body for a command, or null for none. */
	protected byte[] answer(byte[] cmd) {
		int c = ((cmd[0] & 0xFF) << 8) | (cmd[1] & 0xFF);
		byte[] k = card;
		switch (c) {
		case 0x2001:
			return fresh && k != null ? status(0x9F, new byte[4]) : status(0x80, new byte[4]);
		case 0x2002:
			return k != null ? status(0x90, new byte[8]) : status(0x81, new byte[0]);
		case 0x3001:
			if (k == null) {
				return status(0x41, new byte[0]);
			}
			fresh = false;
			byte[] body = new byte[7 + k.length];
			body[2] = (byte) 0x90;
			body[3] = 0x01;
			body[5] = 0x04;
			System.arraycopy(k, 0, body, 7, k.length);
			return body;
		case 0x12FF:
			return status(0x90, new byte[] { 5, 0, 1, 0, 0x15, (byte) 0xCD, 0x5B, 0x07, 0x01, 0, 0, 0, 0x02, 0, 0, 0 });
		default:
			return null;
		}
	}

	/**
	 * The host's end of toHost, when it is a pipe: each piece waits till the host has taken the
	 * last one, as a serial link paces them (a full pipe stalls its writer for a second).
	 */
	public SamCardReaderPeer pace(InputStream hostEnd) {
		this.hostEnd = hostEnd;
		return this;
	}

	private void send(byte[] f) throws IOException {
		for (int off = 0; off < f.length; off += 256) {
			long end = System.currentTimeMillis() + 5000;
			while (hostEnd != null && hostEnd.available() > 0 && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			toHost.write(f, off, Math.min(256, f.length - off));
			toHost.flush();
		}
	}

	/**
	 * The next byte from the host, looked for every millisecond: a pipe wakes a blocked reader
	 * only on flush, and a Bluetooth socket's writer does not flush.
	 */
	private int next() throws IOException {
		while (fromHost.available() == 0) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				return -1;
			}
		}
		return fromHost.read();
	}

	@Override
	public void run() {
		try {
			while (true) {
				int matched = 0;
				byte[] header = A.clone();
				while (matched < A.length) {
					int b = next();
					if (b < 0) {
						return;
					}
					if (matched == 4 && (byte) b == B) {
						header[4] = B;
						matched++;
						continue;
					}
					matched = (byte) b == A[matched] ? matched + 1 : ((byte) b == A[0] ? 1 : 0);
				}
				int len = (next() << 8) | next();
				byte[] rest = new byte[len];
				int n = 0;
				while (n < len) {
					int r = next();
					if (r >= 0) {
						rest[n] = (byte) r;
						r = 1;
					}
					if (r < 0) {
						return;
					}
					n += r;
				}
				commands++;
				byte[] cmd = Arrays.copyOf(rest, len - 1);
				byte[] reply = header[4] == B ? answerB(cmd) : answer(cmd);
				if (reply != null) {
					send(frame(header, reply));
				}
			}
		} catch (IOException e) {
			// host side closed
		}
	}
}
