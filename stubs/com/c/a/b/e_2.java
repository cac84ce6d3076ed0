// Stand-in for the image loader's (obfuscated) configuration and its builder, backed by
// universal-image-loader's ImageLoaderConfiguration.
package com.c.a.b;

import android.content.Context;

import com.c.a.b.a.j;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class e_2 {
    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** Number of loading threads. */
        public a_2 a(int threadPoolSize) {
            builder.threadPoolSize(threadPoolSize);
            return this;
        }

        /** Names of the files in the disk cache. */
        public a_2 a(FileNameGenerator generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        /** Order in which queued loads run. */
        public a_2 a(j order) {
            builder.tasksProcessingOrder(order.type);
            return this;
        }

        /** Disk cache size in bytes. */
        public a_2 c(int bytes) {
            builder.diskCacheSize(bytes);
            return this;
        }

        /** Memory cache size as a percentage of the app's memory. */
        public a_2 b(int percent) {
            builder.memoryCacheSizePercentage(percent);
            return this;
        }

        public a_2 a(ImageDownloader downloader) {
            builder.imageDownloader(downloader);
            return this;
        }

        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
