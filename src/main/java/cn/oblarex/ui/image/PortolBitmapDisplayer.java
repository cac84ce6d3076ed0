package cn.oblarex.ui.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded image, fading it in over durationMillis when it came from a source whose flag
 * is set (network, disk cache, memory cache); without a bitmap the default image resId is shown.
 */
public class PortolBitmapDisplayer extends FadeInBitmapDisplayer {
    private final int defaultResId;

    public PortolBitmapDisplayer(int defaultResId, int durationMillis, boolean animateFromNetwork,
                                 boolean animateFromDisk, boolean animateFromMemory) {
        super(durationMillis, animateFromNetwork, animateFromDisk, animateFromMemory);
        this.defaultResId = defaultResId;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (bitmap == null) {
            imageAware.setImageDrawable(imageAware.getWrappedView().getResources().getDrawable(defaultResId));
            return;
        }
        super.display(bitmap, imageAware, loadedFrom);
    }
}
