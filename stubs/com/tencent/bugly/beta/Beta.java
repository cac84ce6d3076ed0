// Stand-in for Bugly's upgrade/hot-patch module Beta: remembers the application-like, logs, no network.
package com.tencent.bugly.beta;

import android.util.Log;

public class Beta {
    public static Object applicationLike;

    public static void installTinker(Object applicationLike) {
        Beta.applicationLike = applicationLike;
        Log.i("Beta", "installTinker " + applicationLike.getClass().getName() + " (stand-in, no patches are fetched)");
    }
}
