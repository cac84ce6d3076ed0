/*
 * Bitmap helpers for scaling and compression. calculateInSampleSize, getSmallBitmap and
 * covertEquelBitmap use BitmapFactory's two passes: a bounds-only decode reads the size, an
 * inSampleSize is derived from it, then a real decode follows. convBitmap rescales a bitmap
 * already in memory through a Matrix. getSmallByte turns an image file into a reduced JPEG.
 * stringToBitmap writes Base64 text to a file.
 */
package com.nl.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

	/**
	 * @param opts
	 *            前提是opts.inJustDecodeBounds为true
	 * @param reqWidth
	 * @param reqHeight
	 * @return 缩放的比例
	 */
	public static int calculateInSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
		// Returns 1 when the image fits. Otherwise it returns the smaller of the rounded height
		// and width ratios. Example: 3000 wide by 4000 high against 480x800 gives a height ratio
		// of 5 and a width ratio of round(6.25)=6, so 5, decoding to 600x800.
		final int height = opts.outHeight;
		final int width = opts.outWidth;

		int inSimpleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSimpleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSimpleSize;

	}

	/**
	 * @param bitmap
	 *            read it from local
	 * @param neww
	 * @param newh
	 * @return change size
	 */
	public static Bitmap convBitmap(Bitmap bitmap, int neww, int newh) {
		// Scale factors are target over current size, and a zero neww leaves the width scale at 1.
		// Example: a 200x100 bitmap with neww 100 and newh 0 scales by 0.5 both ways, giving
		// 100x50.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float sw = 1;
		if (neww != 0) {
			sw = (float) (neww * 1.0 / w);
		}
		// without a target height, keep the width ratio
		float sh = sw;
		if (newh != 0) {
			sh = (float) (newh * 1.0 / h);
		}

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.setScale(sw, sh);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
		return newbm;
	}

	/**
	 * @param targetW
	 * @param targetH
	 * @return return equel px bitmap
	 */
	@SuppressWarnings("unchecked")
	public static <T> Bitmap covertEquelBitmap(T t, float targetW, float targetH) {

		// t may be a FileDescriptor, an InputStream or a path String; any other type decodes to
		// null.
		final BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inJustDecodeBounds = true;
		Object source = t;
		// The bounds pass consumes a stream, so it is first copied into memory, where it can be
		// rewound for the second pass.
		if (t instanceof InputStream) {
			try {
				source = toByteStream((InputStream) t);
			} catch (IOException e) {
				return null;
			}
		}
		getBitmap(source, opts);

		final int width = opts.outWidth;
		final int height = opts.outHeight;
		float inSampleSize = 1f;
		// The sample size comes from whichever targets are non-zero, and both ratios are averaged
		// when both are set. Example: 2000 wide by 1000 high, with both targets at 500, gives (2 +
		// 4) / 2 = 3. With both targets zero it stays 1.
		if (targetH == 0.0f) {
			if (targetW != 0.0f) {
				inSampleSize = (float) Math.round(width / targetW);
			}
		} else if (targetW == 0.0f) {
			inSampleSize = (float) Math.round(height / targetH);
		} else {
			inSampleSize = Math.round((height / targetH + width / targetW) / 2.0f);
		}
		opts.inSampleSize = (int) inSampleSize;
		opts.inJustDecodeBounds = false;
		// reset rewinds the in-memory copy to its start for the real decode.
		if (source instanceof ByteArrayInputStream) {
			((ByteArrayInputStream) source).reset();
		}
		return getBitmap(source, opts);
	}
	
	/**
	 * Picks the BitmapFactory call from the runtime type of t, and returns null for any other
	 * type.
	 */
	private static <T> Bitmap getBitmap(T t, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		if (t instanceof FileDescriptor) {
			bitmap = BitmapFactory.decodeFileDescriptor((FileDescriptor) t, null, opts);
		} else if (t instanceof InputStream) {
			bitmap = BitmapFactory.decodeStream(((InputStream) t), null, opts);
		} else if (t instanceof java.lang.String) {
			bitmap = BitmapFactory.decodeFile((String) t, opts);
		}
		return bitmap;
	}

	/**
	 * Reads to the end in 4 KB chunks and does not close in.
	 */
	private static ByteArrayInputStream toByteStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * @param pathName
	 * @return 压缩图片
	 */
	public static Bitmap getSmallBitmap(String pathName) {
		// Uses a bounds pass, then decodes with a sample size aimed at 480x800. BitmapFactory
		// returns null if the path cannot be decoded.
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, opts);

		opts.inSampleSize = calculateInSampleSize(opts, 480, 800);

		opts.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(pathName, opts);
	}

	/**
	 * @param pathName
	 * @return 压缩图片
	 */
	public static byte[] getSmallByte(String pathName) {
		// Encodes the reduced bitmap as JPEG at quality 40; it depends on getSmallBitmap returning
		// a bitmap for the path.
		Bitmap bitmap = getSmallBitmap(pathName);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] docB = baos.toByteArray();
		return docB;
	}
	
	/**
	 * @param string
	 * @param path
	 * @return bitmap to local
	 */
	public static boolean stringToBitmap(String string, String path) {
		// 将字符串转换成Bitmap类型
		try {
			// Decodes the Base64 text and writes the raw bytes to path, whatever format they hold.
			// Returns true once written, and false for null input or any exception.
			if (string == null) {
				return false;
			}
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			for (int i = 0; i < bitmapArray.length; ++i) {
				if (bitmapArray[i] < 0) {// 调整异常数据
					bitmapArray[i] += 256;
				}
			}
			OutputStream out;
			// The target file is created, or truncated if it exists.
			out = new FileOutputStream(path);
			out.write(bitmapArray);
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
