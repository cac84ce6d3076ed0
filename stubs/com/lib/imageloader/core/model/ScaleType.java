// Stand-in for the image-loader library's ScaleType: how a view fits a decoded image.
package com.lib.imageloader.core.model;

import android.widget.ImageView;

public enum ScaleType {
    /** The whole image fits inside the view. */
    FIT_INSIDE,
    /** The image covers the view; the rest is cropped. */
    CROP;

    public static ScaleType fromImageView(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            default:
                return CROP;
        }
    }
}
