package cn.oblarex.util;

import android.util.Log;

/**
 * Logging through android.util.Log with the simple name of the calling class as the tag.
 */
public final class LogManager {

    private LogManager() {
    }

    public static void logI(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void logW(Class<?> cls, String msg, Throwable t) {
        Log.w(cls.getSimpleName(), msg, t);
    }

    public static void logE(Class<?> cls, String msg, Throwable t) {
        Log.e(cls.getSimpleName(), msg, t);
    }
}
