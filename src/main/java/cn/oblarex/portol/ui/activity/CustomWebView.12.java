package cn.oblarex.portol.ui.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import cn.oblarex.portol.IportolApplicationLike;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.download.PortolDao;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.DeviceIdentity;
import cn.oblarex.portol.service.HeartbeatService;
import cn.oblarex.portol.ui.activity.init.LoginActivity;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.FileUtils;
import cn.oblarex.portol.util.OKHttp3Tool;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.widget.LoadingDialog;
import cn.oblarex.portol.widget.MessageDialog;

import com.huawei.g3pluginjar.Function;
import com.json.mapper.JsonMapper;
import com.jph.takephoto.model.TResult;
import compress.image.core.BitmapCompressor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import org.json.JSONObject;

public class CustomWebView extends PortolBaseActivity implements View.OnClickListener {

    public WebView webView;
    public boolean debugEnabled = false;
    public static boolean debugMode = false;
    public Function pluginFunction;
    public String callbackName;
    //压缩之后的图片
    public String currentUrl;
    //文件名
    public String fileName;
    public LoadingDialog loadingDialog;
    //JS透传参数
    public String baseUrl;
    public String filePathDomId;
    public String cardNumber;
    //图片ID
    public String cardNo;
    public String requestData;
    public String fileType;
    public boolean fileNeedsBase64;
    public String callbackName2;
    public String nfcCallback2;
    public Handler handler;

    //===================================NFC相关==============================================
    public NfcAdapter nfcAdapter = null;

    public String cachedResult, cardHolder, cardNo2;
    public boolean cancelled;
    public ArrayList<String> deviceAddresses;

    Intent intent;

    // 定时器
    private Handler delayHandler;
    private Runnable scanTimeoutTask;
    private boolean nfcReading;

