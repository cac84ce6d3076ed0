// Stand-in for the image loader's (obfuscated package com.c.a) ImageAware: a view an image is shown in.
package com.c.a.b.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lib.imageloader.core.model.ScaleType;

public interface ImageAware {
    int getWidth();

    int getHeight();

    ScaleType getScaleType();

    View getWrappedView();

    boolean isCollected();

    int getViewHash();

    boolean setImageDrawable(Drawable drawable);

    boolean setImageBitmap(Bitmap bitmap);
}
