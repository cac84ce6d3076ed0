package cn.oblarex.portol.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

/**
 * Shows web images in list rows through {@link FileDownloader} (cached under /img on the SD card),
 * scaled down to a maximum width.
 */
public class ImageLoader {

	private final Context context;
	private final FileDownloader downloader = new FileDownloader();
	private int maxWidth = 0;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/** Widest bitmap shown, in pixels; 0 keeps the original size. */
	public void setBitMapMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/** Loads the image for the view; a recycled view only takes the image of its latest URL. */
	public void DisplayImage(final String url, final ImageView imageView) {
		imageView.setTag(url);
		if (url == null || url.length() == 0) {
			return;
		}
		try {
			downloader.loadDrawable(url, new FileDownloader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable drawable, String fileName, String imageUrl) {
					if (drawable != null && imageUrl.equals(imageView.getTag())) {
						imageView.setImageDrawable(scale(drawable));
					}
				}
			});
		} catch (RuntimeException e) {
			Log.e("ImageLoader", "cannot load " + url, e);
		}
	}

	private Drawable scale(Drawable drawable) {
		if (maxWidth <= 0 || !(drawable instanceof BitmapDrawable)) {
			return drawable;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null || bitmap.getWidth() <= maxWidth) {
			return drawable;
		}
		int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
		return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, maxWidth, height, true));
	}
}
