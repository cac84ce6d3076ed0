// Stand-in for the image compressor library's helper (compressor.ImageUtil): sample-decodes an
// image, scales it to fit the bounds, turns it upright by its EXIF orientation and writes it out.
package compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ImageUtil {

	/** Writes the scaled image to destDir under the source's name; null when that fails. */
	static File compressImage(Context context, Uri uri, float maxWidth, float maxHeight,
			Bitmap.CompressFormat format, Bitmap.Config config, int quality, String destDir) {
		Bitmap bitmap = getScaledBitmap(context, uri, maxWidth, maxHeight, config);
		if (bitmap == null) {
			return null;
		}
		File dir = new File(destDir);
		dir.mkdirs();
		File file = new File(dir, new File(uri.getPath()).getName());
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(out);
		}
	}

	/** The image scaled to fit maxWidth x maxHeight (never enlarged), upright; null if unreadable. */
	static Bitmap getScaledBitmap(Context context, Uri uri, float maxWidth, float maxHeight, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(context, uri, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}
		float ratio = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
		int targetWidth = Math.max(1, Math.round(width * ratio));
		int targetHeight = Math.max(1, Math.round(height * ratio));
		int sample = 1;
		while (width / (sample * 2) >= targetWidth && height / (sample * 2) >= targetHeight) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		Bitmap decoded = decode(context, uri, options);
		if (decoded == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale((float) targetWidth / decoded.getWidth(), (float) targetHeight / decoded.getHeight());
		matrix.postRotate(rotation(context, uri));
		return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return in == null ? null : BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	private static int rotation(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return 0;
			}
			switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		} finally {
			close(in);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
