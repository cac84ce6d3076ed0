// Stand-in for the image loader's (obfuscated) singleton that shows remote images in ImageViews,
// backed by universal-image-loader's ImageLoader.
package com.c.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.c.a.b.a.b_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private d_2() {
    }

    public static d_2 a() {
        return INSTANCE;
    }

    /** Sets the configuration; later calls are ignored, as in the loader itself. */
    public void a(e_2 config) {
        ImageLoader.getInstance().init(config.configuration);
    }

    public void a(String url, ImageView imageView, c_2 options) {
        ImageLoader.getInstance().displayImage(url, imageView, options.options);
    }

    public void a(String url, ImageView imageView, c_2 options, final com.c.a.b.a.d_2 listener) {
        ImageLoader.getInstance().displayImage(url, imageView, options.options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.a(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.a(imageUri, view, new b_2(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.a(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.b(imageUri, view);
            }
        });
    }
}
