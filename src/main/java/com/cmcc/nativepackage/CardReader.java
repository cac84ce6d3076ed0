/*
 * Drives a Bluetooth ID card reader through a background read thread and turns that thread's
 * handler messages into CardCallback calls. connectReader checks that the reader's background
 * service package is installed, stops any previous read, resets the flags and, on the UI thread,
 * builds a ReadCardThread wired to a new ReadHandler. The handler reports reading, a card, or
 * errors as STATUS_ codes, and stops the thread after a result or an error that is not ignored.
 * The connected and ignoreNextError flags are shared by connectReader and the handler and decide
 * which errors reach the callback.
 */
package com.cmcc.nativepackage;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.selnorio.idcr.PersonInfo;
import cn.com.selnorio.idcr.ReadCardThread;

public class CardReader {
    /**
     * Status codes passed to CardCallback.onStatus together with a display message.
     */
    public static int STATUS_READING = 0;
    public static int STATUS_RETRY = 1;
    public static int STATUS_REPLACE_CARD = 2;
    public static int STATUS_ERROR = 3;
    public static int STATUS_DRIVER_MISSING = 4;
    public static int STATUS_CONNECT_FAILED = 5;

    private Activity activity;
    private CardCallback callback;
    private ReadCardThread readCardThread = null;
    /**
     * Set when reading starts or a result arrives, and cleared by a new connect or an error with
     * arg2 of 1; it decides whether STATUS_REPLACE_CARD is reported.
     */
    private boolean connected = false;
    private boolean ignoreNextError = false;

    /**
     * Created on the UI thread inside connectReader, so handleMessage and every callback it makes
     * run on that thread's looper.
     */
    private class ReadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1: // 读卡中...
                    callback.onStatus(
                            STATUS_READING,
                            "正在读卡..."
                    );
                    break;

                case 2: // 读卡完成
                    // A result message counts as a live connection even when info is null.
                    connected = true;
                    PersonInfo info = (PersonInfo)msg.obj;
                    if (info == null) {
                        callback.onStatus(
                                STATUS_RETRY,
                                "读卡失败，请重试"
                        );
                    }
                    else {
                        callback.onCardRead(info);
                    }
                    // Reading stops after any result, so reading another card needs a new
                    // connectReader call.
                    stopReading();
                    break;

                case 3:
                    // ignoreNextError is set at each connectReader, so only the first such
                    // message per connection is swallowed: nothing is reported and reading
                    // continues. Later ones stop reading, and report only while connected.
                    if (msg.arg2 == 128) {
                        // 连接成功的情况下提示“请放卡”，连接时放下意外的错误则忽略
                        if (connected && !ignoreNextError) {
                            callback.onStatus(
                                    STATUS_REPLACE_CARD,
                                    "读卡失败，请重新放卡！"
                            );
                        }

                        if (ignoreNextError) {
                            ignoreNextError = false;
                        }
                        else {
                            stopReading();
                        }
                    }
                    else {
                        // Only arg2 of 1 clears connected; any other code leaves the flag
                        // unchanged but is still reported and still stops reading.
                        if (msg.arg2 == 1) {
                            connected = false;
                        }

                        // 发生错误也停止读卡
                        callback.onStatus(
                                STATUS_ERROR,
                                cn.com.selnorio.idcr.Error.GetErrorText(msg.arg2)
                        );
                        stopReading();
                    }
                    break;

                default:
                    // Any other message code is reported as an unknown error and also stops
                    // reading.
                    callback.onStatus(
                            STATUS_ERROR,
                            "未知错误"
                    );
                    stopReading();
            }
        }
    }

    public interface CardCallback {
        void onStatus(int status, String message);
        void onCardRead(PersonInfo info);
    }

    public CardReader(Activity activity, CardCallback callback) {
        this.activity = activity;
        this.callback = callback;

        // 连接一开始不显示"请放卡"
        this.ignoreNextError = true;
    }

    /**
     * Only asks the current thread to stop; the reference is kept until the next connectReader
     * replaces it.
     */
    private void stopReading() {
        if (readCardThread != null) {
            readCardThread.stopReadCard();
        }
    }

    /**
     * Returns true when the PackageManager knows the package; NameNotFoundException is the only
     * failure mapped to false.
     */
    private boolean isPackageInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public void connectReader(String mac) {
        // 需要先安装后台服务才能进行读卡操作，这里判断是否已安装
        if (!isPackageInstalled(activity, "cn.com.selnorio.idcardbackground")){
            callback.onStatus(
                    STATUS_DRIVER_MISSING,
                    "未安装蓝牙驱动"
            );
            return;
        }

        // The previous read stops first, then both flags are reset, so the first 128 error of the
        // new connection is swallowed.
        stopReading();
        connected = false;
        ignoreNextError = true;
        try {
            final BluetoothAdapter defBtAdapter = BluetoothAdapter.getDefaultAdapter();
            // getRemoteDevice rejects a malformed address with IllegalArgumentException, which the
            // catch below turns into STATUS_CONNECT_FAILED.
            final BluetoothDevice btDev = defBtAdapter.getRemoteDevice(mac);
            // runOnUiThread runs the block at once when already on the UI thread and otherwise
            // posts it, so the catch below covers exceptions from the block only in the first
            // case.
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    ReadHandler callHandler = new ReadHandler();
                    // 初始化一个读卡类的实例
                    readCardThread = new ReadCardThread(
                            activity,
                            callHandler,
                            btDev
                    );

                    // connected is set before reading starts, so a later 128 error on this
                    // connection can raise STATUS_REPLACE_CARD.
                    connected = true;

                    // 开始读卡
                    readCardThread.startReadCard();
                }
            });
        }
        catch (Exception E){
            Log.e("惠泉读卡异常", E.toString());

            // 连接失败
            callback.onStatus(
                    STATUS_CONNECT_FAILED,
                    "蓝牙连接失败"
            );
        }
    }
}
