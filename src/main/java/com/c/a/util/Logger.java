/*
 * Routes library logging to android.util.Log under ImageLoader2.TAG. The per-level helpers format
 * an optional printf-style message, and logException appends a stack trace; while the volatile
 * disabled flag is true, nothing is formatted or written.
 */
package com.c.a.util;

import android.util.Log;

import com.lib.imageloader.core.ImageLoader2;

/**
 * Consolidate application logging.
 * 
 */
public final class Logger {
    private static volatile boolean disabled;

    private static void logWithLevel(int level, Throwable ex, String message, Object... args) {
        if (!disabled) {
            // The message is formatted only when args are given, so a message containing a literal
            // '%' and no args is logged as it is.
            if (args.length > 0) {
                message = String.format(message, args);
            }
            if (ex != null) {
                // logException passes a null message, so the exception's own message heads the
                // entry, followed by the stack trace.
                if (message == null) {
                    message = ex.getMessage();
                }
                message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(ex));
            }
            Log.println(level, ImageLoader2.TAG, message);
        }
    }

    public static void logError(String message, Object... args) {
        logWithLevel(Log.ERROR, null, message, args);
    }

    public static void logWarning(String message, Object... args) {
        logWithLevel(Log.WARN, null, message, args);
    }

    public static void logInfo(String message, Object... args) {
        logWithLevel(Log.INFO, null, message, args);
    }

    public static void logDebug(String message, Object... args) {
        logWithLevel(Log.DEBUG, null, message, args);
    }

	/**
	 * 
	 * <p>输出异常日志</p>
	 */
    public static void logException(Throwable ex) {
        logWithLevel(Log.ERROR, ex, null);
    }
}
