/*
 * Reads an identity card over Bluetooth through a library reader thread and reports progress and
 * results to a ReadCallback. connectDevice first checks that the driver package is installed, then
 * stops any earlier read and starts a new ReadCardThread for the device at the given MAC address.
 * The thread posts messages to ReadHandler, which turns them into status codes or a PersonInfo.
 * Reading stops after a result, a read failure or an error. cardPrompted keeps the place-card
 * prompt from repeating within one session.
 */
package com.huawei.idcard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import cn.com.selnorio.idcr.PersonInfo;
import cn.com.selnorio.idcr.ReadCardThread;

public class BluetoothIdCardReader {

    /**
     * These status values are what ReadCallback.onStatusChanged receives.
     */
    public static int STATUS_READING = 0; // 读卡中
    public static int STATUS_READ_FAILED = 1; // 读卡信息失败
    public static int STATUS_PLACE_CARD = 2; // 请放卡
    public static int STATUS_ERROR = 3; //可以查看具体ErrorCode
    public static int STATUS_NOT_INSTALLED = 4; //未安装
    public static int STATUS_CONNECT_FAILED = 5; //连接失败

    private Context context;
    private ReadCallback callback;

    private ReadCardThread readCardThread = null;
    /**
     * Set once the place-card prompt has been sent or a result has arrived; cleared on each
     * connect and on error code 1.
     */
    private boolean cardPrompted = false;

    public BluetoothIdCardReader(Context context, ReadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private void stopReading() {
        if (readCardThread != null) {
            readCardThread.stopReadCard();
        }
    }

    private boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package throws here rather than returning null, so this branch is the
            // not-installed path.
            return false;
        }
    }

    public void connectDevice(String macAddress) {
        if(!isAppInstalled(context, "cn.com.selnorio.idcardbackground")){
            callback.onStatusChanged(STATUS_NOT_INSTALLED, "未安装蓝牙驱动");
            return;
        }
        // Stops the thread from an earlier connect before its reference is replaced.
        stopReading();
        cardPrompted = false;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, and
            // getDefaultAdapter returns null on devices without Bluetooth; both failures land in
            // the catch.
            BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
            // new ReadHandler() binds to the calling thread's Looper, so connectDevice must be
            // called from a thread that has one, such as the main thread.
            readCardThread = new ReadCardThread(context, new ReadHandler(), bluetoothDevice);
            readCardThread.startReadCard();
        } catch (Exception e) {
            callback.onStatusChanged(STATUS_CONNECT_FAILED, "蓝牙连接失败");
            e.printStackTrace();
        }

    }

    private class ReadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Codes from the reader thread: 1 means reading, 2 carries the result, and 3 carries a
            // status in arg2. Any other code is reported as an unknown error.
            switch (msg.what) {
                case 3:
                    //获取到放卡动作
                    if (msg.arg2 == 128) {
                        //放卡提示只发一次
                        if (!cardPrompted) {
                            // Sent only once per session, even if the thread repeats the
                            // place-card status.
                            callback.onStatusChanged(STATUS_PLACE_CARD, "请放卡...");
                            cardPrompted = true;
                        }
                    }else{
                        // After error 1, the flag is cleared so that the next session prompts
                        // again; other errors leave it as it is.
                        if(msg.arg2 == 1){
                            cardPrompted = false;
                        }
                        // The reader library's Error lookup turns arg2 into text.
                        callback.onStatusChanged(STATUS_ERROR, cn.com.selnorio.idcr.Error.GetErrorText(msg.arg2));
                        stopReading();
                    }
                    break;
                case 1:
                    callback.onStatusChanged(STATUS_READING, "正在读卡...");
                    break;
                case 2: {
                    // Set first so that no place-card prompt follows a completed read.
                    cardPrompted = true;
                    //读卡成功
                    PersonInfo info = (PersonInfo) msg.obj;
                    if (info == null) {
                        callback.onStatusChanged(STATUS_READ_FAILED, "读卡失败，请重试");
                    } else {
                        callback.onCardRead(info);
                    }
                    // Reading stops after every result, whether the card was read or not; reading
                    // another card needs a new connectDevice.
                    stopReading();
                    break;
                }
                default:
                    callback.onStatusChanged(STATUS_ERROR, "未知错误");
                    stopReading();
                    break;
            }
        }
    }

    /**
     * Calls arrive on the thread whose Looper ReadHandler uses.
     */
    public interface ReadCallback {

        void onStatusChanged(int status, String text);

        void onCardRead(PersonInfo info);
    }

}
