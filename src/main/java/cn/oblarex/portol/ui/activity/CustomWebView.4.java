package cn.oblarex.portol.ui.activity;
import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SearchView;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.crypto.StringCrypto;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.widget.LoadingDialog;
import cn.oblarex.portol.widget.MessageDialog;
import cn.oblarex.portol.util.ClsUtils;
import cn.oblarex.portol.util.PublicJavaScriptInterface;

import com.huawei.g3pluginjar.Function;
import com.lanvovel.idcard.OTGReadCardAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.q;
import org.json.JSONObject;

/**
 * @desc 自定义WebView功能的Activity
 */
public class CustomWebView extends PortolBaseActivity implements View.OnClickListener {

    public static boolean debugMode = false;

    public LoadingDialog loadingDialog;

    // UI
    public SearchView searchView;
    public WebView webView;

    public String navMode;
    public Function g3Function;
    private String[][] cardTable;
    private OkHttpClient httpClient;
    public String asyncCallback;
    public String deviceCallback;
    public AudioRecordEndBroadcast audioRecordReceiver;
    private OTGReadCardAPI otgCardReader;
    private MessageDialog progressDialog;
    private String searchUrl;
    private Map<String, String> paramMap;
    private String pageUrl;
    private String pageTitle2;
    private String landscapeEnabled;
    private String extraParams;
    private String firstImageEnabled;
    private String firstImageUrl;
    private String firstNavScript;
    private String hasSecondRightBtn;
    private String secondRightIcon;
    private String secondRightJs;
    private String backUrl;
    public Handler handler;
    Intent intent;
    public String fileName;
    public String jsonData;
    public ArrayList<String> deviceAddresses;
    public String cardNo;
    public String cardHolder;
    public String navAction;
    public boolean cancelled;
    public String customScript;
    public String nfcCallback;
    public boolean debugEnabled = false;
    private BluetoothAdapter bluetoothAdapter = null;
    private int cardReadResult = -1;

