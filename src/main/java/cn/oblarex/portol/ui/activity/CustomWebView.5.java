/*
 * Hosts a WebView page and serves its native requests: starting a polled location session,
 * checking network state, and reading identity cards through one of several reader libraries. The
 * reader is chosen by the string in applicationType, and every outcome is returned as JSON to the
 * page by calling the JavaScript function named in idCardCallback. startLocation shares
 * delayHandler, scanTimeoutTask, retryCount and locationValid with its one-second polling task,
 * and it asks the user to open system settings when the network or GPS is off. The readers report
 * through postIdCardCallback, which always runs the script on the WebView's thread, and a
 * successful read also stores its fields globally in Constants.idCardInfo.
 */
package cn.oblarex.portol.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import cn.com.selnorio.idcr.PersonInfo;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.interfaces.IDCardInfo;
import cn.oblarex.portol.interfaces.IDCardUnifiedInterface;
import cn.oblarex.portol.util.CommonMethod;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.widget.LoadingDialog;
import cn.oblarex.portol.widget.MessageDialog;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.cmcc.nativepackage.CardReader;
import com.cmcc.nativepackage.UnifiedIDCardReader;
import com.solravan.reader.IdCardInfo;
import com.solravan.reader.IdCardReader;
import com.ixnono.cmcc.nativepackage.HodIDCardUnified;
import com.cyrelio.cmcc.nativepackage.KTIDCardUnifiedIml;
import com.sdses.btlibforcmcctest.BtCardReader;
import com.sdses.btlibforcmcctest.ReadResult;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import org.json.JSONObject;

public class CustomWebView extends PortolBaseActivity implements View.OnClickListener {
    public Handler handler;
    /**
     * Reader selector tested by readIdCard3 against "1" to "4" and "6" to "9"; any other value,
     * null included, takes the unknown-device branch.
     */
    private String applicationType;
    public boolean debugEnabled = false;
    public static boolean debugMode = false;
    public WebView webView;
    /**
     * Name of the page's JavaScript function that postIdCardCallback calls; it must hold a
     * function name before any read, since it is joined into the script text as it stands.
     */
    private String idCardCallback;
    public String deviceCallback;
    public String filePathDomId;
    private MessageDialog confirmDialog;
    public LoadingDialog loadingDialog;
    private MessageDialog errorDialog;
    private String locationCallback;
    /**
     * Handler that runs the location polling task; startLocation calls it directly, so it must be
     * non-null before that method is used.
     */
    private Handler delayHandler;
    /**
     * Pending polling task from the latest startLocation call, kept so a later call or a settings
     * prompt can remove it from delayHandler.
     */
    private Runnable scanTimeoutTask;
    public String nfcCallback2;
    /**
     * Reader object for types "6" to "9", set just before readIdCardOverBluetooth is called.
     */
    private IDCardUnifiedInterface idCardDevice;
    private String deviceName;
    /**
     * Starts at -1; the type "2" branch of readIdCard3 routes the value 90 to checkCardRecord and
     * hands any other value to sendReadResult.
     */
    private int cardReadResult = -1;
    Intent intent;
    public String jsonData;
    public ArrayList<String> deviceAddresses;
    private String bluetoothAddress;
    public String bluetoothPin;
    private CardReader nativeCardReader;
    public NfcAdapter nfcAdapter = null;
    private boolean asyncReceiverRegistered;
    public AMapLocationClient locationClient = null;
    /**
     * Number of times the polling task has run since its last reset; several paths set it back to
     * 0 so a new session starts counting afresh.
     */
    private int retryCount = 0;
    /**
     * Flag the polling task checks to decide whether to keep polling; the task and the settings
     * prompts both set it back to false.
     */
    private boolean locationValid = false;

