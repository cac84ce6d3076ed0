// Stand-in for the image-loader library's core class name ImageLoader2 (only its log tag is used).
package com.lib.imageloader.core;

public final class ImageLoader2 {
    public static final String TAG = "ImageLoader";

    private ImageLoader2() {
    }
}
