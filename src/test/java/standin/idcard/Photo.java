package standin.idcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.selnorio.idcr.DecodeWlt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** A card's photo as the reader drivers hand it on, decoded from its WLT bytes by the photo-decoder stand-in. */
final class Photo {
	static final int W = 102, H = 126;

	private Photo() {
	}

	/** The decoded 24-bit BMP file. */
	static byte[] bmp(byte[] wltBytes) {
		try {
			File wlt = File.createTempFile("card", ".wlt"), bmp = File.createTempFile("card", ".bmp");
			try (FileOutputStream out = new FileOutputStream(wlt)) {
				out.write(wltBytes);
			}
			if (new DecodeWlt().Wlt2Bmp(wlt.getPath(), bmp.getPath()) != 1) {
				throw new IllegalStateException("WLT decode failed");
			}
			byte[] b = Files.readAllBytes(bmp.toPath());
			wlt.delete();
			bmp.delete();
			return b;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 102x126 BGR pixels, rows bottom-up, no row padding. */
	static byte[] bottomUpBgr(byte[] wlt) {
		byte[] bmp = bmp(wlt);
		int stride = (W * 3 + 3) & ~3;
		byte[] px = new byte[W * H * 3];
		for (int y = 0; y < H; y++) {
			System.arraycopy(bmp, 54 + y * stride, px, y * W * 3, W * 3);
		}
		return px;
	}

	/** 102x126 RGB pixels, rows bottom-up. */
	static byte[] bottomUpRgb(byte[] wlt) {
		byte[] px = bottomUpBgr(wlt);
		for (int i = 0; i < px.length; i += 3) {
			byte b = px[i];
			px[i] = px[i + 2];
			px[i + 2] = b;
		}
		return px;
	}

	static byte[] jpeg(byte[] wlt, int quality) {
		byte[] bmp = bmp(wlt);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
