/*
 * Loads images asynchronously, with a disk cache in the img folder under external storage.
 * loadDrawable names the cache file from the URL's hash code plus its extension and submits a
 * LoadTask to the thread pool. The task reads the cached file if it is non-empty, and otherwise
 * downloads, decodes and saves the image as PNG. It then posts the callback through the Handler.
 * loadDrawable itself always returns null, so the image arrives only through ImageCallback.
 */
package com.nl.base.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.c.a.util.StreamUtils;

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

public class FileDownloader {
	
	/**
	 * Up to five loads run at once; further submissions wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * new Handler() binds to the constructing thread's Looper, so this object must be built on a
	 * Looper thread such as the main thread, and callbacks run there.
	 */
	private final Handler handler = new Handler();
	
	public static String parseSuffix(String string) {
		Pattern pattern = Pattern.compile("\\S*[?]\\S*");
		Matcher matcher = pattern.matcher(string);
		String[] strings = string.toString().split("/");
		String s = strings[strings.length - 1];
		String[] split;
		// strip the query part before taking the extension
		if (matcher.find())
			split = s.split("\\?")[0].split("\\.");
		else
			split = s.split("\\.");
		String icon = split[1];
		return icon;
	}

	/**
	 * Returns null if the file cannot be opened; the stream is closed in every case.
	 */
	private Drawable readFromSdcard(File file) {
		Drawable draw = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			draw = Drawable.createFromStream(in, file.getName());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeSilently(in);
		}

		return draw;

	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String fileName, String imageUrl);
	}

	/**
	 * One load job; the drawable field carries the result from the pool thread to the posted
	 * callback.
	 */
	class LoadTask implements Runnable {

		String fileName;
		String imageUrl;
		Drawable drawable = null;
		ImageCallback callback;

		public LoadTask(String fileName, String imageUrl, ImageCallback callback) {
			this.fileName = fileName;
			this.imageUrl = imageUrl;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				File fileDir = new File(Environment.getExternalStorageDirectory().getPath() + "/img");
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				File file = new File(fileDir, fileName);
				// A zero-length file counts as absent, so an empty leftover is downloaded again.
				if (file.exists() && file.length() > 0) {
					drawable = readFromSdcard(file);
				} else {
					drawable = loadImageFromUrl(imageUrl, fileName);
				}
				// Posting hands the callback to the Handler's thread instead of running it on the
				// pool thread.
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(drawable, fileName, imageUrl);
					}
				});

			} catch (Exception e) {
				// The callback is posted with a null drawable, then the exception is rethrown
				// inside the executor and held by the discarded Future.
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(null, fileName, imageUrl);
					}
				});
				throw new RuntimeException(e);
			}
		}

	}

	public Drawable loadDrawable(String imageUrl, ImageCallback callback) {

		if (imageUrl != null) {
			// Example: a URL whose hashCode is -12345 and that ends in .jpg is cached as
			// -12345.jpg, so different URLs with equal hash codes share one file.
			String fileName = String.valueOf(imageUrl.hashCode()) + "." + parseSuffix(imageUrl);
			LoadTask task = new LoadTask(fileName, imageUrl, callback);
			executorService.submit(task);
		}

		return null;
	}

	/**
	 * Opens the URL, decodes the stream, saves the bitmap to the cache and returns the drawable.
	 * Any failure, including a null decode or a non-bitmap drawable, is rethrown unchecked, so
	 * LoadTask posts a null result.
	 */
	protected Drawable loadImageFromUrl(String imageUrl, String fileName) {
		try {
			InputStream is = new URL(imageUrl).openStream();
			try {
				Drawable draw = Drawable.createFromStream(is,
						null);
				savaBitmap(((BitmapDrawable) draw).getBitmap(), fileName);
				return draw;
			} finally {
				is.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * save bitmap to sdcard!
	 * 
	 * @param bitmap bitmap to save!
	 * @param fileName filename
	 */
	private void savaBitmap(Bitmap bitmap, String fileName) {
		// Writes the bitmap as PNG into the cache folder. If compression returns false or anything
		// throws, the partial file is deleted, so the next load downloads again instead of reading
		// a broken cache entry.
		FileOutputStream fileOutputStream = null;
		File sd = new File(Environment.getExternalStorageDirectory().getPath() + "/img");
		if (!sd.exists()) {
			sd.mkdirs();
		}
		File sfe = new File(sd, fileName);
		try {
			sfe.createNewFile();
			fileOutputStream = new FileOutputStream(sfe);
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
				sfe.delete();
			}
		} catch (Exception e) {
			sfe.delete();
			Log.e("e3", "加载图片");
		} finally {
			// Flush and close are tried separately, so a flush failure still lets the stream
			// close.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
				} catch (IOException e) {
					Log.e("e4", "加载图片");
				}
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					Log.e("e5", "加载图片");
				}
			}
		}
	}

}
