/*
 * Loads images in the background with a disk cache in an "img" directory under external storage.
 * loadDrawable turns the URL into a cache file name and queues a LoadTask on a five-thread pool,
 * then returns at once. The task reads a non-empty cached file, or else downloads the image,
 * decodes it and saves it as PNG through savaBitmap. It then posts the callback through a Handler,
 * so callers get the result only from ImageCallback and never from the return value.
 */
package cn.oblarex.portol.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片异步、缓存加载类
 *
 */
public class FileDownloader {

    /**
     * Handler() binds to the Looper of the thread that builds this object, so a FileDownloader
     * must be created on a thread with a Looper, and its callbacks run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * No more than five loads run at once; further tasks wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(5); // 固定五个线程来执行任务

    /**
     * * 根据URL获取图片后缀 *
     *
     * @return
     */
    public static String parseSuffix(String imgurl) {
        String imagename;
        Pattern pattern = Pattern.compile("\\S*[?]\\S*");
        Matcher matcher = pattern.matcher(imgurl);
        String url = imgurl.toString();
        String arr[] = url.split("/");
        imagename = arr[arr.length - 1];
        if (matcher.find()) {
            imagename = imagename.split("\\?")[0];
            // Takes the text after the first dot of the last path segment, so "a.tar.gz" yields
            // "tar"; a segment with no dot yields an empty suffix.
            return suffixAfterFirstDot(imagename);
        } else {
            return suffixAfterFirstDot(imagename);
        }
    }

    private static String suffixAfterFirstDot(String name) {
        // The -1 limit keeps empty pieces, so "a." yields "" and ".png" yields "png".
        String[] parts = name.split("\\.", -1);
        return parts.length > 1 ? parts[1] : "";
    }

    /**
     * 从手机或者sd卡获取Bitmap
     *
     */
    private Drawable readFromSdcard(File file) {

        InputStream is = null;
        Drawable drawable = null;

        try {
            is = new FileInputStream(file);
            // The stream is closed once decoding ends; a missing file returns
            // null.
            drawable = Drawable.createFromStream(is, file.getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    /**
     * 把图片保存到SD卡
     *
     */
    private void savaBitmap(Bitmap bitmap, String filename) {

        // This is the same directory LoadTask checks, so files written here are the ones later
        // read back as cache hits.
        File path = new File(Environment.getExternalStorageDirectory().getPath() + "/img");
        if (!path.exists()) {
            path.mkdirs();
        }
        File filePath = new File(path, filename);
        FileOutputStream outputStream = null;
        try {
            filePath.createNewFile();
            outputStream = new FileOutputStream(filePath);
            // The bitmap is always written as PNG, whatever suffix the file name has; PNG is
            // lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
            // Any write failure is only logged, and the caller still returns the downloaded
            // drawable.
            Log.e("e3", "加载图片");
        } finally {
            if (outputStream != null) {
                try {
                    // Flush and close have separate try blocks, so close still runs when flush
                    // fails.
                    outputStream.flush();

                } catch (IOException e) {
                    Log.e("e4", "加载图片");
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e("e5", "加载图片");
                }
            }
        }
    }

    /**
     * 图片加载完成的回调
     */
    public interface ImageCallback {
        public void imageLoaded(Drawable drawable, String fileName, String imageUrl);
    }

    public Drawable loadDrawable(final String imageUrl,
                                 final ImageCallback callback) {
        // A null URL queues nothing, and the callback is never called.
        if (imageUrl != null) {
            String suffix = parseSuffix(imageUrl);
            // Example: a URL whose hashCode is -123 with suffix "png" is cached as "-123.png".
            // URLs with equal hash codes and suffixes share one cache file.
            String filename = imageUrl.hashCode() + "." + suffix;

            executorService.submit(new LoadTask(filename, imageUrl, callback));

        }
        // The result is only ever delivered through the callback.
        return null;
    }

    /**
     * 从网络上获取图片
     *
     */
    protected Drawable loadImageFromUrl(String imageUrl, String filename) {

        try {
            URL url = new URL(imageUrl);
            InputStream in = url.openStream();
            Drawable drawable;
            try {
                drawable = Drawable.createFromStream(in, null);
            } finally {
                in.close();
            }
            // The cast assumes the decoded image is a BitmapDrawable. Any other type, or a null
            // result, throws here and ends up wrapped below.
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bitmap = bd.getBitmap();
            savaBitmap(bitmap, filename);
            return drawable;
        } catch (Exception url) {
            // Wrapping every failure as a RuntimeException lets LoadTask's catch report it to the
            // callback with a null drawable.
            throw new RuntimeException(url);
        }
    }

    /**
     * 耗时操作，独立线程
     */
    class LoadTask implements Runnable {

        String imageUrl;
        String fileName; // 本地缓存的文件名
        ImageCallback callback;
        /**
         * Set on the pool thread and read inside the posted Runnable on the Handler's thread.
         */
        Drawable drawable = null;

        public LoadTask(String fileName, String imageUrl, ImageCallback callback) {
            super();
            this.fileName = fileName;
            this.imageUrl = imageUrl;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {

                File path = new File(Environment.getExternalStorageDirectory().getPath() + "/img");
                if (!path.exists()) {
                    path.mkdirs();
                }
                File filePath = new File(path, fileName);

                // A zero-length file counts as a miss, so an empty file left by a failed save is
                // downloaded again.
                if (filePath.exists() && filePath.length() > 0) {
                    drawable = readFromSdcard(filePath);
                } else {
                    drawable = loadImageFromUrl(imageUrl, fileName);
                }

                // 回到主线程通知回调
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the Handler's thread after the load has finished.
                        callback.imageLoaded(drawable, fileName, imageUrl);

                    }
                });

            } catch (Exception e) {
                // The callback gets a null drawable; the exception is then held in the unread
                // Future.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.imageLoaded(null, fileName, imageUrl);
                    }
                });
                // Rethrown only after the null result has been posted, so the callback is always
                // queued first.
                throw new RuntimeException(e);
            }

        }
    }
}
