/*
 * Holds image settings, changed through Builder, and hands them with a source file to ImageUtil.
 * compress passes them with a destination under the app cache directory to compressImage and
 * returns its File, while compressToBitmap asks getScaledBitmap for a scaled Bitmap.
 */
package compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class Compressor {

	private float maxWidth = 612.0f;
	private float maxHeight = 816.0f;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private int quality = 80;
	private String destinationPath;
	private Context context;

	private Compressor(Context context) {
		this.context = context;
		// A Compressor folder inside the app cache directory.
		destinationPath = context.getCacheDir().getPath() + File.separator + "Compressor";
	}

	public File compress(File imageFile) {
		return ImageUtil.compressImage(context, Uri.fromFile(imageFile), maxWidth, maxHeight,
				compressFormat, bitmapConfig, quality, destinationPath);
	}

	public Bitmap compressToBitmap(File imageFile) {
		return ImageUtil.getScaledBitmap(context, Uri.fromFile(imageFile), maxWidth, maxHeight, bitmapConfig);
	}

	/**
	 * Edits the single Compressor made in its constructor, and build returns that same instance,
	 * so setters called after build still change it; format and bitmap config keep their defaults.
	 */
	public static class Builder {

		private Compressor compressor;

		public Builder(Context context) {
			compressor = new Compressor(context);
		}

		public Builder setMaxWidth(float maxWidth) {
			compressor.maxWidth = maxWidth;
			return this;
		}

		public Builder setMaxHeight(float maxHeight) {
			compressor.maxHeight = maxHeight;
			return this;
		}

		public Builder setQuality(int quality) {
			compressor.quality = quality;
			return this;
		}

		public Compressor build() {
			return compressor;
		}
	}
}
