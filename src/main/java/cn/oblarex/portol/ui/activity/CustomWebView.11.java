package cn.oblarex.portol.ui.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.DeviceIdentity;
import cn.oblarex.portol.interfaces.IDCardUnifiedInterface;
import cn.oblarex.portol.service.PhoneCallService;
import cn.oblarex.portol.ui.DeviceListAdapter;
import cn.oblarex.portol.ui.activity.init.WelcomeActivity;
import cn.oblarex.portol.ui.fragment.MenuFragment;
import cn.oblarex.portol.ui.slidingmenu.SlidingMenu;
import cn.oblarex.portol.util.PublicJavaScriptInterface;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.util.SerializableMap;
import cn.oblarex.portol.widget.LoadingDialog;
import cn.oblarex.portol.widget.MessageDialog;
import cn.oblarex.portol.widget.TypefaceCache;

import com.huawei.g3pluginjar.Function;
import com.nl.base.utils.sec.AESUtils;
import com.test.libopsreader.SIMCardUnifiedInterface;
import java.util.ArrayList;
import java.util.Map;

import yishu.nfc.YSnfcCardReader.NFCardReader;

public class CustomWebView extends PortolBaseActivity implements
        View.OnClickListener {
    public WebView webView;
    public SearchView searchView;
    private ListView bluetoothList;
    public SlidingMenu slidingMenu;
    protected Fragment currentFragment;
    public LoadingDialog loadingDialog;
    public Handler handler;
    public Handler mainHandler;
    public static boolean debugMode = false;
    Intent intent;
    public RelativeLayout rootLayout;
    private String currentUrl;
    private TextView navTitle;
    public String navMode;
    private String reserved8;
    private Button backButton, connectButton, cancelButton, readButton;
    private ImageView firstImageView, secondImageView;
    private String backUrl;
    private Map<String, String> paramMap;
    private boolean bluetoothReceiverRegistered;
    private IDCardUnifiedInterface idCardDevice;
    public String deviceCallback;
    public String bizType;
    public ArrayList<String> deviceNames;
    public ArrayList<String> deviceAddresses;
    private String bluetoothAddress;
    private MessageDialog progressDialog;
    private String firstNavScript;
    public String nfcCallback2;
    public String asyncCallback;
    public String cardNo;
    public String cardHolder;
    private String applicationType;
    private Handler delayHandler;
    private boolean asyncReceiverRegistered;
    private String applicationType2;
    public SIMCardUnifiedInterface simCardInterface;
    public Function pluginFunction;
    public AudioRecordEndBroadcast audioRecordReceiver;
    public boolean debugEnabled = false;
    private SignCardReceiver signCardReceiver;
    public NfcAdapter nfcAdapter = null;
    private NFCardReader cardReader;
    private PendingIntent nfcPendingIntent = null;
    private IntentFilter nfcIntentFilter = null;
    private String[][] cardTable;
    public String bizParam;
    public boolean locationPending = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton: // 返回
                finish();
                break;
            case R.id.fristNavButton: // 第一导航按钮
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + firstNavScript);
                    }
                });
                break;
            case R.id.secondNavButton: // 第二导航按钮
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + reserved8);
                    }
                });
                break;
            case R.id.testButton:
                new PublicJavaScriptInterface(this);
                // 签名板
                startActivity(new Intent(this, AutographActivity.class));
                break;
            case R.id.testButton1:
                new PublicJavaScriptInterface(this).getCardInfo("");
                break;
            case R.id.testButton2:
                //连接SIM读写卡设备
                new PublicJavaScriptInterface(this).searchSimDevice("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if (config.fontScale != 1.0F) {
            getResources();
        }
        super.onConfigurationChanged(config);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customwebview);
        setMenuLayout(R.layout.menu_frame);

        // 配置slidingMenu
        slidingMenu = this.createSlidingMenu();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        currentFragment = new MenuFragment(slidingMenu);
        fragmentTransaction.add(R.id.menu_frame, currentFragment, "menu");
        fragmentTransaction.commit();
        slidingMenu.setMode(0);
        slidingMenu.setBehindOffset(Math.round(getWindowManager()
                .getDefaultDisplay().getWidth() / 6.5f));
        // 设置渐变效果的参数
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.4f);
        // 设置侧滑时主界面（正文）的缩放大小
        slidingMenu.setBehindScrollScale(0f);
        slidingMenu.setTouchModeAbove(2);

        Log.e("SD卡路径", Environment.getExternalStorageDirectory().getPath());
        Log.e("应用包名", getPackageName());

        // 初始化NFC
        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        if (nfcAdapter != null) {
            nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                    this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0);
            nfcIntentFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            nfcIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            //只支持B卡
            cardTable = new String[][]{new String[]{NfcB.class.getName()}};
            cardReader = new NFCardReader(cardHandler, CustomWebView.this);
            cardReader.setTheServer("103.21.119.78", 9018);
            cardReader.setlogflag(0);
        }

        // 初始化变量
        deviceNames = new ArrayList<String>();
        deviceAddresses = new ArrayList<String>();
        delayHandler = new Handler();
        mainHandler = new Handler();

        connectButton = (Button) findViewById(R.id.testButton);
        connectButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.testButton1);
        cancelButton.setOnClickListener(this);
        readButton = (Button) findViewById(R.id.testButton2);
        readButton.setOnClickListener(this);

        searchView = (SearchView) findViewById(R.id.msearchView);
        webView = (WebView) findViewById(R.id.mwebView);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置字符编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        rootLayout = (RelativeLayout) findViewById(R.id.top_layout);
        backButton = (Button) findViewById(R.id.backButton);
        firstImageView = (ImageView) findViewById(R.id.fristNavButton);
        secondImageView = (ImageView) findViewById(R.id.secondNavButton);
        navTitle = (TextView) findViewById(R.id.navTitle);

        loadingDialog = new LoadingDialog(this);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
                    true);
        }

        // Activity之间传值
        Bundle bundle = getIntent().getExtras();
        String asmAccount = null;
        if (bundle != null) {
            locationPending = bundle.getBoolean("mPreContext");
            debugEnabled = bundle.getBoolean("isFirst");
            applicationType2 = bundle.getString("applicationType");
            SerializableMap serializableMap = (SerializableMap) bundle
                    .getSerializable("params");
            if (serializableMap != null) {
                paramMap = serializableMap.getMap();
            }
            asmAccount = bundle.getString("asmAccount");
        }

        // 手动选择蓝牙读卡设备类型的对话框
        progressDialog = MessageDialog.create(this, "手动选择设备类型",
                "", "取消选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.cancel();
                        loadingDialog.dismissLoading();
                    }
                });
        progressDialog.setDetailLayout(R.layout.dialog_bluetooth_detail);
        bluetoothList = (ListView) progressDialog
                .findViewById(R.id.bluetoothlist);
        // 数据
        ArrayList<String> data = new ArrayList<String>();
        data.add("惠泉");
        data.add("亿数");
        data.add("华大");
        data.add("神思");
        data.add("卡尔");
        data.add("森锐");
        data.add("恒鸿达");
        data.add("易普森");
        DeviceListAdapter adapter = new DeviceListAdapter(this, data);
        bluetoothList.setAdapter(adapter);
        bluetoothList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                switch (position) {
                    case 0:// 惠泉
                        applicationType = "1";
                        if (bluetoothAddress == null
                                || bluetoothAddress.equals("")) {
                            showToast("获取设备蓝牙地址失败！");
                            loadingDialog.dismissLoading();
                        } else {
                            if (pairBluetoothDevice(bluetoothAddress, "0000")) {// 配对设备
                                new AsyncTask() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                cancel(true);
                                                loadingDialog.dismissLoading();
                                            }
                                        }, 15 * 1000);
                                    }
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        readIdCard2(applicationType,bluetoothAddress);
                                        return null;
                                    }
                                }.execute();
                            } else {
                                showToast("蓝牙配对失败！");
                            }
                        }
                        progressDialog.cancel();
                        break;
                    case 1:// 亿数
                        applicationType = "2";
                        if (bluetoothAddress == null
                                || bluetoothAddress.equals("")) {
                            showToast("获取设备蓝牙地址失败！");
                            loadingDialog.dismissLoading();
                        } else {
                            if (pairBluetoothDevice(bluetoothAddress, "1234")) {// 配对设备
                                new AsyncTask() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                cancel(true);
                                                loadingDialog.dismissLoading();
                                            }
                                        }, 15 * 1000);
                                    }
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        readIdCard2(applicationType,bluetoothAddress);
                                        return null;
                                    }
                                }.execute();
                            } else {
                                showToast("蓝牙配对失败！");
                            }
                        }
                        progressDialog.cancel();
                        break;
                    case 2:// 华大
                        applicationType = "3";
                        if (bluetoothAddress == null
                                || bluetoothAddress.equals("")) {
                            showToast("获取设备蓝牙地址失败！");
                            loadingDialog.dismissLoading();
                        } else {
                            if (pairBluetoothDevice(bluetoothAddress, "0000")) {// 配对设备
                                new AsyncTask() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                cancel(true);
                                                loadingDialog.dismissLoading();
                                            }
                                        }, 15 * 1000);
                                    }
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        readIdCard2(applicationType,bluetoothAddress);
                                        return null;
                                    }
                                }.execute();
                            } else {
                                showToast("蓝牙配对失败！");
                            }
                        }
                        progressDialog.cancel();
                        break;
                    case 3:// 神思
                        applicationType = "4";
                        if (bluetoothAddress == null
                                || bluetoothAddress.equals("")) {
                            showToast("获取设备蓝牙地址失败！");
                            loadingDialog.dismissLoading();
                        } else {
                            if (pairBluetoothDevice(bluetoothAddress, "0000")) {// 配对设备
                                new AsyncTask() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                cancel(true);
                                                loadingDialog.dismissLoading();
                                            }
                                        }, 15 * 1000);
                                    }
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        readIdCard2(applicationType,bluetoothAddress);
                                        return null;
                                    }
                                }.execute();
                            } else {
                                showToast("蓝牙配对失败！");
                            }
                        }
                        progressDialog.cancel();
                        break;
                    case 4:// 卡尔
                        applicationType = "6";
                        if (bluetoothAddress == null
                                || bluetoothAddress.equals("")) {
                            showToast("获取设备蓝牙地址失败！");
                            loadingDialog.dismissLoading();
                        } else {
                            if (pairBluetoothDevice(bluetoothAddress, "123456")) {// 配对设备
                                new AsyncTask() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                cancel(true);
                                                loadingDialog.dismissLoading();
                                            }
                                        }, 15 * 1000);
                                    }
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        readIdCard2(applicationType,bluetoothAddress);
                                        return null;
                                    }
                                }.execute();
                            } else {
                                showToast("蓝牙配对失败！");
                            }
                        }
                        progressDialog.cancel();
                        break;
                    case 5:// 森锐
                        applicationType = "7";
                        if (bluetoothAddress == null
                                || bluetoothAddress.equals("")) {
                            showToast("获取设备蓝牙地址失败！");
                            loadingDialog.dismissLoading();
                        } else {
                            if (pairBluetoothDevice(bluetoothAddress, "0000")) {// 配对设备
                                new AsyncTask() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                cancel(true);
                                                loadingDialog.dismissLoading();
                                            }
                                        }, 15 * 1000);
                                    }
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        readIdCard2(applicationType,bluetoothAddress);
                                        return null;
                                    }
                                }.execute();
                            } else {
                                showToast("蓝牙配对失败！");
                            }
                        }
                        progressDialog.cancel();
                        break;
                    case 6:// 恒鸿达
                        applicationType = "8";
                        connectBluetoothDevice(applicationType, bluetoothAddress);
                        break;
                    case 7: // 易普森
                        applicationType = "9";
                        connectBluetoothDevice(applicationType, bluetoothAddress);
                        break;
                    default:
                        break;
                }
            }
        });
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        navMode = "0";

        if (debugEnabled) {
            try {
                AESUtils.setAESParmas(
                        getResources().getString(R.string.iportal_html5_aes_key),
                        "01234567", "utf-8");
                String user_info = getSessionParams();
                if (user_info != null && !user_info.equals("")) {
                    String userInfo = AESUtils.encrypt(user_info);
                    String iImei = AESUtils.encrypt(DeviceIdentity.getInstance()
                            .getDeviceId());
                    if (iImei == null) {
                        iImei = "";
                    }
                    AESUtils.setAESParmas(
                            getResources().getString(R.string.iportal_aes_key),
                            "01234567", "utf-8");
                    currentUrl = RequestUrl.CHECK_SERVER
                            + "/iportal/app/index.do?" + "user_info=" + userInfo
                            + "&imei=" + iImei;
                    if (!TextUtils.isEmpty(asmAccount)) {
                        currentUrl += "&ams_account=" + asmAccount;
                        Log.i("----免密登录用户信息---", asmAccount);
                    }
                    Log.e("首页地址", currentUrl);
                } else {
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                Log.e("加密异常", e.toString());
            }
        }
        parseParams();

        initWebView();

        applyPageConfig();
    }

    @Override
    protected void onDestroy() {
        Log.e("CustomWebView", "onDestroy");
        super.onDestroy();
        pluginFunction.onDestroy();
        if (idCardDevice != null) {
            idCardDevice.disConnectIDCardDevice();
            Log.e("二代证设备", "断连成功！");
        }
        if (simCardInterface != null) {
            simCardInterface.disConnectSimCardDevice();
            Log.e("SIM读写卡设备", "断连成功！");
        }
        if (bluetoothReceiver != null && bluetoothReceiverRegistered) {
            unregisterReceiver(bluetoothReceiver);
            Log.e("蓝牙广播", "取消注册成功！");
        }
        if (asyncCallback != null && asyncReceiverRegistered) {
            unregisterReceiver(jsValueReceiver);
            Log.e("异步回调广播", "取消注册成功！");
        }
        if (audioRecordReceiver != null) {
            unregisterReceiver(audioRecordReceiver);
        }
        if (signCardReceiver != null) {
            unregisterReceiver(signCardReceiver);
        }
        // 停止通话服务
        stopService(new Intent(this, PhoneCallService.class));
        TypefaceCache.clearCache();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isIntercept = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backUrl != null && !backUrl.equals("")) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("加载页面URL", backUrl);
                        webView.loadUrl(backUrl);
                    }
                });
            } else if (debugEnabled) {
                if (!debugMode) {
                    debugMode = true;
                    Toast.makeText(getApplicationContext(), "再按一次退出行商门户",
                            Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    finish();
                }
            } else {
                isIntercept = super.onKeyDown(keyCode, event);
            }
        } else {
            isIntercept = super.onKeyDown(keyCode, event);
        }
        return isIntercept;
    }
}
