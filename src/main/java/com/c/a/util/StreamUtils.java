/*
 * Copies an input stream to an output stream in buffered chunks, reporting progress to an optional
 * listener that may cancel, and closes resources while swallowing any error.
 */
package com.c.a.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

	public static interface ProgressListener {

	    /**
	     * Returning false requests cancellation; shouldAbortCopy decides whether the request is
	     * honoured.
	     */
	    boolean onProgress(int current, int total);
	}

	
	public static void closeSilently(Closeable c) {
		try {
			// A null argument throws NullPointerException here, which the catch absorbs like any
			// close failure.
			c.close();
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * Example: with total 1000 and 800 bytes copied the ratio is 80, so a cancel is ignored and
	 * copying goes on.
	 */
	private static boolean shouldAbortCopy(ProgressListener listener, int copied, int contentLength) {
		// The listener can cancel only before 75% is copied. With a zero total, a cancel request
		// is always honoured.
		return listener != null && !listener.onProgress(copied, contentLength) && (contentLength == 0 || copied * 100 / contentLength < 75);
	}
	
	public static boolean copyStream(InputStream is, OutputStream os, ProgressListener listener) throws IOException {
		return copyStream(is, os, listener, 32768);
	}
	
	public static boolean copyStream(InputStream is, OutputStream os, ProgressListener listener, int bufferSize) throws IOException {
		int current = 0;
		// available() is only an estimate of bytes readable without blocking; once copied exceeds
		// it, the ratio passes 100 and cancel requests are ignored.
		final int total = is.available();
		byte[] bytes = new byte[bufferSize];
		int count;

		// The listener is asked once at 0 before any read, so it can stop the copy before anything
		// is written.
		if (shouldAbortCopy(listener, current, total)) return false;
		while ((count = is.read(bytes, 0, bufferSize)) != -1) {
			os.write(bytes, 0, count);
			current += count;
			if (shouldAbortCopy(listener, current, total)) return false;
		}
		return true;
	}

}
