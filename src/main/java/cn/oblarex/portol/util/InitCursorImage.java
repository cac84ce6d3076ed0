package cn.oblarex.portol.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Sets up the tab cursor: the image spans a third of the screen width and starts at the left.
 */
public class InitCursorImage {

	private final ImageView cursor;
	private final Activity activity;
	private final int drawableId;

	public InitCursorImage(ImageView cursor, Activity activity, int drawableId) {
		this.cursor = cursor;
		this.activity = activity;
		this.drawableId = drawableId;
	}

	public void initcursorimage() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int tabWidth = dm.widthPixels / 3;
		cursor.setImageResource(drawableId);
		cursor.getLayoutParams().width = tabWidth;
		cursor.setScaleType(ImageView.ScaleType.FIT_XY);
		cursor.setTranslationX(0);
		cursor.requestLayout();
	}
}
