/*
 * Bridges script in the hosted web page to native features of the CustomWebView activity: dialling
 * and SMS, camera and file picking, location and sign-in services, SIM card reader calls, file
 * uploads, face capture and APK download. Most bridge methods either check a runtime permission
 * and, when it is missing, only request it and return, or copy their arguments into public fields
 * of mContext and then start an activity, service or mContext routine that reads those fields
 * later. Results reach the page by posting a loadUrl("javascript:callback(json)") onto the
 * WebView, or through activity results tagged with the request codes chosen here. Besides
 * mContext, the class keeps only the background-location toggle, dialogs that their own buttons
 * cancel, and the download manager and receiver for an APK download.
 */
package cn.oblarex.portol.util;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.model.DeviceIdentity;
import cn.oblarex.portol.service.BackGroudLocationService;
import cn.oblarex.portol.service.ManualSignService;
import cn.oblarex.portol.service.PhoneCallService;
import cn.oblarex.portol.ui.activity.AutographActivity;
import cn.oblarex.portol.ui.activity.CustomWebView;
import cn.oblarex.portol.ui.activity.FsopFaceActivity;
import cn.oblarex.portol.ui.activity.IDCardConfirmActivity;
import cn.oblarex.portol.widget.MessageDialog;

import com.a.a.f;
import com.example.faceaction.FaceActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.yanzhenjie.permission.c_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicJavaScriptInterface {

    /**
     * The owning activity serves as the Context and as the permission requester. Its public fields
     * also hold the state that later result handlers and services read, so changing a field name
     * here means changing the reader too.
     */
    private CustomWebView mContext;
    /**
     * Starts true, so the first startTimeLocation call sends "start" and the next one sends
     * "stop". The value lives per instance, so a new interface object starts over at "start".
     */
    private boolean isFristClick = true;
    /**
     * The dialogs are kept in fields so that the anonymous click listeners can cancel them. Each
     * new dialog replaces the previous reference in its field.
     */
    private MessageDialog mPullUpAPKDialog;
    private MessageDialog mPicSelectDiaLog;
    private MessageDialog mCheckSdDialog;
    private MessageDialog mVideoSelectDiaLog;
    private MessageDialog mErroeDialog;
    /**
     * Set by startDowmloadAPK. DownloadCompleteReceiver reads it to turn the finished download ID
     * into a file URI.
     */
    private DownloadManager mInstallManager;
    /**
     * A fresh receiver is created for each download. It carries the ID of that download so it can
     * ignore other completions.
     */
    private DownloadCompleteReceiver mInstallService;

    /**
     * 参数为当前Context的webView
     *
     * @param context
     */
    public PublicJavaScriptInterface(CustomWebView context) {
        super();
        // Nothing here checks for null; every bridge method dereferences mContext.
        this.mContext = context;
    }

    /**
     * 开启等待框
     * @param message
     */
    @JavascriptInterface
    public void openWaitView(String message) {
        // Shows the loading dialog that mContext owns. The download flow also calls this, and
        // DownloadCompleteReceiver closes it again.
        mContext.loadingDialog.show(message);
    }

    /**
     * 关闭等待框
     */
    @JavascriptInterface
    public void dismissWaitView() {
        mContext.loadingDialog.dismiss();
    }

    /**
     * 拨打电话
     *
     * @param telnum
     */
    @JavascriptInterface
    public void openCallPhoneView(String telnum) {
        // The permission request is made only when CALL_PHONE and SEND_SMS are both missing; if
        // either one is granted, the dialer opens. The request uses code 5, shared with
        // openMessageView and sendSmsToUsers. Nothing retries the dial after the grant, so the
        // page must call again.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CALL_PHONE, android.Manifest.permission.SEND_SMS}, 5);
        } else {
            // ACTION_DIAL only fills in the number in the dialer, so no call permission is needed.
            // For example, telnum "123" becomes the URI "tel:123".
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telnum));
            // NEW_TASK lets the dialer open as its own task on top of the current one.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        }
    }

    /**
     * 拨打电话并录音
     *
     * @param telnum
     * @param mJsMethod
     */
    @JavascriptInterface
    public void openCallPhoneViewAndRecord(String telnum, String mJsMethod) {
        String tel = telnum;
        String methodsName = mJsMethod;
        // On API 23 and above, this calls into the permission library first. Nothing here waits on
        // or checks the outcome of that step before going on.
        if (Build.VERSION.SDK_INT >= 23) {
            com.yanzhenjie.permission.a_2.a(this.mContext, "android.permission.READ_PHONE_STATE", "android.permission.PROCESS_OUTGOING_CALLS", "android.permission.RECORD_AUDIO", "android.permission.CALL_PHONE", "android.permission.WRITE_EXTERNAL_STORAGE");
            com.yanzhenjie.permission.a_2.a(this.mContext).a(c_2.f, c_2.i, c_2.e).a();
        }

        // When external storage is not mounted, the method only shows a dialog and returns: no
        // service starts and no call is placed.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mCheckSdDialog = MessageDialog.createWithButton(mContext, "提示", "当前SD卡不可用，请检测SD卡是否可用",
                    "好", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            mCheckSdDialog.cancel();
                        }
                    });
            mCheckSdDialog.show();
            // With cancelable and outside-touch both off, the dialog can be closed only by its
            // button.
            mCheckSdDialog.setCancelable(false);
            mCheckSdDialog.setCanceledOnTouchOutside(false);
        } else {
            // The receiver is registered before the service is started and before the call is
            // placed.
            mContext.registerAudioReceiver();
            Intent serviceIntent = new Intent(mContext, PhoneCallService.class);
            // PhoneCallService gets the number and the name of the JS callback that should receive
            // the recording result.
            serviceIntent.putExtra("callTelNum", tel);//将拨打的电话号类型封装到Intent中
            serviceIntent.putExtra("methodsName", methodsName);
            mContext.startService(serviceIntent);
            //设置一个延时
            Handler handler = new Handler();
            // The call is placed 500 ms after the service start is requested, not in the same
            // step, so the service start is already under way when the call begins.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // With CALL_PHONE granted, the call is placed at once. Without it, the code
                    // falls back to ACTION_DIAL, which only shows the number for the user to
                    // confirm.
                    String action = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
                    Intent iTelephone = new Intent(action, Uri.parse("tel:" + tel));
                    mContext.startActivity(iTelephone);//将拨打电话的Activity启动起来
                }
            }, 500);
        }

    }

    /**
     * 跳转到拍照界面
     *
     * @param mJsCallBackMethod
     */
    @JavascriptInterface
    public void openCamera(String mJsCallBackMethod) {
        // Passes blank business fields and nfc_flag "0", so nfcEnabled ends up false for a plain
        // photo.
        openCamera("", "", "", mJsCallBackMethod, "0");
    }


    /**
     * 跳转到拍照界面
     *
     * @param mJsCallBackMethod jsSdk回调方法
     * @param nfc_flag          nfc 标识
     */
    @JavascriptInterface
    public void openCamera(String mJsCallBackMethod, String nfc_flag) {
        // nfc_flag must not be null, because equals is called on it. "1" sets cancelled to true
        // and any other value sets it to false. The call below then passes "1" whatever came in,
        // so on this path nfcEnabled is true in every case.
        if (nfc_flag.equals("1")) {
            mContext.cancelled = true;
        } else {
            mContext.cancelled = false;
        }

        openCamera("", "", "", mJsCallBackMethod, "1");

    }

    @JavascriptInterface
    public void openCamera(String biztype, String channel, String merchantId, String mJsCallBackMethod) {
        // Same permission step as in openCallPhoneViewAndRecord; the capture goes ahead without
        // waiting for it.
        if (Build.VERSION.SDK_INT >= 23) {
            com.yanzhenjie.permission.a_2.a(this.mContext, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            com.yanzhenjie.permission.a_2.a(this.mContext).a(c_2.b, c_2.i).a();
        }

        // An unmounted card ends the call with a dialog, and none of the mContext fields below are
        // touched.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.i("TestFile", "SD card is not avaiable/writeable right now.");

            mCheckSdDialog = MessageDialog.createWithButton(mContext, "提示", "当前SD卡不可用，请检测SD卡是否可用",
                    "好", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            mCheckSdDialog.cancel();
                        }
                    });
            mCheckSdDialog.show();
            mCheckSdDialog.setCancelable(false);
            mCheckSdDialog.setCanceledOnTouchOutside(false);
        } else {
            // These values wait on mContext until the capture result for request code 3 is
            // handled. errorCallback holds the JS callback name.
            mContext.bizType = biztype;
            mContext.channel = channel;
            mContext.merchantId = merchantId;
            mContext.errorCallback = mJsCallBackMethod;

            // The file name follows "IMG_" + yyyyMMdd_HHmmss + ".jpg", so two captures within the
            // same second get the same name and the second overwrites the first file.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String date = format.format(new Date());
            mContext.fileName = "IMG_" + date + ".jpg";
            mContext.fileType = "jpg";

            // A new random UUID string is made for every capture.
            mContext.appId = UUID.randomUUID() + "";
            // The DCIM/Camera folder is created if needed, because the camera app writes into the
            // file URI given below.
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + mContext.fileName);
            // photoPath keeps the absolute path of the file, since the content URI passed to the
            // camera cannot be used as a file path later.
            mContext.photoPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + mContext.fileName;
            Intent paramIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // getUriForFile needs a provider declared with the authority packageName +
            // ".fileprovider" whose paths cover DCIM/Camera. Otherwise it throws
            // IllegalArgumentException and no camera starts.
            paramIntent.putExtra("output", FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", cropFile));
            // Without the write grant, the camera app could not write into the content URI.
            paramIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request code 3 marks this as the camera result for the fields set above.
            mContext.startActivityForResult(paramIntent, 3);
        }
    }

    /**
     * 跳转到拍照界面
     *
     * @param biztype
     * @param channel
     * @param merchantId
     * @param mJsCallBackMethod
     * @param nfc_flag          0 纯拍照,1拍照加nfc
     */
    @JavascriptInterface
    public void openCamera(String biztype, String channel, String merchantId, String mJsCallBackMethod, String nfc_flag) {
        // nfc_flag must not be null. "1" turns on NFC after the photo; any other value turns it
        // off.
        if (nfc_flag.equals("1")) {
            mContext.nfcEnabled = true;
        } else {
            mContext.nfcEnabled = false;
        }

        // Everything else is done by the four-argument overload, which reads nfcEnabled only
        // through mContext.
        openCamera(biztype, channel, merchantId, mJsCallBackMethod);
    }

    /**
     * 申请定位
     *
     * @param startJsCallBackMethod  开启定位js回调方法名
     * @param stopJsCallBackMethod 停止定位js回调方法名
     */
    @JavascriptInterface
    public void getLocation(String startJsCallBackMethod, String stopJsCallBackMethod) {
        // The request is made only when both coarse and fine location are missing, using code 1.
        // If either is granted, location starts with both callback names.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(mContext, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            mContext.startLocation(startJsCallBackMethod, stopJsCallBackMethod);
        }
    }

    /**
     * 获取系统信息
     *
     * @param mJsCallBackMethod
     */
    @JavascriptInterface
    public void getSysInfo(String mJsCallBackMethod) {
        String method = mJsCallBackMethod;
        // Without READ_PHONE_STATE, this asks for it with code 2 and returns. The page callback
        // does not fire in that case.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
        } else {
            Map<String, String> infoMap = new HashMap<String, String>();
            // The reply has three keys: phonemodel, phonesystemNum and imei.
            infoMap.put("phonemodel", android.os.Build.MODEL);
            infoMap.put("phonesystemNum", android.os.Build.VERSION.RELEASE);
            infoMap.put("imei", DeviceIdentity.getInstance().getDeviceId());
            f gson = new f();
            // retJson comes from f.a applied to the map. It is inserted without quotes as the
            // argument of the callback call.
            final String retJson = gson.a(infoMap);
            // Bridge methods are not called on the UI thread, and WebView calls must run there, so
            // loadUrl is posted.
            mContext.webView.post(new Runnable() {
                @Override
                public void run() {
                    mContext.webView.loadUrl("javascript:" + method + "(" + retJson + ")");
                }
            });
        }
    }

    /**
     * 扫描二维码
     *
     * @param mJsCallBackMethod
     */
    @JavascriptInterface
    public void scanQRcode(String mJsCallBackMethod) {
        // Only CAMERA is checked, but the request asks for storage, mount and camera together,
        // with code 4.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, android.Manifest.permission.CAMERA},
                    4);
        } else {
            // pageTitle here holds the callback name that the scan result for request code 7 will
            // use.
            mContext.pageTitle = mJsCallBackMethod;
            Intent intent = new Intent(mContext, CaptureActivity.class);
            mContext.startActivityForResult(intent, 7);
        }
    }

    /**
     * 跳转到消息界面
     * @param messageNumber
     */
    @JavascriptInterface
    public void openMessageView(String messageNumber){
        // A single number with an empty body goes through the two-argument version.
        openMessageView(messageNumber,"");
    }

    /**
     * 跳转到消息界面
     *
     * @param messageNumber
     * @param messageBody
     */
    @JavascriptInterface
    public void openMessageView(String messageNumber, String messageBody) {
        String mobs = messageNumber;
        String body = messageBody;

        // Same permission rule as openCallPhoneView: the request is made only when both CALL_PHONE
        // and SEND_SMS are missing.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CALL_PHONE, android.Manifest.permission.SEND_SMS}, 5);
        } else {
            boolean multiSend = false;
            if (mobs != null) {
                // split never returns null, and it drops empty strings at the end. For example,
                // "123,456" gives 2 parts and goes to sendSmsToUsers. "123", "123," and "" each
                // give 1 part and open the single-recipient composer.
                String[] mob = mobs.split(",");
                if (mob != null && mob.length > 1) {
                    multiSend = true;
                }
            }
            if (multiSend) {
                sendSmsToUsers(messageNumber, messageBody);
            } else {
                // The single-recipient composer gets the number and text through the "address" and
                // "sms_body" extras on an mms-sms typed view intent.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.putExtra("address", messageNumber);
                i.putExtra("sms_body", body);
                i.setType("vnd.android-dir/mms-sms");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }

        }
    }

    /**
     * 打开文件选择器
     *
     * @param fileType          文件类型
     * @param fileUploadUrl     上传服务器URL
     * @param filePathElementId 文件路径文本框ID
     * @param cardNumber        员工工号
     * @param mJsCallBackMethod 选择完成后回调
     */
    @JavascriptInterface
    public void openFileSelect(String fileType, String fileUploadUrl, String filePathElementId, String cardNumber, String mJsCallBackMethod) {
        // Storage is requested with code 3 only when WRITE_EXTERNAL_STORAGE and
        // MOUNT_UNMOUNT_FILESYSTEMS are both missing.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, 3);
        } else {
            // The upload target, callback and page element are kept on mContext for whatever
            // handles the selection result.
            mContext.callbackName = mJsCallBackMethod;
            mContext.cardNumber = cardNumber;
            mContext.filePathDomId = filePathElementId;
            mContext.baseUrl = fileUploadUrl;
            mContext.fileType = fileType;

            // fileType must not be null. Only "image_file" and "video_file" get a choice dialog;
            // any other value goes straight to the picker.
            if (fileType.equals("image_file")) {
                //图片文件选择
                mPicSelectDiaLog = MessageDialog.createWithTwoButtons(mContext, "提示", "请选择操作类型", "选择照片文件",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The gallery option hands off to mContext.getTakePhoto() with the
                                // argument 1.
                                mContext.getTakePhoto().onPickMultiple(1);
                                mPicSelectDiaLog.cancel();
                            }
                        }, "照片拍摄", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // cardNo, cardHolder and currentUrl carry this capture's UUID,
                                // file name and absolute path. Unlike openCamera, this branch does
                                // not create the DCIM/Camera folder first.
                                mContext.cardNo = UUID.randomUUID() + "";
                                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                                String date = format.format(new Date() );
                                mContext.cardHolder = "IMG_" + date + ".jpg";
                                mContext.currentUrl = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + mContext.cardHolder;
                                File cropFile = new File(mContext.currentUrl);
                                Intent paramIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                paramIntent.putExtra("output", FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", cropFile));
            // The write grant lets the camera app write into the content URI.
            paramIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // Request code 6 is shared with video capture below; the fileType
                                // stored above is what tells the two apart.
                                mContext.startActivityForResult(paramIntent, 6);
                                mPicSelectDiaLog.cancel();
                            }
                        });
                mPicSelectDiaLog.show();
                // Only the two option buttons close this dialog.
                mPicSelectDiaLog.setCancelable(false);
                mPicSelectDiaLog.setCanceledOnTouchOutside(false);
            } else if (fileType.equals("video_file")) {
                //视频文件选择
                mVideoSelectDiaLog = MessageDialog.createWithTwoButtons(mContext, "提示", "请选择操作类型", "选择视频文件",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // 在相册目录下选择mp4文件
                                new com.nbsp.materialfilepicker.a_2()
                                        .a(mContext).a(4).a(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera").a(Pattern.compile("^\\S+\\.mp4$")).a(true).b(false).a();

                                mVideoSelectDiaLog.cancel();
                            }
                        }, "视频拍摄", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                // Extras ask for quality 1 and a limit of 120 seconds. No output
                                // URI is given, so the camera app chooses where the video is
                                // saved.
                                Intent it = new Intent("android.media.action.VIDEO_CAPTURE"); // 启动视频摄像头
                                it.putExtra("android.intent.extra.videoQuality", 1); // 设置高画质
                                it.putExtra("android.intent.extra.durationLimit", 60 * 2); // 限制时间为2分钟
                                mContext.startActivityForResult(it, 6);

                                mVideoSelectDiaLog.cancel();
                            }
                        });
                mVideoSelectDiaLog.show();
                mVideoSelectDiaLog.setCancelable(false);
                mVideoSelectDiaLog.setCanceledOnTouchOutside(false);
            } else {
                // Any fileType other than image or video goes directly to the single-pick gallery
                // flow, without a dialog.
                mContext.getTakePhoto().onPickMultiple(1);
            }
        }
    }

    /**
     * 打开文件选择器
     *
     * @param fileType
     * @param fileUploadUrl
     * @param filePathElementId
     * @param cardNumber
     * @param mJsCallBackMethod
     * @param is_base64         0不转换成base64,1转换成base64
     */
    @JavascriptInterface
    public void openFileSelect(String fileType, String fileUploadUrl, String filePathElementId, String cardNumber, String mJsCallBackMethod, String is_base64) {
        // is_base64 must not be null. "1" turns on base64 conversion and every other value turns
        // it off, before the five-argument version runs.
        if (is_base64.equals("1")) {
            mContext.fileNeedsBase64 = true;
        } else {
            mContext.fileNeedsBase64 = false;
        }

        openFileSelect(fileType, fileUploadUrl, filePathElementId, cardNumber, mJsCallBackMethod);

    }

    /**
     * 分享短信
     *
     * @param phoneNumbers 电话号码
     * @param messageBody  短信内容
     */
    @JavascriptInterface
    public void sendSmsToUsers(String phoneNumbers, String messageBody) {
        String phones = phoneNumbers;
        String body = messageBody;
        // Same permission rule and code 5 as the other SMS and call methods.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CALL_PHONE, android.Manifest.permission.SEND_SMS}, 5);
        } else {

            // The comma-separated list becomes semicolon-separated. For example, "123,456" becomes
            // "smsto:123;456".
            Uri smsToUri = Uri.parse("smsto:" + (phones != null ? phones.replaceAll(",", ";") : phones));
            // ACTION_SENDTO opens a messaging app with the recipients and text filled in; it does
            // not send on its own.
            Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", body);
            mContext.startActivity(mIntent);
        }
    }

    /**
     * 调用js设备绑定回调
     *
     * @param jsMethod
     */
    @JavascriptInterface
    public void connectDevice(String jsMethod) {
        // callbackName2 is the one slot that every SIM device method below overwrites, so the
        // latest call's callback name is the one left stored.
        mContext.callbackName2 = jsMethod;
        mContext.showBluetoothDeviceList();
    }

    /**
     * 向设备写入数据
     *
     * @param msg
     * @param jsMethod
     */
    @JavascriptInterface
    public void writeCardData(String msg, String jsMethod) {
        mContext.callbackName2 = jsMethod;
        mContext.writeSimCard(msg);
    }

    /**
     * 搜索SIM设备
     *
     * @param jsMethod
     */
    @JavascriptInterface
    public void searchSimDevice(String jsMethod) {

        mContext.callbackName2 = jsMethod;
        // pairingMode is set before the scan timeout starts.
        mContext.pairingMode = true;
        mContext.startScanTimeout();

    }

    @JavascriptInterface
    public void searchSimDeviceWithName(String jsMethod, String devicesName) {
        mContext.callbackName2 = jsMethod;
        mContext.pairingMode = true;
        // The device name goes to setTargetAddress, and no timeout is started here.
        mContext.setTargetAddress(devicesName);
    }

    /**
     * 获取设备卡信息
     *
     * @param jsMethod
     */
    @JavascriptInterface
    public void getCardInfo(String jsMethod) {
        mContext.callbackName2 = jsMethod;
        // Reads the card info through mContext; the callback name stored above is the one left for
        // the reply.
        mContext.readSimCardInfo();

    }

    /**
     * 获取SIM卡ICCID
     *
     * @param jsMethod
     */
    @JavascriptInterface
    public void getSimCardICCID(String jsMethod) {
        mContext.callbackName2 = jsMethod;
        // ICCID read, with the callback name in callbackName2.
        mContext.readSimCardIccid();
    }

    /**
     * 获取SIM卡SN
     *
     * @param jsMethod
     */
    @JavascriptInterface
    public void getSimCardSN(String jsMethod) {
        mContext.callbackName2 = jsMethod;
        // SN read, with the callback name in callbackName2.
        mContext.readSimCardSn();
    }

    @JavascriptInterface
    public void getSimCard2F99(String jsMethod) {

        mContext.callbackName2 = jsMethod;
        // 2F99 read, with the callback name in callbackName2.
        mContext.readSimCard2F99();
    }

    @JavascriptInterface
    public void getSimCardIMSI(String jsMethod) {

        mContext.callbackName2 = jsMethod;
        // IMSI read, with the callback name in callbackName2.
        mContext.readSimCardImsi();
    }

    /**
     * 断开设备
     *
     * @param jsMethod
     */
    @JavascriptInterface
    public void disConnectSimDevice(String jsMethod) {

        mContext.callbackName2 = jsMethod;
        // Disconnect also records its callback in the shared callbackName2 slot.
        mContext.disconnectSimCard();
    }

    /**
     * 登出
     */
    @JavascriptInterface
    public void userLoginOut() {
        // The dialog stays local, because each listener cancels it through the DialogInterface it
        // receives. Unlike the other dialogs here, it can be dismissed by back or an outside
        // touch.
        MessageDialog mLoginDialog = MessageDialog.createWithTwoButtons(mContext, "提示:", "您确定要注销当前账号？",
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        // Logout is requested only on confirm; cancel just closes the dialog.
                        mContext.requestLogout();
                        paramAnonymousDialogInterface.cancel();
                    }
                }, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        paramAnonymousDialogInterface.cancel();
                    }
                });
        mLoginDialog.show();
        mLoginDialog.setCancelable(true);
        mLoginDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 调用系统浏览器打开指定链接.
     *
     * @param targetUrl
     */
    @JavascriptInterface
    public void openAttachment(String targetUrl) {
        // Any URI scheme is handed to the system. ActivityNotFoundException is thrown if no app
        // can handle it.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
        mContext.startActivity(it);
    }

    @JavascriptInterface
    public void openWebKit(final String parameters) {

        try {
            // parameters must not be null. An empty string opens the child page without a params
            // map.
            if (!parameters.equals("")) {
                JSONObject obj = new JSONObject(parameters);

                Map<String, String> params = new HashMap<String, String>();
                Iterator<String> it = obj.keys();

                while (it.hasNext()) {
                    String key = it.next();
                    // getString turns values that are not strings into text. For example, {"id":5}
                    // stores "5", and nested objects are stored as their JSON text.
                    params.put(key, obj.getString(key));
                }

                Intent i = new Intent(mContext, CustomWebView.class);

                Bundle bundle = new Bundle();
                // SerializableMap wraps the map so it can go into the Bundle. mPreContext true
                // marks the new activity as opened from another page.
                bundle.putSerializable("params", new SerializableMap(params));
                bundle.putBoolean("mPreContext", true);
                i.putExtras(bundle);
                // Request code 1 is the request that closeWebKitWithCallBack and closeCallBack
                // answer with result codes 1 and 2 when the child finishes.
                mContext.startActivityForResult(i, 1);
            } else {
                Intent i = new Intent(mContext, CustomWebView.class);

                Bundle bundle = new Bundle();
                bundle.putBoolean("mPreContext", true);
                i.putExtras(bundle);
                mContext.startActivityForResult(i, 1);
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged: no page opens and no callback is made.
            e.printStackTrace();
        }

    }

    /**
     * 获取设备型号
     *
     * @return
     */
    @JavascriptInterface
    public String qryDeviceType() {

        // The model string is returned to the script at once, with no callback.
        return android.os.Build.MODEL;
    }

    /**
     * 页面触发H5关闭Activity事件处理，带回调
     *
     * @param jsMethod
     * @param jsonParams
     */
    @JavascriptInterface
    public void closeWebKitWithCallBack(final String jsMethod, final String jsonParams) {
        // When locationPending is set, the callback and its value go back to the starting activity
        // as result 1, and this page closes. Otherwise the callback runs in this page. For
        // example, "done" and "{\"a\":1}" become javascript:done({"a":1}).
        if (mContext.locationPending) {

            Intent i = new Intent();
            i.putExtra("jsMethod", jsMethod);
            i.putExtra("jsValue", jsonParams);
            mContext.setResult(1, i);
            mContext.finish();
        } else {
            mContext.webView.post(new Runnable() {
                @Override
                public void run() {
                    mContext.webView.loadUrl("javascript:" + jsMethod + "(" + jsonParams + ")");
                }
            });
        }
    }

    /**
     * 页面触发H5关闭Activity时间处理，直接关闭
     *
     * @param jsStr
     */
    @JavascriptInterface
    public void closeCallBack(final String jsStr) {
        // Three outcomes: with debugEnabled, switch to MainActivity. Without it, return jsStr as
        // result 2. When locationPending is false, run jsStr as script in this page.
        if (mContext.locationPending) {

            if (mContext.debugEnabled) {
                // The preference file named by SyncSerUtil.CHANGE_APPVERSION is opened in mode 0
                // (private). commit writes at once, so the flag is saved before MainActivity
                // starts.
                SharedPreferences prefs = mContext.getSharedPreferences(SyncSerUtil.CHANGE_APPVERSION, 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(SyncSerUtil.isChangeToOldPortal, true);
                editor.commit();
                Intent i = new Intent(mContext, MainActivity.class);
                mContext.startActivity(i);
                mContext.finish();
            } else {

                Intent i = new Intent();
                i.putExtra("jsStr", jsStr);
                mContext.setResult(2, i);
                mContext.finish();
            }
        } else {
            mContext.webView.post(new Runnable() {
                @Override
                public void run() {
                    // jsStr is run as a whole script, not as a function name.
                    mContext.webView.loadUrl("javascript:" + jsStr);
                }
            });
        }
    }

    @JavascriptInterface
    public void startLocation(String staff_group_id, String staffid, String staff_phone, String staff_name, String javascriptCallBack) {
        if (Build.VERSION.SDK_INT >= 23) {
            // The permission library is called on API 23 and above, and the service starts without
            // waiting for it.
            com.yanzhenjie.permission.a_2.a(this.mContext, c_2.d);
            com.yanzhenjie.permission.a_2.a(this.mContext).a(c_2.d).a();
        }

        // The sign-card receiver is registered before the service starts.
        mContext.registerSignCardReceiver();
        Intent startLocationIntent = new Intent(mContext, ManualSignService.class);
        // The staff fields go to the service as one JSON string under "workParam".
        JSONObject json = new JSONObject();
        try {
            json.put("region", staff_group_id);
            json.put("staffid", staffid);
            json.put("phone", staff_phone);
            json.put("name", staff_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startLocationIntent.putExtra("workParam", json.toString());
        startLocationIntent.putExtra("backFunction", javascriptCallBack);
        // The same ManualSignService handles all three location methods, told apart by cardType:
        // "0" to start here, the caller's type in uploadLocation, and "2" in stopLocation.
        startLocationIntent.putExtra("cardType", "0");
        mContext.startService(startLocationIntent);
    }

    /**
     * 开启或结束后台定位，每次调用切换一次状态
     */
    @JavascriptInterface
    public void startTimeLocation(String regionId, String operatorId, String operatorName, String operatorPhone, String systemId, String mJsCallBackMethod) {
        // Each call flips isFristClick. The page reply reflects only that flip, not whether the
        // service succeeded.
        Intent timeLocationIntent = new Intent(mContext, BackGroudLocationService.class);
        timeLocationIntent.putExtra("regionId", regionId);
        timeLocationIntent.putExtra("operatorId", operatorId);
        timeLocationIntent.putExtra("operatorName", operatorName);
        timeLocationIntent.putExtra("operatorPhone", operatorPhone);
        timeLocationIntent.putExtra("systemId", systemId);
        Map<String, String> infoMap = new HashMap<String, String>();
        // For example, the first call sends extra "true" and retCode "0". The second sends "false"
        // and retCode "-1". The third starts again.
        if (isFristClick) {
            timeLocationIntent.putExtra("isFristClick", "true");
            isFristClick = false;
            infoMap.put("retCode", "0");
            infoMap.put("retMessage", "开始定位！");
            final String retJson = new f().a(infoMap);
            mContext.webView.post(new Runnable() {
                @Override
                public void run() {
                    mContext.webView.loadUrl("javascript:" + mJsCallBackMethod + "(" + retJson + ")");
                }
            });
        } else {
            timeLocationIntent.putExtra("isFristClick", "false");
            isFristClick = true;
            infoMap.put("retCode", "-1");
            infoMap.put("retMessage", "结束定位！");
            final String retJson = new f().a(infoMap);
            mContext.webView.post(new Runnable() {
                @Override
                public void run() {
                    mContext.webView.loadUrl("javascript:" + mJsCallBackMethod + "(" + retJson + ")");
                }
            });
        }
        // The service is started in both cases and reads the isFristClick extra to tell start from
        // stop.
        mContext.startService(timeLocationIntent);
    }

    @JavascriptInterface
    public void uploadLocation(String address_string, String javascriptCallBack, String type) {
        if (Build.VERSION.SDK_INT >= 23) {
            com.yanzhenjie.permission.a_2.a(this.mContext, c_2.d);
            com.yanzhenjie.permission.a_2.a(this.mContext).a(c_2.d).a();
        }

        mContext.registerSignCardReceiver();
        Intent uploadLocationIntent = new Intent(mContext, ManualSignService.class);
        // The caller's address string goes under "signSequnce", with the caller's card type.
        uploadLocationIntent.putExtra("signSequnce", address_string);
        uploadLocationIntent.putExtra("backFunction", javascriptCallBack);
        uploadLocationIntent.putExtra("cardType", type);
        mContext.startService(uploadLocationIntent);
    }

    @JavascriptInterface
    public void stopLocation(String address_string, String javascriptCallBack) {
        // Unlike start and upload, no permission step runs here; cardType "2" is fixed.
        mContext.registerSignCardReceiver();
        Intent stopLocationIntent = new Intent(mContext, ManualSignService.class);
        stopLocationIntent.putExtra("signSequnce", address_string);
        stopLocationIntent.putExtra("backFunction", javascriptCallBack);
        stopLocationIntent.putExtra("cardType", "2");
        mContext.startService(stopLocationIntent);
    }

    @JavascriptInterface
    public void openSlidingMenu() {
        // Without a sliding menu the call does nothing. Otherwise the menu opens 200 ms later on
        // the WebView's thread.
        if (mContext.slidingMenu != null) {
            mContext.webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContext.slidingMenu.openMenu();
                }
            }, 200);
        }

    }

    @JavascriptInterface
    public void getBaseCapacitys(boolean scanFlag) {

        // The boolean from the script goes straight to restartReading.
        mContext.restartReading(scanFlag);
    }

    private boolean appIsInstalled(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which gives false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
            Log.e("已安装", packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("未安装", packageName);
            installed = false;
        }
        return installed;
    }


    /**
     * 检测APP是否安装
     *
     * @param packageName
     * @param mJsCallBackMethod
     */
    @JavascriptInterface
    public void checkAPKIsInstall(String packageName, String mJsCallBackMethod) {
        final String method = mJsCallBackMethod;
        Map<String, String> infoMap = new HashMap<String, String>();
        // The reply uses retCode "0" or "-1" with a retMsg text.
        if (appIsInstalled(packageName)) {
            infoMap.put("retCode", "0");
            infoMap.put("retMsg", "应用已安装!");
        } else {
            infoMap.put("retCode", "-1");
            infoMap.put("retMsg", "应用没有安装!");
        }
        f gson = new f();

        final String retJson = gson.a(infoMap);
        mContext.webView.post(new Runnable() {
            @Override
            public void run() {
                mContext.webView.loadUrl("javascript:" + method + "(" + retJson + ")");
            }
        });

    }

    /**
     * 下载应用安装包并安装
     *
     * @param androidInstallUrl
     * @param updateMessage
     */

    @JavascriptInterface
    public void downloadAPP(final String androidInstallUrl, String updateMessage) {
        // Storage is requested with code 3 when both permissions are missing; in that case no
        // dialog appears.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, 3);
        } else {
            mPullUpAPKDialog = MessageDialog.createWithTwoButtons(mContext, "提示", "未安装该应用，是否现在前往下载？", "是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPullUpAPKDialog.cancel();
                    try{
                        // The wait view is shown before the download starts. If starting it
                        // throws, for example for a URL the download manager rejects, the wait
                        // view closes and an error dialog shows.
                        openWaitView("应用正在下载中");
                        startDowmloadAPK(androidInstallUrl);
                    }catch (Exception e){
                        dismissWaitView();
                        mErroeDialog = MessageDialog.create(mContext,"提示","应用下载失败！请检测下载链接和网络连接！");
                        mErroeDialog.show();
                        mErroeDialog.setCancelable(true);
                        mErroeDialog.setCanceledOnTouchOutside(true);
                    }

                }
            }, "否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPullUpAPKDialog.cancel();

                }
            });
            // This prompt can be dismissed by back or an outside touch.
            mPullUpAPKDialog.setCancelable(true);
            mPullUpAPKDialog.setCanceledOnTouchOutside(true);
            mPullUpAPKDialog.show();
        }

    }

    /**
     * 获取应用版本信息
     *
     * @return
     */
    @JavascriptInterface
    public String getAppVersion() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        JSONObject obj = new JSONObject();
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            // The key is spelled "verison". If the lookup fails, the method returns "{}".
            obj.put("verison", packageInfo.versionName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 下载APK
     */
    private void startDowmloadAPK(String url) {
        // A new manager and receiver are taken for each download, replacing the fields from any
        // earlier one.
        mInstallManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mInstallService = new DownloadCompleteReceiver();
        DownloadManager.Request down = new DownloadManager.Request(
                Uri.parse(url));
        // Both mobile data and Wi-Fi are allowed.
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        down.setVisibleInDownloadsUi(true);
        down.allowScanningByMediaScanner();
        down.setMimeType("application/vnd.android.package-archive");

        // The file name is the last part after "/". For example, "a/b/app.apk" gives "app.apk",
        // and "a/b/" gives "b" because split drops the empty string at the end. The file goes into
        // the app's own external Downloads folder.
        down.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS,
                url.split("/")[url.split("/").length - 1]);
        // The ID is stored before the receiver is registered, so the receiver can match the
        // completion broadcast.
        mInstallService.downloadId = mInstallManager.enqueue(down);
        mContext.registerReceiver(mInstallService, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    class DownloadCompleteReceiver extends BroadcastReceiver {
        /**
         * Stays -1 until enqueue returns the real ID.
         */
        long downloadId = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // The wait view is dismissed before the ID check, so any completed download closes
                // it.
                dismissWaitView();
                long ID = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completions of other downloads are ignored, and the receiver stays registered
                // for this one.
                if (ID != downloadId) {
                    return;
                }
                // The receiver unregisters itself only after its own download completes.
                mContext.unregisterReceiver(this);
                Uri uri = mInstallManager.getUriForDownloadedFile(ID);
                // getUriForDownloadedFile gives null when the download did not succeed; in that
                // case nothing is installed.
                if (uri != null) {
                    installAPK(uri);
                }
            }
        }
    }

    /**
     * 安装APK文件
     */
    private void installAPK(Uri apk) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setType clears the data and setData clears the type, so only the final setDataAndType
        // decides what the installer gets.
        intent.setType("application/vnd.android.package-archive");
        intent.setData(apk);
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 图片上传
     */
    @JavascriptInterface
    public void submitFormWithMultiFiles(String filePaths, String fileElementIds, String isBase64, String uploadUrl, String mJsCallBackMethod) {
        // Delegates with empty form ID, upload params and package key.
        submitFormWithMultiFiles("", filePaths, fileElementIds, isBase64, uploadUrl, "", "", mJsCallBackMethod);
    }

    /**
     * 表单提交
     *
     * @param formElementId     表单元素ID
     * @param filePaths         文件路径,多个文件路径用逗号分隔
     * @param fileElementIds    文件路径ID,多个文件路径ID用逗号分隔
     * @param isBase64          是否转成base64
     * @param uploadUrl         文件上传URL
     * @param uploadJsonParams  文件上传参数
     * @param jsPackagKey       上传参数头
     * @param mJsCallBackMethod 提交完成回调函数
     */
    @JavascriptInterface
    public void submitFormWithMultiFiles(String formElementId, String filePaths, String fileElementIds, String isBase64, String uploadUrl, String uploadJsonParams, String jsPackagKey, String mJsCallBackMethod) {

        // Every argument is logged, including the upload parameters.
        Log.e("表单上传", "\nFormId:" + formElementId + "\nFilePaths:" + filePaths + "\nFileIds:" + fileElementIds + "\nFileSavePath:" + isBase64 + "\nUplpoadUrl:" + uploadUrl + "\nUploadParams:\nparamsHeader:" + jsPackagKey + uploadJsonParams + "\ncallBack:" + mJsCallBackMethod);

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, 3);
        } else {
            // Both lists are cleared before use; later adds assume they exist.
            if (mContext.deviceAddresses != null) {
                mContext.deviceAddresses.clear();
            }

            if (mContext.deviceNames != null) {
                mContext.deviceNames.clear();
            }
            mContext.deviceCallback = formElementId;
            mContext.orderNo = jsPackagKey;
            // For example, "a.jpg,b.jpg" puts two paths into deviceNames. The element IDs go into
            // deviceAddresses in the order given.
            String[] f = filePaths.split(",");
            for (int i = 0; i < f.length; i++) {
                mContext.deviceNames.add(f[i]);
            }

            String[] fId = fileElementIds.split(",");
            for (int i = 0; i < fId.length; i++) {
                mContext.deviceAddresses.add(fId[i]);
            }

            // uploadFilesWithParams reads these fields: jsonData holds isBase64, bluetoothPin the
            // URL, bankCode the JSON params, amount the callback, deviceCallback the form ID and
            // orderNo the package key.
            mContext.jsonData = isBase64;
            mContext.bluetoothPin = uploadUrl;
            mContext.bankCode = uploadJsonParams;
            mContext.amount = mJsCallBackMethod;
            mContext.uploadFilesWithParams();
        }
    }

    /**
     * 上传相册目录下的文件
     */
    @JavascriptInterface
    public void uploadFileToFsop(String filePaths, String mJsCallBackMethod) {
        // filePaths must not be null, since it is split before the empty check.
        String[] f = filePaths.split(",");
        String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";

        // The URL is always RequestUrl.CHECK_SERVER plus the servlet path; the caller cannot
        // choose it.
        mContext.bluetoothPin = RequestUrl.CHECK_SERVER + "/servlet/ChooseTelEnterServlet";
        Log.e("上传URL", mContext.bluetoothPin);
        mContext.amount = mJsCallBackMethod;
        if (!TextUtils.isEmpty(filePaths)) {
            mContext.deviceNames.clear();
            for (int i = 0; i < f.length; i++) {
                // Each name gets the camera folder in front. For example, "a.jpg,b.jpg" becomes
                // two absolute paths ending in DCIM/Camera/a.jpg and DCIM/Camera/b.jpg.
                mContext.deviceNames.add(path + f[i]);
            }
            mContext.uploadFiles();
        } else {
            // An empty list skips the upload and replies retCode "-1" with retInfo.
            f gson = new f();
            Map<String, String> infoMap = new HashMap<String, String>();

            infoMap.put("retCode", "-1");
            infoMap.put("retInfo", "文件上传失败,没有指定要上传的文件");
            final String retJson = gson.a(infoMap);

            mContext.webView.post(new Runnable() {
                @Override
                public void run() {

                    mContext.webView.loadUrl("javascript:" + mJsCallBackMethod + "(" + retJson + ")");

                }
            });

        }
    }

    /**
     * 上传指定路径的文件到指定URL
     */
    @JavascriptInterface
    public void uploadFileNewToFsop(String filePaths, String uploadUrl, final String mJsCallBackMethod) {

        String[] f = filePaths.split(",");
        // Same as uploadFileToFsop, except the caller gives the URL and the paths are used without
        // change.
        mContext.bluetoothPin = uploadUrl;
        Log.e("上传URL", mContext.bluetoothPin);
        mContext.amount = mJsCallBackMethod;
        if (!TextUtils.isEmpty(filePaths)) {
            mContext.deviceNames.clear();
            for (int i = 0; i < f.length; i++) {
                mContext.deviceNames.add(f[i]);
            }
            mContext.uploadFiles();
        } else {
            f gson = new f();
            Map<String, String> infoMap = new HashMap<String, String>();

            infoMap.put("retCode", "-1");
            infoMap.put("retInfo", "文件上传失败,没有指定要上传的文件");
            final String retJson = gson.a(infoMap);

            mContext.webView.post(new Runnable() {
                @Override
                public void run() {

                    mContext.webView.loadUrl("javascript:" + mJsCallBackMethod + "(" + retJson + ")");

                }
            });

        }
    }

    /**
     * 身份证照片生成并上传
     */
    @JavascriptInterface
    public void uploadIDCard(final String mJsCallBackMethod) {
        // The result can be a path, the marker "photoMeakException", or empty; each gets its own
        // reply.
        String path = mContext.captureIdCardImage();
        if (!TextUtils.isEmpty(path)) {
            // The marker gives retCode "-2"; an empty result gives "-1".
            if ("photoMeakException".equals(path)) {
                f gson = new f();
                Map<String, String> infoMap = new HashMap<String, String>();

                infoMap.put("retCode", "-2");
                infoMap.put("retInfo", "身份证照片合成异常！");
                final String retJson = gson.a(infoMap);

                mContext.webView.post(new Runnable() {
                    @Override
                    public void run() {

                        mContext.webView.loadUrl("javascript:" + mJsCallBackMethod + "(" + retJson + ")");

                    }
                });

            } else {
                // uploadFileToFsop puts the camera folder in front of the returned value, so it is
                // treated as a name or names under DCIM/Camera.
                uploadFileToFsop(path, mJsCallBackMethod);
            }
        } else {
            f gson = new f();
            Map<String, String> infoMap = new HashMap<String, String>();

            infoMap.put("retCode", "-1");
            infoMap.put("retInfo", "身份证照片生成失败！");
            final String retJson = gson.a(infoMap);

            mContext.webView.post(new Runnable() {
                @Override
                public void run() {

                    mContext.webView.loadUrl("javascript:" + mJsCallBackMethod + "(" + retJson + ")");

                }
            });
        }
    }

    /**
     * 启动人脸拍照界面
     */

    @JavascriptInterface
    public void openFaceCamre(String faceUrl, String staffId, String javascriptCallBack) {
        if (Build.VERSION.SDK_INT >= 23) {
            com.yanzhenjie.permission.a_2.a(this.mContext, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            com.yanzhenjie.permission.a_2.a(this.mContext).a(c_2.b, c_2.i).a();
        }
        // staffId is stored in phoneNumber. The face screen's result returns with request code 9.
        mContext.faceCallbackName = javascriptCallBack;
        mContext.faceUrl = faceUrl;
        mContext.phoneNumber = staffId;
        Intent intent = new Intent(mContext, FsopFaceActivity.class);
        mContext.startActivityForResult(intent, 9);
    }

    /**
     * 获取上传事件录音文件
     *
     * @param filePath
     * @param mJsCallBackMethod
     */
    @JavascriptInterface
    public void submitAudioRecoderFile(String filePath, String mJsCallBackMethod) {
        // Path and callback go straight to mContext's upload routine.
        mContext.uploadRecordFile(filePath, mJsCallBackMethod);
    }

    @JavascriptInterface
    public void createImageForPhoneLocal(String type, String backCallBack) {
        // The callback is stored and the sync receiver registered before any screen opens. A type
        // other than "IDCard" or "Sign" registers the receiver but opens nothing.
        mContext.asyncCallback = backCallBack;
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mContext.registerSyncReceiver();
        if (type.equals("IDCard")) {
            Intent idCardCrop = new Intent(this.mContext, IDCardConfirmActivity.class);
            mContext.startActivity(idCardCrop);
        } else if (type.equals("Sign")) {
            Intent signCrop = new Intent(this.mContext, AutographActivity.class);
            mContext.startActivity(signCrop);
        }
    }

    /**
     * 打开人脸动作检测界面
     */

    @JavascriptInterface
    public void openFaceActionCheckPage(String state,String nfc_url) {
        // Here a missing CAMERA or a missing RECORD_AUDIO alone triggers the request, which uses
        // code 3, the same code as the storage requests.
        if(ContextCompat.checkSelfPermission(this.mContext,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this.mContext,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},3);
        } else {
            // state goes into cachedResult and nfc_url into errorCallback. The face check result
            // returns with request code 8.
            this.mContext.cachedResult = state;
            Intent intent = new Intent(this.mContext, FaceActivity.class);
            this.mContext.errorCallback = nfc_url;
            this.mContext.startActivityForResult(intent, 8);
        }
    }
}