    private SignCardReceiver signCardReceiver;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (nfcReading) {
            this.intent = intent;
            nfcReading = false;
            cardHandler.sendEmptyMessageDelayed(16, 0L);
            Log.e("身份证信息开始读取", new Date().toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableNfcForeground();

        if (scanTimeoutTask != null && delayHandler != null) {
            delayHandler.removeCallbacks(scanTimeoutTask);
            Log.e("onPause", "计时器关闭成功！");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pluginFunction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MessageDialog messageDialog;
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        messageDialog = MessageDialog.create(this,
                                "提示", "该功能需要定位权限，请到设置授予该应用程序定位权限！");
                        messageDialog.show();
                        messageDialog.setCanceledOnTouchOutside(true);
                    }
                }
                break;
            case 2:
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        messageDialog = MessageDialog.create(this,
                                "提示", "该功能需要读取手机权限，请到设置授予该应用程序读取手机权限！");
                        messageDialog.show();
                        messageDialog.setCanceledOnTouchOutside(true);
                        break;
                    }
                }
                break;
            case 3:
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        messageDialog = MessageDialog.create(this,
                                "提示", "该功能需要读写SD卡权限，请到设置授予该应用程序读写SD卡权限！");
                        messageDialog.show();
                        messageDialog.setCanceledOnTouchOutside(true);
                        break;
                    }
                }
                break;
            case 4:
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        messageDialog = MessageDialog.create(this,
                                "提示", "该功能需要读写SD卡权限和相机权限，请到设置授予该应用程序读写SD卡权限！");
                        messageDialog.show();
                        messageDialog.setCanceledOnTouchOutside(true);
                        break;
                    }
                }
                break;
            case 5:
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        messageDialog = MessageDialog.create(this,
                                "提示", "该功能需要打电话和发短信权限，请到设置授予该应用程序打电话和发短信权限！");
                        messageDialog.show();
                        messageDialog.setCanceledOnTouchOutside(true);
                        break;
                    }
                }
                break;
            case 6:
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        messageDialog = MessageDialog.create(this,
                                "提示", "该功能需要蓝牙相关权限，请到设置授予该应用程序蓝牙权限！");
                        messageDialog.show();
                        messageDialog.setCanceledOnTouchOutside(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableNfcForeground();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                debugMode = false;
            }
        };
    }

    public OkHttpClient createHttpClient() {
        SSLSocketFactory ssfFactory = null;
        X509TrustManager trustManager = null;

        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(ssfFactory, trustManager)
                //下面均为超时设置
                .a(30L, TimeUnit.SECONDS)
                .b(30L, TimeUnit.SECONDS)
                .c(30L, TimeUnit.SECONDS)
                .build();
        return client;
    }

    /**
     * 生成调用页面回调函数的脚本，函数名与参数均作为字符串字面量传入
     */
    private static String buildCallbackScript(String functionName, String argument) {
        return "javascript:(function(){var n=" + JSONObject.quote(functionName)
                + ".split('.'),o=window,f=null;for(var i=0;i<n.length-1&&o;i++){o=o[n[i]];}"
                + "if(o){f=o[n[n.length-1]];}if(typeof f==='function'){f.call(o,"
                + JSONObject.quote(argument) + ");}})()";
    }

    /**
     * 截屏
     */
    public String captureIdCardImage() {
        String filePath = "";
        View cardView = LayoutInflater.from(this).inflate(cn.oblarex.portol.R.layout.idcard_photo, null, false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = (int) ((width - (dpToPx(5.0F) * 2)) / 1.5957 * 2.0 + dpToPx(5.0F) * 3);
        if (fillIdCardInfo(cardView)) {
            measureView(cardView, width, height);
            filePath = saveViewAsImage(cardView);
        }
        return filePath;
    }

    /**
     * 注册手动打卡广播接收器
     */
    public void registerSignCardReceiver() {
        if (signCardReceiver == null) {
            signCardReceiver = new SignCardReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.newland.signcardrecive");
            registerReceiver(signCardReceiver, intentFilter);
        }
    }

    /**
     * 注销
     */
    public void requestLogout() {
        Map params = new HashMap();
        params.put("region", AppState.region);
        params.put("phoneNumber", AppState.serverName);
        params.put("imei", DeviceIdentity.getInstance().getDeviceId());
        params.put("clientType", "android");
        OKHttp3Tool okhttp3Tool = new OKHttp3Tool(RequestUrl.CHECK_SERVER + RequestUrl.notifyCheckOut, params, OKHttp3Tool.OKHttpRequestMode.POST);
        loadingDialog.show("正在注销...");
        okhttp3Tool.setOkHttpCallBack(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("$$用户注销请求失败:", e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        showAlert("用户注销请求失败！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingDialog.dismiss();
                try {
                    String body = response.e().e();
                    Log.e("$$用户注销请求返回结果：", body);
                    JSONObject json = new JSONObject(body);
                    if ("0".equals(json.getString("retCode"))) {
                        SharedPreferences.Editor editor = getSharedPreferences("iportal", Context.MODE_PRIVATE).edit();
                        FileUtils.cleanFile(Constants.USERINFO);
                        editor.remove("gesture");
                        editor.commit();
                        Intent intentBrocast = new Intent("android.intent.action.EXIT_PROTOL_ACTION");
                        sendBroadcast(intentBrocast);
                        HeartbeatService.stopRequested = true;
                        Intent intentStop = new Intent(CustomWebView.this, HeartbeatService.class);
                        stopService(intentStop);
                        Intent intent = new Intent(CustomWebView.this, LoginActivity.class);
                        startActivity(intent);
                        Intent intentKill = new Intent();
                        intentKill.setAction("cn.oblarex.portol.ActionKill");
                        sendBroadcast(intentKill);
                        finish();
                        IportolApplicationLike.backTime = 0L;
                        PortolDao.clearCacheData();
                        PortolDao.clearBusiness();
                        PortolDao.clearDownloadTables();
                    } else {
                        String retMsg = json.optString("retMsg");
                        final String message = TextUtils.isEmpty(retMsg) ? "注销失败！" : retMsg;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                showAlert(message);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            showAlert("用户注销请求处理异常！");
                        }
                    });
                }
            }
        });
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(final TResult result) {
        Log.e("选择照片路径", result.getImage().getOriginalPath());
        super.takeSuccess(result);
        loadingDialog.show("图片压缩中...");
        final Handler localHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        loadingDialog.dismiss();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                currentUrl = result.getImage().getOriginalPath();
                String[] urlTemp = currentUrl.split("/");
                fileName = urlTemp[urlTemp.length - 1];
                cardNo = "" + UUID.randomUUID();
                byte[] imageByte = null;

                if (currentUrl.contains(".jpg") || currentUrl.contains(".png") || currentUrl.contains(".PNG") || currentUrl.contains(".JPG")) {
                    final File file = new File(currentUrl);
                    BitmapCompressor compressor = new BitmapCompressor.Builder(CustomWebView.this)
                            .setMaxWidth(510.0F)
                            .setMaxHeight(680.0F)
                            .setQuality(80)
                            .build();
                    Bitmap bitmap = compressor.compressToBitmap(file);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(currentUrl);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (fileNeedsBase64) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imageByte = baos.toByteArray();
                        Log.e("选择文件Base64字符串", Base64.encodeToString(imageByte, Base64.DEFAULT));
                    }

                    Map map = new HashMap();
                    map.put("fileIdDomId", cardNumber);
                    map.put("fileNameDomId", baseUrl);
                    map.put("filePathDomId", filePathDomId);
                    map.put("fileType", fileType);

                    map.put("fileId", cardNo);
                    map.put("fileName", fileName);
                    map.put("filePath", currentUrl);
                    if (fileNeedsBase64) {
                        map.put("fileImage", Base64.encodeToString(imageByte, Base64.DEFAULT));
                    }

                    String jsonData = new JsonMapper().toJson(map);
                    Log.e("选择照片JS回调", jsonData);
                    final String finalJsonData = jsonData;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + callbackName + "(" + finalJsonData + ")");
                        }
                    });
                    localHandler.sendEmptyMessage(1);
                }

            }
        });
    }

    /**
     * 手动打卡回调广播接收器
     */
    public class SignCardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String rspCode = intent.getStringExtra("rspCode");
                String rspMsg = intent.getStringExtra("rspMsg");
                final String function = intent.getStringExtra("function");
                if (TextUtils.isEmpty(function)) {
                    return;
                }

                Map map = new HashMap();
                map.put("retCode", rspCode);
                map.put("retMsg", rspMsg);
                final String resultJson = new JsonMapper().toJson(map);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        String script = buildCallbackScript(function, resultJson);
                        webView.loadUrl(script);
                        Log.e("手动打卡回调", script);
                    }
                });
            }
        }
    }

    /**
     * 录音广播接受者
     */
    public class AudioRecordEndBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(">>>>>>>>>>", "录音完成了：");
            if (intent.getAction().equals("audio_broadcast_action")) {
                final String callBackName = intent.getStringExtra("callBackName");
                final JSONObject recordingResultJson = new JSONObject();
                int retCode = intent.getIntExtra("retCode", -1);
                try {
                    if (retCode == 0) {
                        String newPath = intent.getStringExtra("audioFilePath");
                        recordingResultJson.put("recordingState", "0");
                        recordingResultJson.put("recordingPath", newPath);
                        Log.e("录音文件路径：", newPath);
                    } else {
                        recordingResultJson.put("recordingState", "-1");
                        recordingResultJson.put("recordingPath", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("------开始回调","----");
                        if (callBackName != null) {
                            webView.loadUrl(buildCallbackScript(callBackName, recordingResultJson.toString()));
                        }
                    }
                },500L);
            }
        }
    }
}
