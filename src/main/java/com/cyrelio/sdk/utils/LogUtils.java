package com.cyrelio.sdk.utils;

import android.util.Log;

/** The reader kit's log under one tag. */
public class LogUtils {
    private static final String TAG = "cyrelio-sdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
