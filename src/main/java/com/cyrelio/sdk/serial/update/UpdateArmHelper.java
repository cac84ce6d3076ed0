package com.cyrelio.sdk.serial.update;

import android.content.Context;
import android.os.Handler;

import com.cyrelio.sdk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the reader firmware newer than the local version from the update address: GET
 * address?ver=N answers 200 with the file, or 204 when there is none. Sends 4097 with the file's
 * path, or 4098 with the reason.
 */
public class UpdateArmHelper {
    private static volatile String updateUrl;
    private final Context context;
    private final float localVer;
    private final Handler handler;

    public UpdateArmHelper(Context context, float localVer, Handler handler) {
        this.context = context;
        this.localVer = localVer;
        this.handler = handler;
    }

    /** Where the firmware is fetched from (an http or https address). */
    public static void setUpdateUrl(String url) {
        updateUrl = url;
    }

    /** force: fetch even when on a metered link (no difference here). */
    public void checkUpdate(final boolean force) {
        new Thread("arm-update") {
            @Override
            public void run() {
                if (updateUrl == null) {
                    handler.obtainMessage(4098, "未设置升级地址").sendToTarget();
                    return;
                }
                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) new URL(updateUrl + "?ver=" + Math.round(localVer)).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    int code = c.getResponseCode();
                    if (code == 204) {
                        handler.obtainMessage(4098, "已是最新版本").sendToTarget();
                        return;
                    }
                    if (code != 200) {
                        handler.obtainMessage(4098, "下载失败(" + code + ")").sendToTarget();
                        return;
                    }
                    File file = new File(context.getFilesDir(), "arm_update.bin");
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    LogUtils.i("firmware " + file.length() + " bytes");
                    handler.obtainMessage(4097, file.getAbsolutePath()).sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(4098, "下载失败: " + e.getMessage()).sendToTarget();
                } finally {
                    if (c != null) {
                        c.disconnect();
                    }
                }
            }
        }.start();
    }
}
