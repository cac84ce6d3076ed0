package cn.oblarex.common;

import android.os.Build;
import android.os.Environment;

/**
 * Facts about the platform: the SDK level and the external storage (SD card).
 */
public final class SdkInfo {

    private SdkInfo() {
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True when the external storage is mounted for reading and writing.
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Bytes this app may still write on the external storage, 0 when it is not mounted.
     */
    public static long getAvailableSize() {
        if (!isSdCardAvailable()) {
            return 0;
        }
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
