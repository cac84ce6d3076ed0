// Stand-in for the Bugly crash-report SDK entry point: keeps the arguments and logs, no network.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    private static final String TAG = "Bugly";
    public static Context applicationContext;
    public static String appId;
    public static boolean debug;
    public static boolean developmentDevice;

    public static void init(Context context, String appId, boolean isDebug) {
        applicationContext = context;
        Bugly.appId = appId;
        debug = isDebug;
        Log.i(TAG, "init appId=" + appId + " debug=" + isDebug + " (stand-in, nothing is reported)");
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
        developmentDevice = isDevelopmentDevice;
        Log.i(TAG, "development device=" + isDevelopmentDevice);
    }
}