    // NFC
    public NfcAdapter nfcAdapter = null;
    private PendingIntent nfcPendingIntent = null;
    private IntentFilter nfcIntentFilter = null;

    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                showAlert("" + message.obj);
            }
        }
    };

    /**
     * 查询身份证读取记录，并在主线程回传结果.
     *
     * @param resultCode 读卡结果码
     */
    private void checkCardRecord(final int resultCode) {
        httpClient = createHttpClient();
        String encrypt = "";
        try {
            JSONObject paramJsonObj = new JSONObject();
            paramJsonObj.put("cardNumber", otgCardReader.CardNo());
            encrypt = StringCrypto.encrypt(paramJsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = q.a(MediaType.a("text/plain; charset=utf-8"), encrypt.getBytes());
        Request request = new Request.Builder().a("https://203.0.113.10:20001/").a(body).a();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendReadResult(-98, false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean isHaveRecord = false;
                StringBuffer strBuff = new StringBuffer();
                try {
                    InputStream inputStream = response.e().c();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                    BufferedReader br = new BufferedReader(inputStreamReader);
                    String line;
                    while ((line = br.readLine()) != null) {
                        strBuff.append(line + "\n");
                    }
                    String temp = strBuff.toString();
                    Log.e("身份证读取记录查询接口返回", temp);
                    temp = StringCrypto.decrypt(temp);
                    Log.e("身份证读取记录查询接口返回数据解密后：", temp);
                    JSONObject json = new JSONObject(temp);
                    isHaveRecord = json.getBoolean("isHaveRecord");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean result = isHaveRecord;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendReadResult(resultCode, result);
                    }
                });
            }
        });
    }

    /**
     * 将View的内容绘制成图片.
     *
     * @param scrollView 要截取的View.
     * @return 截图.
     */
    private Bitmap captureView(View scrollView) {
        int w = scrollView.getWidth();
        int h = scrollView.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        scrollView.layout(0, 0, w, h);
        scrollView.draw(canvas);
        return bmp;
    }
    private void readIdCard2(String deviceTypeT, final String mac) {
        if ("2".equals(deviceTypeT)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        ArrayList<String> urlpath = new ArrayList<>();
                        urlpath.add("203.0.113.10");
                        otgCardReader = new OTGReadCardAPI(CustomWebView.this, urlpath);
                        otgCardReader.setlogflag(1);
                        otgCardReader.setmac(mac);
                        cardReadResult = otgCardReader.BtReadCard(bluetoothAdapter, "123456");
                        otgCardReader.release();
                    } catch (Exception e) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = e.toString();
                        errorHandler.sendMessage(message);
                        // 释放资源
                        otgCardReader.release();
                    }
                    bluetoothHandler.sendEmptyMessage(1);
                }
            }.start();
        } else {
            readIdCard3(mac);
        }
    }

    /**
     * 全角转半角.
     *
     * @param fullWidthStr String.
     * @return String.
     */
    public static String fullWidthToHalfWidth(String fullWidthStr) {
        char[] charArray = fullWidthStr.toCharArray();
        // 对全角字符转换的char数组遍历
        for (int i = 0; i < charArray.length; ++i) {
            int charIntValue = (int) charArray[i];
            // 如果符合转换关系,将对应下标之间减掉偏移量65248;如果是空格的话,直接做转换
            if (charIntValue > 0xFF00 && charIntValue <= 0xFF5E) {
                charArray[i] = (char) (charIntValue - 65248);
            } else {
                if (charIntValue == 0x3000) {
                    charArray[i] = (char) 32;
                }
            }
        }
        return new String(charArray);
    }

    /**
     * @desc 与蓝牙设备配对
     * @param mac  蓝牙mac地址
     * @param pinCode 蓝牙PIN码
     * @return 是否配对成功
     */
    private static boolean pairBluetoothDevice(String mac, String pinCode) {
        boolean result = true;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);

        if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            try {
                Log.e("mylog", "NOT BOND_BONDED");
                ClsUtils.setPin(bluetoothDevice.getClass(), bluetoothDevice, pinCode);
                ClsUtils.createBond(bluetoothDevice.getClass(), bluetoothDevice);
            } catch (Exception e) {
                Log.e("mylog", "setPiN failed!");
                e.printStackTrace();
                result = false;
            }
        } else {
            Log.e("mylog", "HAS BOND_BONDED");
            try {
                ClsUtils.createBond(bluetoothDevice.getClass(), bluetoothDevice);
                ClsUtils.setPin(bluetoothDevice.getClass(), bluetoothDevice, pinCode); // 手机和蓝牙采集器配对
                ClsUtils.createBond(bluetoothDevice.getClass(), bluetoothDevice);
            } catch (Exception e) {
                Log.e("mylog", "setPiN failed!");
                e.printStackTrace();
                result = false;
            }
        }

        return result;
    }
    /**
     * @desc 连接蓝牙设备
     * @param deviceType 设备类型
     * @param address 蓝牙设备mac地址
     */
    private void connectBluetoothDevice(final String deviceType, final String address) {
        if (address != null && !address.equals("")) {
            if (pairBluetoothDevice(address, getBluetoothPin(deviceType))) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AsyncTask asyncTask = new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                readIdCard2(deviceType, address);
                                return null;
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancel(true);
                                        loadingDialog.dismiss();
                                    }
                                }, 15000);
                            }
                        };
                        asyncTask.execute();
                    }
                }, 1000);
            } else {
                showToast("蓝牙配对失败！");
            }
        } else {
            showToast("获取设备蓝牙地址失败！");
            loadingDialog.dismiss();
        }
        progressDialog.cancel();
    }

    /**
     * @desc 本地文件发送成功后删除文件
     * @param deleteFile 需要删除的文件路径
     * @param result  返回数据的JSON字符串
     */
    private void deleteFileIfSuccess(String deleteFile, String result) {
        try {
            JSONObject submitInfoJsonObject = new JSONObject(result);
            String retCode = submitInfoJsonObject.getString("retCode");
            if ("0".equals(retCode)) {
                File file = new File(deleteFile);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 将字符串中的"+"替换为"%2B"，空串返回null */
    private String encodePlusSign(String str) {
        return str != null && !str.equals("") ? str.replaceAll("\\+", "%2B") : null;
    }

    /**
     * @desc 根据设备名指定设备类型
     * @param deviceName 连接的蓝牙设备名
     * @return 设备类型
     */
    private String getDeviceType(String deviceName) {
        String deviceType = "0";

        if (deviceName != null && (deviceName.startsWith("Dual") || deviceName.startsWith("BT") || deviceName.startsWith("BM"))) {
            deviceType = "2";
        } else if (deviceName != null && (deviceName.startsWith("SS"))) {
            deviceType = "4";
        } else if (deviceName != null && (deviceName.equals("HD-100"))) {
            deviceType = "9";
        } else if (deviceName != null && (deviceName.startsWith("HD"))) {
            deviceType = "3";
        } else if (deviceName != null && (deviceName.contains("linvor"))) {
            deviceType = "1";
        } else if (deviceName != null && (deviceName.startsWith("KT"))) {
            deviceType = "6";
        } else if (deviceName != null && (deviceName.startsWith("SR"))) {
            deviceType = "7";
        } else if (deviceName != null && (deviceName.startsWith("HOD"))) {
            deviceType = "8";
        }
        return deviceType;
    }

    /**
     * @desc 错误日志输出弹框
     * @param message 错误消息
     */
    private void showAlert(String message) {
        MessageDialog errorDialog = MessageDialog.create(this, "提示", message, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        errorDialog.show();
        errorDialog.setCancelable(true);
        errorDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * @desc 获取蓝牙设备PIN码 
     * @param deviceType 设备类型
     * @return PIN码
     */
    private String getBluetoothPin(String deviceType) {
        String pin = "0000";

        if ("2".equals(deviceType) || "9".equals(deviceType)) {
            pin = "1234";
        } else if ("6".equals(deviceType)) {
            pin = "123456";
        }

        return pin;
    }

    /**
     * <p>切分字符串，含多个"-"时只保留第一段和最后一段
     * <p>例如: aaa-bbb-ccc => {aaa, ccc}
     *
     * @param str 需要切分的字符串
     * @return 切分后的字符串数组
     */
    private String[] splitByDash(String str) {
        if (str != null) {
            int startIndex = str.indexOf("-");
            int endIndex = str.lastIndexOf("-");
            if (startIndex > 0 && endIndex > startIndex) {
                str = str.substring(0, startIndex).trim() + "-" + str.substring(endIndex + 1).trim();
            }
            return str.split("-");
        }
        return null;
    }

    /** 获取会话参数的参数串，如果没有返回"" */
    private String getSessionParams(){
        return !TextUtils.isEmpty(AppState.loginInfo) ? AppState.loginInfo.replaceAll("operatorName", "oper_name").replaceAll("orgName", "org_name").replaceAll("stafferid", "staff_id") : "";
    }

    private void enableNfcForeground() {
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, new IntentFilter[]{nfcIntentFilter}, cardTable);
        }
    }

    private void disableNfcForeground() {
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * @desc 解析传到页面的参数（参数统一在这里方便修改参数名称等变动）
     */
    private void parseParams() {
        if (paramMap != null) {
            pageUrl = paramMap.get("url");
            navMode = paramMap.get("titleFlag") == null ? "" : paramMap.get("titleFlag");
            pageTitle2 = paramMap.get("title") == null ? "" : paramMap.get("title");
            landscapeEnabled = paramMap.get("screenType") == null ? "" : paramMap.get("screenType");
            firstImageEnabled = paramMap.get("hasRightBtn") == null ? "" : paramMap.get("hasRightBtn");
            firstImageUrl = paramMap.get("rightIcon") == null ? "" : paramMap.get("rightIcon");
            firstNavScript = paramMap.get("rightJs") == null ? "" : paramMap.get("rightJs");
            hasSecondRightBtn = paramMap.get("hasRightBtn1") == null ? "" : paramMap.get("hasRightBtn1");
            secondRightIcon = paramMap.get("rightIcon1") == null ? "" : paramMap.get("rightIcon1");
            secondRightJs = paramMap.get("rightJs1") == null ? "" : paramMap.get("rightJs1");
            extraParams = paramMap.get("param") == null ? "" : paramMap.get("param");
            backUrl = paramMap.get("fsopBackUrl") == null ? "" : paramMap.get("fsopBackUrl");
        }
    }

    /**
     * @desc 设置WEB视图属性及交互函数
     */
    private void initWebView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchUrl = "";
                if (query.startsWith("https://") || query.startsWith("http://")) {
                    searchUrl = query;
                } else {
                    searchUrl = "http://" + query;
                }
                // 加载输入的地址
                webView.loadUrl(searchUrl);

                // 收起软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != inputMethodManager) {
                    inputMethodManager.hideSoftInputFromWindow(CustomWebView.this.getWindow().getDecorView().getWindowToken(), 0);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // WebView的属性配置，展示内容层
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView arg0) {
                super.onCloseWindow(arg0);
            }

            @Override
            public boolean onCreateWindow(WebView arg0, boolean arg1, boolean arg2, Message arg3) {
                webView.setWebChromeClient(this);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) arg3.obj;
                transport.setWebView(webView);
                arg3.sendToTarget();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (!url.contains(".txt") && !url.contains(".pdf") && !url.contains(".xls") && !url.contains(".xlsx") && !url.contains(".apk") && !url.contains(".rar") && !url.contains(".zip") && !url.contains(".doc") && !url.contains(".docx") && !url.contains(".ppt") && !url.contains(".pptx")) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                            Log.i("### webView ###", url);
                        }
                    });
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }
        });

        g3Function = new Function(this, webView);

        // JavaScript交互接口
        webView.addJavascriptInterface(new JsBridge(this), "upload");
        webView.addJavascriptInterface(new PublicJavaScriptInterface(this), "WebViewFunc");
        webView.addJavascriptInterface(g3Function, "fromg3esop");
    }

    /**
     * @desc 注册录音广播
     */
    public void registerAudioReceiver() {
        if (audioRecordReceiver == null) {
            audioRecordReceiver = new AudioRecordEndBroadcast();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("audio_broadcast_action");
            registerReceiver(audioRecordReceiver, intentFilter);
        }
    }

    /**
     * @desc 将生成的bitmap保存到相机对应的路径下
     * @param bmp Bitmap
     * @param filename String
     * @throws IOException java.io.IOException.
     */
    public void saveBitmapToCamera(Bitmap bmp, String filename) throws IOException {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, 3);

        } else {
            File imagePathFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/");
            File myCaptureFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + filename + ".jpg");
            if (!imagePathFile.exists()) {
                imagePathFile.mkdirs();
            }
            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile();
            }
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(myCaptureFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fos = null;
            }
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
