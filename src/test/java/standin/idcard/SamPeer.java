package standin.idcard;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SAM module of a Bluetooth reader: reads command frames AA AA AA 96 69, length, C1 C2, XOR (bytes
 * between frames, e.g. the padding of relayed 64-byte chunks, are skipped) and answers them from the
 * card on the reader: find 20 01, select 20 02, read 30 01, SAM id 12 FF.
 */
final class SamPeer extends Thread {
	private static final byte[] HEAD = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
	/** A SAM module answers after some milliseconds, never at once. */
	private static final long LATENCY_MS = 150;
	private final Readers.Reader reader;
	private final InputStream in;
	private final OutputStream out;

	SamPeer(Readers.Reader reader, InputStream in, OutputStream out) {
		super("sam-peer-" + reader.mac);
		setDaemon(true);
		this.reader = reader;
		this.in = in;
		this.out = out;
	}

	@Override
	public void run() {
		try {
			while (true) {
				int matched = 0;
				while (matched < HEAD.length) {
					int b = in.read();
					if (b < 0) {
						return;
					}
					matched = (byte) b == HEAD[matched] ? matched + 1 : ((byte) b == HEAD[0] ? 1 : 0);
				}
				int len = (in.read() << 8) | in.read();
				byte[] body = new byte[len];
				for (int i = 0; i < len; i++) {
					body[i] = (byte) in.read();
				}
				reader.commands.add(String.format("%02X %02X", body[0], body[1]));
				Thread.sleep(LATENCY_MS);
				out.write(answer(reader.card, body[0] & 0xFF, body[1] & 0xFF));
				out.flush();
			}
		} catch (IOException | InterruptedException e) {
			// socket closed
		}
	}

	static byte[] answer(Card card, int c1, int c2) {
		if (c1 == 0x20 && c2 == 0x01) {
			return card == null ? frame(0x80, new byte[0]) : frame(0x9F, new byte[4]);
		}
		if (c1 == 0x20 && c2 == 0x02) {
			return card == null ? frame(0x81, new byte[0]) : frame(0x90, new byte[8]);
		}
		if (c1 == 0x30 && c2 == 0x01) {
			if (card == null) {
				return frame(0x41, new byte[0]);
			}
			byte[] data = new byte[4 + 256 + 1024];
			data[0] = 0x01;
			data[2] = 0x04;
			System.arraycopy(card.textBlock(), 0, data, 4, 256);
			System.arraycopy(card.wlt(), 0, data, 260, 1024);
			return frame(0x90, data);
		}
		if (c1 == 0x12 && c2 == 0xFF) {
			byte[] id = {5, 0, 1, 0, 0x15, (byte) 0xCD, 0x5B, 0x07, 0x01, 0, 0, 0, 0x02, 0, 0, 0};
			return frame(0x90, id);
		}
		return frame(0x21, new byte[0]);
	}

	/** AA AA AA 96 69, length (3 status bytes + data + XOR), 00 00 status, data, XOR of length..data. */
	static byte[] frame(int status, byte[] data) {
		int len = 3 + data.length + 1;
		byte[] f = new byte[7 + len];
		System.arraycopy(HEAD, 0, f, 0, 5);
		f[5] = (byte) (len >> 8);
		f[6] = (byte) len;
		f[9] = (byte) status;
		System.arraycopy(data, 0, f, 10, data.length);
		byte x = 0;
		for (int i = 5; i < f.length - 1; i++) {
			x ^= f[i];
		}
		f[f.length - 1] = x;
		return f;
	}
}
