// Stand-in for the card maker's photo decoder (WLT to BMP, a native library): writes a valid 102x126 BMP whose pixels come from the WLT bytes.
package cn.com.selnorio.idcr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DecodeWlt {
	public static final int NO_FILE = -1;
	public static final int BAD_SIZE = -2;
	public static final int WRITE_FAILED = -3;

	private static final int W = 102, H = 126, WLT_LEN = 1024;

	/** 1 when bmp was written; NO_FILE, BAD_SIZE or WRITE_FAILED otherwise. */
	public int Wlt2Bmp(String wlt, String bmp) {
		File in = new File(wlt);
		if (!in.isFile()) {
			return NO_FILE;
		}
		if (in.length() != WLT_LEN) {
			return BAD_SIZE;
		}
		byte[] data = new byte[WLT_LEN];
		try (FileInputStream fis = new FileInputStream(in)) {
			int n = 0;
			while (n < WLT_LEN) {
				int r = fis.read(data, n, WLT_LEN - n);
				if (r < 0) {
					return BAD_SIZE;
				}
				n += r;
			}
		} catch (IOException e) {
			return NO_FILE;
		}
		int stride = (W * 3 + 3) & ~3;
		byte[] out = new byte[54 + stride * H];
		le(out, 0, 'B' | ('M' << 8), 2);
		le(out, 2, out.length, 4);
		le(out, 10, 54, 4);
		le(out, 14, 40, 4);
		le(out, 18, W, 4);
		le(out, 22, H, 4);
		le(out, 26, 1, 2);
		le(out, 28, 24, 2);
		le(out, 34, stride * H, 4);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int v = data[(y / 4 * W + x) % WLT_LEN] & 0xFF;
				int p = 54 + y * stride + x * 3;
				out[p] = (byte) v;
				out[p + 1] = (byte) (v ^ 0x55);
				out[p + 2] = (byte) (255 - v);
			}
		}
		try (FileOutputStream fos = new FileOutputStream(bmp)) {
			fos.write(out);
		} catch (IOException e) {
			return WRITE_FAILED;
		}
		return 1;
	}

	private static void le(byte[] b, int off, int v, int n) {
		for (int i = 0; i < n; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}
}