    /**
     * Stores the callback name, sets up the client and its options, and schedules the polling
     * task; type "NET" or "GPS" then adds a check that can cancel the poll and show a settings
     * prompt. type must not be null, because equals is called on it. Any other value starts the
     * session with no check.
     */
    public void startLocation(String type, String callBackMethod) {
        locationCallback = callBackMethod;
        // The client is created once and reused, so the location listener is attached only on the
        // first call.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            //设置定位监听
            locationClient.setLocationListener(locationListener);
        }
        // A fresh option object is built on every call and applied even to a client that already
        // exists, so these settings always replace earlier ones.
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.b(true);
        locationOption.d(true);
        locationOption.c(false);
        locationOption.a(1000L);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(locationOption);
        // When a session is already running, b() is called on it and any pending poll is removed
        // with its counter reset, so a second call does not leave two polling tasks running.
        if (locationClient.isStarted()) {
            locationClient.b();
            if (scanTimeoutTask != null) {
                delayHandler.removeCallbacks(scanTimeoutTask);
                retryCount = 0;
                scanTimeoutTask = null;
            }
        }
        // a() is called on every path, before the network and GPS checks below are made.
        locationClient.a();
        // Runs once a second. Each run adds one to retryCount. Past 10 runs it resets the counter
        // and does not post itself again. While locationValid is false it posts itself again after
        // 1000 ms. Otherwise it stops and clears both the flag and the counter. Example: if the
        // flag never turns true, runs at about 1 s to 10 s post again, and the 11th run, at about
        // 11 s, sees retryCount 11 and stops.
        scanTimeoutTask = new Runnable() {

            @Override
            public void run() {

                retryCount++;
                if (retryCount > 10) {
                    delayHandler.post(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                    delayHandler.removeCallbacks(this);
                    retryCount = 0;
                } else if (!locationValid) {
                    delayHandler.postDelayed(this, 1000L);
                } else {
                    delayHandler.removeCallbacks(this);
                    retryCount = 0;
                    locationValid = false;
                }
                Log.e("定位检测", retryCount + "");
            }
        };
        // The first check runs one second after the session starts, not at once.
        delayHandler.postDelayed(scanTimeoutTask, 1000L);
        // 无网络连接时提示打开设置界面
        if (type.equals("NET") && !isNetworkConnected(CustomWebView.this)) {
            // With no connection, the poll is removed and the counter and flag reset, so no
            // polling runs while the prompt is open.
            if (scanTimeoutTask != null) {
                delayHandler.removeCallbacks(scanTimeoutTask);
                retryCount = 0;
                locationValid = false;
            }
            if (locationClient.isStarted()) {
                locationClient.b();
            }
            // The dialog is built once and shown again on later calls; its button handlers refer
            // to the confirmDialog field, so that field must keep pointing at this dialog.
            if (confirmDialog == null) {
                confirmDialog = MessageDialog
                        .create(this, "提示",
                                "当前手机没有网络连接，是否打开设置界面", "是",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        confirmDialog.cancel();
                                        // Tries the wireless settings screen first and falls back
                                        // to the general settings screen if no activity handles
                                        // it; a failure of the fallback is ignored, and the dialog
                                        // is already closed by then.
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                                        // NEW_TASK makes the settings screen open in its own task.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException ex) {
                                            intent.setAction(Settings.ACTION_SETTINGS);
                                            try {
                                                startActivity(intent);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }, "否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        confirmDialog.cancel();
                                    }
                                });
            }
            confirmDialog.show();
            // Touching outside the dialog or pressing back will not close it, so the user must
            // pick one of the two buttons.
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setCancelable(false);
        }

        // GPS未开启时提示打开设置界面
        if (type.equals("GPS")) {
            // 获取定位管理器
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // 判断GPS模块是否开启，如果没有则提示打开
            if (!locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Same cleanup as the no-network case: the pending poll is removed and the counter
                // and flag reset before the prompt is shown.
                if (scanTimeoutTask != null) {
                    delayHandler.removeCallbacks(scanTimeoutTask);
                    retryCount = 0;
                    locationValid = false;
                }
                if (locationClient.isStarted()) {
                    locationClient.b();
                }
                // Built once and reused like confirmDialog; its buttons close it through the
                // errorDialog field.
                if (errorDialog == null) {
                    errorDialog = MessageDialog
                            .create(this, "提示",
                                    "当前手机没有打开GPS定位服务，是否现在打开设置界面",
                                    "是", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                            int arg1) {
                                            errorDialog.cancel();
                                            Intent intent = new Intent();
                                            // Opens the location source settings first and falls
                                            // back to the general settings screen, ignoring a
                                            // second failure.
                                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException ex) {
                                                intent.setAction(Settings.ACTION_SETTINGS);
                                                try {
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    }, "否", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                            int arg1) {
                                            errorDialog.cancel();
                                        }
                                    });
                }

                errorDialog.show();
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.setCancelable(false);
            }
        }
    }

    /**
     * Always hands the fixed code 90 to checkCardRecord, the same value the type "2" branch of
     * readIdCard3 checks for.
     */
    public void restartReading(boolean isSingleCard) {
        int readCardResult = 90;
        checkCardRecord(readCardResult);
    }


    /**
     * 判断当前的网络连接状态
     */
    public boolean isNetworkConnected(Activity c) {
        boolean flag = false;
        ConnectivityManager cm = (ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] ni = cm.getAllNetworkInfo();
            if (ni != null && ni.length > 0) {
                for (int i = 0; i < ni.length; i++) {
                    if (ni[i].getState() == android.net.NetworkInfo.State.CONNECTED) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }


    private void postIdCardCallback(JSONObject json) {
        // JSONObject.quote turns the JSON text into a JavaScript string literal, so the page
        // receives a string it must parse. Example: {"retCode":"0"} becomes
        // callbackName("{\"retCode\":\"0\"}").
        final String script = idCardCallback + "(" + JSONObject.quote(json.toString()) + ")";
        // Posting to the WebView moves the script onto its thread, so reader callbacks and other
        // threads can call this method.
        webView.post(() -> {
            // evaluateJavascript exists from API 19; older devices run the same script through a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, null);
            } else {
                webView.loadUrl("javascript:" + script);
            }
        });
    }


    public void registerSyncReceiver() {
        // The flag is set before the receiver is registered for the com.newland.syncbackrecive
        // action.
        asyncReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.newland.syncbackrecive");
        registerReceiver(jsValueReceiver, filter);
    }


    /**
     * Dispatches on applicationType and reports to the page through postIdCardCallback. Success
     * JSON carries retCode "0" and status "2"; failure JSON carries retCode "1" and status "1". In
     * both, deviceType repeats the type code. Types "1" to "4" build the JSON here, type "2" goes
     * to checkCardRecord or sendReadResult, and types "6" to "9" only pick idCardDevice and
     * deviceName before calling readIdCardOverBluetooth. loadingDialog must be non-null, since
     * most paths close it.
     */
    public void readIdCard3(String addr) {
        if ("1".equals(applicationType)) {
            // Type "1" works through callbacks: this call only registers them, and results arrive
            // later through onStatus and onCardRead.
            nativeCardReader = new CardReader(this, new CardReader.CardCallback() {
                @Override
                public void onStatus(int status, final String text) {
                    // Status values above 3 count as a failed read and send the reader's own text
                    // plus a prompt to place the card again. Values 1 and 2 are shown as a toast
                    // on the UI thread, and 3 does nothing. The dialog is closed after every
                    // status report.
                    if (status > 3) {// 读卡失败
                        JSONObject json = new JSONObject();
                        try {
                            json.put("retCode", "1");
                            json.put("retMsg", text+",请重新放置身份证");
                            json.put("status", "1");
                            json.put("deviceType", "1");
                            json.put("deviceName", "惠泉");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        postIdCardCallback(json);
                    } else if (status == 1 || status == 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(text);
                            }
                        });
                    }
                    loadingDialog.close();
                }

                @Override
                public void onCardRead(PersonInfo personInfo) {
                    // If any step below throws, the exception is only printed and the partly
                    // filled JSON is still posted, so the page can get a success code with fields
                    // missing.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("retCode", "0");
                        json.put("retMsg", "读取成功");
                        json.put("status", "2");
                        json.put("deviceType", "1");
                        json.put("deviceName", "惠泉");
                        // Name, number, address and issuing authority are converted with
                        // fullWidthToHalfWidth for the page, while the copy saved in
                        // Constants.idCardInfo keeps the values exactly as read.
                        json.put("readName", fullWidthToHalfWidth(personInfo.name));
                        json.put("readIdNo", fullWidthToHalfWidth(personInfo.idNum));
                        json.put("phone_type", Build.MODEL);
                        json.put("readAddress", fullWidthToHalfWidth(personInfo.address));
                        json.put("certeffdate", personInfo.validStart);
                        json.put("certexpdate", personInfo.validEnd);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        Bitmap bitmap = personInfo.getPersonPhoto();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        // The photo is compressed as JPEG at quality 100 and Base64 encoded with
                        // flag 0, the default mode.
                        String portraitPhoto = Base64.encodeToString(bos.toByteArray(), 0);
                        json.put("imageA", portraitPhoto);
                        json.put("idCardSex", personInfo.sex.trim());
                        json.put("idCardNation", CommonMethod.formatNation(personInfo.nation));
                        // The birthday is cut as four year digits, then two month digits, then two
                        // day digits, with leading zeros passed through trimZeroOfAhead. Example:
                        // "19900305" gives year "1990", month taken from "03" and day taken from
                        // "05". A birthday shorter than 8 characters throws and leaves the JSON
                        // partly filled.
                        json.put("idCardBirth_Year", personInfo.birthday.substring(0, 4));
                        json.put("idCardBirth_Month", CommonMethod
                                .trimZeroOfAhead(personInfo.birthday.substring(4, 6)));
                        json.put("idCardBirth_Day", CommonMethod
                                .trimZeroOfAhead(personInfo.birthday.substring(6, 8)));
                        json.put("idCardOrganization", fullWidthToHalfWidth(personInfo.authority));
                        json.put("idCardValidity", CommonMethod.formatValidityDate(personInfo.validStart + "-" + personInfo.validEnd));
                        Log.e("惠泉读卡信息返回", json.toString());
                        IDCardInfo idCardInfo = new IDCardInfo();
                        idCardInfo.setIdCardName(personInfo.name);
                        idCardInfo.setIdCardBirth(personInfo.birthday);
                        idCardInfo.setIdCardNation(personInfo.nation);
                        idCardInfo.setIdCardAddress(personInfo.address);
                        idCardInfo.setIdCardSex(personInfo.sex);
                        idCardInfo.setIdCardIDNum(personInfo.idNum);
                        idCardInfo.setIdCardImgBase64Str(portraitPhoto);
                        idCardInfo.setIdCardOrganization(personInfo.authority);
                        idCardInfo.setIdCardValidity(personInfo.validStart + "-" + personInfo.validEnd);
                        // Stores the result globally, replacing whatever an earlier read left
                        // there.
                        Constants.idCardInfo = idCardInfo;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    postIdCardCallback(json);
                    loadingDialog.close();
                }
            });
            // Connects to the reader at addr, which starts the callback flow above.
            nativeCardReader.connectReader(addr);
        } else if ("2".equals(applicationType)) {
            // The stored result code picks the path: the value 90 goes to checkCardRecord, and any
            // other value, the initial -1 included, goes to sendReadResult.
            if (90 == cardReadResult) {
                checkCardRecord(cardReadResult);
            } else {
                sendReadResult(cardReadResult, true);
            }
        } else if ("3".equals(applicationType)) { // 华大
            String packagename = getPackageName();
            String rPassword = "123456";
            try {
                // Type "3" reads at once on the calling thread and uses the bluetoothAddress
                // field, not the addr argument.
                IdCardInfo mIdCardInfo = new IdCardReader().readCard(
                        packagename, rPassword, bluetoothAddress);
                // Only result code "90" is handled as a successful read; any other code sends the
                // retry JSON below.
                if (mIdCardInfo.resultCode.equals("90")) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("retCode", "0");
                        json.put("retMsg", "读取成功");
                        json.put("status", "2");
                        json.put("deviceType", "3");
                        json.put("deviceName", "华大");
                        json.put("readName", fullWidthToHalfWidth(mIdCardInfo.name));
                        json.put("readIdNo", fullWidthToHalfWidth(mIdCardInfo.idNumber));
                        json.put("readAddress", fullWidthToHalfWidth(mIdCardInfo.address));
                        json.put("phone_type", Build.MODEL);
                        IdCardReader reader = new IdCardReader();
                        // The raw photo data is turned into ARGB pixels and wrapped as a 102 by
                        // 126 bitmap before it is Base64 encoded.
                        Bitmap bmp = Bitmap.createBitmap(reader.toArgbInts(mIdCardInfo.photoData),
                                102, 126, Bitmap.Config.ARGB_8888);
                        String portraitPhoto = bitmapToBase64(bmp);
                        json.put("imageA", portraitPhoto);
                        json.put("certeffdate", mIdCardInfo.validStart);
                        String certexpdate = mIdCardInfo.validEnd.trim();
                        // An end date shorter than 8 characters once trimmed is replaced by the
                        // text "长期". Example: "20301231" is kept as it is, while "" becomes "长期".
                        // The same value is used for idCardValidity and the saved record.
                        if (certexpdate.length() < 8) {
                            certexpdate = "长期";
                        }
                        json.put("certexpdate", certexpdate);
                        json.put("idCardSex", mIdCardInfo.sex.trim());
                        json.put("idCardNation", CommonMethod.formatNation(mIdCardInfo.nation));
                        json.put("idCardBirth_Year", mIdCardInfo.birthday.substring(0, 4));
                        json.put("idCardBirth_Month", CommonMethod.trimZeroOfAhead(mIdCardInfo.birthday.substring(4, 6)));
                        json.put("idCardBirth_Day", CommonMethod.trimZeroOfAhead(mIdCardInfo.birthday.substring(6, 8)));
                        json.put("idCardOrganization", fullWidthToHalfWidth(mIdCardInfo.authority));
                        json.put("idCardValidity", CommonMethod.formatValidityDate(mIdCardInfo.validStart + "-" + certexpdate));
                        IDCardInfo idCardInfo = new IDCardInfo();
                        idCardInfo.setIdCardName(mIdCardInfo.name);
                        idCardInfo.setIdCardSex(mIdCardInfo.sex);
                        idCardInfo.setIdCardNation(mIdCardInfo.nation);
                        idCardInfo.setIdCardBirth(mIdCardInfo.birthday);
                        idCardInfo.setIdCardAddress(mIdCardInfo.address);
                        idCardInfo.setIdCardImgBase64Str(portraitPhoto);
                        idCardInfo.setIdCardIDNum(mIdCardInfo.idNumber);
                        idCardInfo.setIdCardValidity(mIdCardInfo.validStart + "-" + certexpdate);
                        idCardInfo.setIdCardOrganization(mIdCardInfo.authority);
                        Constants.idCardInfo = idCardInfo;
                    } catch (Exception e) {
                        Log.e("华大身份证读卡异常", e.toString());
                    }
                    Log.e("华大设备读取返回", json.toString());
                    postIdCardCallback(json);
                    loadingDialog.close();
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("retCode", "1");
                        json.put("retMsg", "请重新放置身份证");
                        json.put("status", "1");
                        json.put("deviceType", "3");
                        json.put("deviceName", "华大");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    postIdCardCallback(json);
                    loadingDialog.close();
                }
            } catch (Exception e) {
                // A thrown read error is sent to the page as a failure; the loading dialog is not
                // closed on this path.
                JSONObject json = new JSONObject();
                try {
                    json.put("retCode", "1");
                    json.put("retMsg", "读卡异常,请重新放置身份证");
                    json.put("status", "1");
                    json.put("deviceType", "3");
                    json.put("deviceName", "华大");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                postIdCardCallback(json);
            }
        } else if ("4".equals(applicationType)) { // 神思
            JSONObject json;
            // Type "4" also reads at once on the calling thread, using addr, and the reader is
            // closed on every path below.
            BtCardReader btCardReader = new BtCardReader();
            try {
                ReadResult readResult = btCardReader.readCard(
                        addr, null);
                json = new JSONObject();
                // A null result and a code other than "90" both send the same retry JSON.
                if (readResult != null) {
                    if (readResult.resultCode.equals("90")) {
                        json.put("retCode", "0");
                        json.put("retMsg", "读取成功");
                        json.put("status", "2");
                        json.put("deviceType", "4");
                        json.put("deviceName", "神思");
                        json.put("readName", fullWidthToHalfWidth(readResult.name));
                        json.put("readIdNo", fullWidthToHalfWidth(readResult.idNumber));
                        json.put("readAddress", fullWidthToHalfWidth(readResult.address));
                        json.put("phone_type", Build.MODEL);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        Bitmap bmp = readResult.photo;
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        byte[] b = bos.toByteArray();
                        String portraitPhoto = Base64.encodeToString(b, 0);
                        json.put("imageA", portraitPhoto);
                        // Validity is read as two 8-character dates around one separator
                        // character. Example: "20200101-20300101" gives "20200101" as the start
                        // and "20300101" as the end, while the full string goes to
                        // formatValidityDate and the saved record.
                        json.put("certeffdate", readResult.validity.substring(0, 8));
                        json.put("certexpdate",
                                (readResult.validity.substring(9, 17)));
                        json.put("idCardSex", readResult.sex.trim());
                        json.put("idCardNation", CommonMethod.formatNation(readResult.nation));
                        json.put("idCardBirth_Year", readResult.birthday.substring(0, 4));
                        json.put("idCardBirth_Month", CommonMethod
                                .trimZeroOfAhead(readResult.birthday.substring(4, 6)));
                        json.put("idCardBirth_Day", CommonMethod
                                .trimZeroOfAhead(readResult.birthday.substring(6, 8)));
                        json.put("idCardOrganization", fullWidthToHalfWidth(readResult.authority.trim()));
                        json.put("idCardValidity", CommonMethod.formatValidityDate(readResult.validity));
                        btCardReader.close();
                        IDCardInfo idCardInfo = new IDCardInfo();
                        idCardInfo.setIdCardName(readResult.name);
                        idCardInfo.setIdCardSex(readResult.sex);
                        idCardInfo.setIdCardNation(readResult.nation);
                        idCardInfo.setIdCardBirth(readResult.birthday);
                        idCardInfo.setIdCardAddress(readResult.address);
                        idCardInfo.setIdCardIDNum(readResult.idNumber);
                        idCardInfo.setIdCardImgBase64Str(portraitPhoto);
                        idCardInfo.setIdCardOrganization(readResult.authority);
                        idCardInfo.setIdCardValidity(readResult.validity);
                        Constants.idCardInfo = idCardInfo;
                    } else {
                        json.put("retCode", "1");
                        json.put("retMsg", "请重新放置身份证");
                        json.put("status", "1");
                        json.put("deviceType", "4");
                        json.put("deviceName", "神思");
                        btCardReader.close();
                    }
                } else {
                    json.put("retCode", "1");
                    json.put("retMsg", "请重新放置身份证");
                    json.put("status", "1");
                    json.put("deviceType", "4");
                    json.put("deviceName", "神思");
                    btCardReader.close();
                }
                Log.e("神思读取返回数据", json.toString());
                postIdCardCallback(json);
                loadingDialog.close();
            } catch (Exception e) {
                e.printStackTrace();
                // When the read throws, the user only gets a toast and nothing is posted to the
                // page; the reader and the loading dialog are still closed.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showToast("读卡失败,请重新读取！");
                    }
                });
                try {
                    btCardReader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                loadingDialog.close();
            }
        } else if ("6".equals(applicationType)) {
            // Type "6" runs readIdCardOverBluetooth on the UI thread, while types "7" to "9" call
            // it on the current thread.
            idCardDevice = new KTIDCardUnifiedIml();
            deviceName = "卡尔";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readIdCardOverBluetooth();
                }
            });
        } else if ("7".equals(applicationType)) {
            idCardDevice = new UnifiedIDCardReader();
            deviceName = "森锐";
            readIdCardOverBluetooth();
        } else if ("8".equals(applicationType)) {
            idCardDevice = new HodIDCardUnified();
            deviceName = "恒鸿达";
            readIdCardOverBluetooth();
        } else if ("9".equals(applicationType)) {
            idCardDevice = new com.tordavan.cmcc.nativepackage.EpsIdCardReader();
            deviceName = "易普森";
            readIdCardOverBluetooth();
        } else {
            // Any other type, including "5" and null, gets a toast and a closed loading dialog,
            // and nothing is posted to the page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("未知的设备类型,读卡失败！");
                }
            });
            loadingDialog.close();
        }
    }
}
