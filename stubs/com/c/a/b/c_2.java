// Stand-in for the image loader's (obfuscated) display options and their builder, backed by
// universal-image-loader's DisplayImageOptions.
package com.c.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Delay in ms before loading starts. */
        public a_2 d(int delayMillis) {
            builder.delayBeforeLoading(delayMillis);
            return this;
        }

        /** Image shown while loading. */
        public a_2 a(int resId) {
            builder.showImageOnLoading(resId);
            return this;
        }

        /** Image shown for an empty or null URI. */
        public a_2 b(int resId) {
            builder.showImageForEmptyUri(resId);
            return this;
        }

        /** Image shown when loading fails. */
        public a_2 c(int resId) {
            builder.showImageOnFail(resId);
            return this;
        }

        /** Clear the view before loading. */
        public a_2 a(boolean reset) {
            builder.resetViewBeforeLoading(reset);
            return this;
        }

        /** Keep loaded images in the memory cache. */
        public a_2 b(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        /** Keep downloaded images in the disk cache. */
        public a_2 c(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a_2 a(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
