package cn.oblarex.portol.util;

import android.widget.ImageView;

/**
 * Loads one web image into a view at its original size.
 */
public class LoadImage {

	public static void loadImage(String url, ImageView imageView) {
		new ImageLoader(imageView.getContext()).DisplayImage(url, imageView);
	}
}
