/*
 * Hosts a web page in a WebView and serves the page's requests for native device work, handing
 * most results back by loading javascript: URLs that call page functions whose names the page or
 * the launching intent supplied. Identity cards are read over Bluetooth, with a reader type code
 * that getDeviceType derives from the device name or the user picks from a list, or over NFC
 * through cardHandler, and each successful read also replaces the shared Constants.idCardInfo. SIM
 * card reads and writes run on a shared executor with a 60-second bound, and a busy flag keeps a
 * late worker result from being reported a second time. Other paths cover location polling, file
 * and photo picking with in-place compression, multipart uploads, broadcasts from other
 * components, and activity results keyed by request code. onCreate reads the intent extras, builds
 * views and dialogs, then calls parseParams, initWebView and applyPageConfig in that order, and
 * the last of these loads the page.
 */
package cn.oblarex.portol.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selnorio.idcr.PersonInfo;
import cn.oblarex.portol.IportolApplicationLike;
import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.crypto.RsaStringCrypto;
import cn.oblarex.portol.download.PortolDao;
import cn.oblarex.portol.download.PreferenceStore;
import cn.oblarex.portol.interfaces.IDCardInfo;
import cn.oblarex.portol.interfaces.IDCardUnifiedInterface;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.DeviceIdentity;
import cn.oblarex.portol.service.HeartbeatService;
import cn.oblarex.portol.service.PhoneCallService;
import cn.oblarex.portol.ui.DeviceListAdapter;
import cn.oblarex.portol.ui.activity.init.LoginActivity;
import cn.oblarex.portol.ui.activity.init.WelcomeActivity;
import cn.oblarex.portol.ui.fragment.DetailItemAdapter;
import cn.oblarex.portol.ui.fragment.MenuFragment;
import cn.oblarex.portol.ui.slidingmenu.SlidingMenu;
import cn.oblarex.portol.util.ClsUtils;
import cn.oblarex.portol.util.CommonMethod;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.FileUtils;
import cn.oblarex.portol.util.GoogleAddressBean;
import cn.oblarex.portol.util.LoadImage;
import cn.oblarex.portol.util.OKHttp3Tool;
import cn.oblarex.portol.util.PublicJavaScriptInterface;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.util.SerializableMap;
import cn.oblarex.portol.util.SyncSerUtil;
import cn.oblarex.portol.widget.LoadingDialog;
import cn.oblarex.portol.widget.MessageDialog;
import cn.oblarex.portol.widget.TypefaceCache;

import com.a.a.f;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.c.a.util.StreamUtils;
import com.cmcc.nativepackage.CardReader;
import com.cmcc.nativepackage.UnifiedIDCardReader;
import com.cyrelio.cmcc.nativepackage.KTIDCardUnifiedIml;
import com.example.utils.PictureStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.g3pluginjar.Function;
import com.ixnono.cmcc.nativepackage.HodIDCardUnified;
import com.jph.takephoto.model.TResult;
import com.lanvovel.idcard.CardServerSettings;
import com.lanvovel.idcard.OTGReadCardAPI;
import com.nl.base.utils.sec.AESUtils;
import com.sdses.btlibforcmcctest.BtCardReader;
import com.sdses.btlibforcmcctest.ReadResult;
import com.solravan.reader.IdCardInfo;
import com.solravan.reader.IdCardReader;
import com.test.libopsreader.SIMCardUnifiedInterface;
import com.yanzhenjie.permission.c_2;

import compressor.Compressor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jiangsu.sixteen.SimCardManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import yishu.bluetooth.YSBluetoothCardReader.IdentityCard;
import yishu.nfc.YSnfcCardReader.NFCardReader;

/**
 * 自定义WebView界面
 * @desc 自定义WebView功能的Activity
 */
public class CustomWebView extends PortolBaseActivity implements View.OnClickListener {

	/**调试模式*/
	public static boolean debugMode = false;

	/**
	 * Target of every result: the javascript: URLs are loaded here, always through webView.post so
	 * they run on the view's own thread.
	 */
	public WebView webView; // web浏览器对象
	/**
	 * Holds the MenuFragment that onCreate adds to the menu frame of the sliding menu; nothing
	 * else in this class reads it back.
	 */
	protected Fragment currentFragment;
	/**
	 * Built by createSlidingMenu in onCreate and configured there with mode 0, a fade of 0.4, no
	 * behind scroll and an offset tied to the screen width.
	 */
	public SlidingMenu slidingMenu;
	/**
	 * Created anew in every onResume. onKeyDown sends it a message delayed by 2000 ms, and its
	 * handleMessage clears debugMode, which closes the press-back-again window. Because it is only
	 * assigned in onResume, onKeyDown depends on onResume having run at least once.
	 */
	public Handler handler;

	/**
	 * Title bar container. applyPageConfig shows it only when navMode is "1" and hides it for
	 * every other value.
	 */
	public RelativeLayout rootLayout;
	/**
	 * Address box. applyPageConfig hides it in title mode; initWebView makes a submitted query
	 * load in the WebView.
	 */
	public SearchView searchView;

	/**
	 * Page address from the url parameter. applyPageConfig decodes it, re-encodes plus signs,
	 * appends the param entries and then loads it; when it is null or empty the home address in
	 * currentUrl is loaded instead.
	 */
	private String pageUrl;//页面地址
	/**
	 * Sent back to the page under the key fileNameDomId in the file-pick, capture and photo-pick
	 * results.
	 */
	public String baseUrl;

	/**
	 * Title flag. onCreate sets it to "0", and parseParams then replaces it with the titleFlag
	 * parameter, or "" when that key is missing, but only when a parameter map was passed.
	 */
	public String navMode;
	/**
	 * Despite the name, used as the page function that receives a decoded scan result for request
	 * code 7.
	 */
	public String pageTitle; //扫描回调方法名
	/**
	 * Title text from the title parameter, shown in navTitle; applyPageConfig shows "" for null.
	 */
	private String pageTitle2;
	/**
	 * Address from the fsopBackUrl parameter. When it is non-empty, the back key loads it in the
	 * WebView instead of running the default back handling.
	 */
	private String backUrl;

	/**
	 * Script text from rightJs, run as a javascript: URL when the first title-bar image is tapped.
	 */
	public String firstNavScript;
	/**
	 * From hasRightBtn; only the value "1" makes the first title-bar image visible and clickable.
	 */
	private String firstImageEnabled;
	/**
	 * From rightIcon; loaded into the first title-bar image only when that image is enabled and
	 * this value is non-empty.
	 */
	private String firstImageUrl;
	/**
	 * From hasRightBtn1; only "1" makes the second title-bar image visible and clickable.
	 */
	public String hasSecondRightBtn;

	public String requestData;
	/**
	 * Read by the request code 3 photo result. When it is true, the compressed photo is also
	 * Base64 encoded and sent as imageB or fileImage, together with the formatted file size.
	 */
	public boolean nfcEnabled;
	/**
	 * Upload target URL for uploadFiles and uploadFilesWithParams; both methods do nothing while
	 * this is null or deviceNames is empty.
	 */
	public String bluetoothPin;
	/**
	 * Address that the face photo and phoneNumber are posted to after request code 9 returns.
	 */
	public String faceUrl; //人脸比对地址
	/**
	 * Read by the file-pick, capture and photo-pick results; when true, the compressed image bytes
	 * are added to the page result under fileImage.
	 */
	public boolean fileNeedsBase64; // 是否需要base64位字符串
	/**
	 * Echoed back unchanged as filePathDomId in the file-pick, capture and photo-pick results.
	 */
	public String filePathDomId;
	/**
	 * Sent back as fileId in the request code 3 photo result.
	 */
	public String appId;
	/**
	 * The value must be JSON object text, since applyPageConfig parses it with JSONObject and
	 * appends each key and its string value to pageUrl as a query pair.
	 */
	private String extraParams;//url拼接参数
	/**
	 * Map taken from the Serializable params extra in onCreate; while it is null, parseParams
	 * changes nothing and the fields keep their defaults.
	 */
	private Map<String, String> paramMap;
	/**
	 * From screenType. applyPageConfig locks the screen to landscape for "1" and to portrait for
	 * every other value, null included.
	 */
	private String landscapeEnabled;//横竖屏
	private String menuData;
	private String shareTitle;
	private String shareUrl;

	/**
	 * Page function for the file-pick, capture, photo-pick and record-upload results; the result
	 * text is placed straight after the name as an unquoted argument.
	 */
	public String callbackName;
	/**
	 * Name of the page function that receives every result; it is read when each script string is
	 * built, so a value changed mid-read affects that read's callback. It is concatenated without
	 * checks, so it must be set before a read starts; a null value puts the text null into the URL.
	 */
	public String callbackName2; // SIM写卡设备连接结果的js回调方法名称
	/**
	 * Page function that receives the face comparison response once the server answers with
	 * retCode "1"; the response goes in single quotes.
	 */
	public String faceCallbackName;
	/**
	 * Path of the photo taken for request code 3. The result handler compresses this file and
	 * writes it back in place; while it is null nothing is reported.
	 */
	public String photoPath;
	/**
	 * File name sent back with photo-pick results; takeSuccess sets it to the last segment of the
	 * picked path.
	 */
	public String fileName;
	/**
	 * Sent back as fileType. For request code 6, "image_file" selects the image branch and any
	 * other value the video copy; it must be non-null there, because equals is called on it.
	 */
	public String fileType;
	/**
	 * Despite the name, the page function that receives the request code 3 photo result and every
	 * face-video outcome.
	 */
	public String errorCallback;

	/**
	 * Read by both upload methods as their extra request headers; null or an empty string adds no
	 * headers.
	 */
	public String orderNo;
	/**
	 * Name of the page function that both upload methods call with their result map.
	 */
	public String amount;
	/**
	 * Echoed as fileNameDomId in the request code 3 photo result.
	 */
	public String channel;
	/**
	 * Echoed as fileIdDomId in the request code 3 photo result.
	 */
	public String bizType;
	/**
	 * Echoed as filePathDomId in the request code 3 photo result.
	 */
	public String merchantId;
	/**
	 * File id sent with pick and capture results; every pick or capture sets it to a fresh random
	 * UUID string, so the same file picked twice gets two different ids.
	 */
	public String cardNo;
	/**
	 * File name sent with pick and capture results; it is either the last path segment or, for a
	 * recorded video, a VID_ name built from the capture time.
	 */
	public String cardHolder;
	/**
	 * Encoded into the uploadFilesWithParams URL as the formId query value; null is sent as an
	 * empty value.
	 */
	public String deviceCallback;
	/**
	 * Encoded into the uploadFilesWithParams URL as the fileSavePath query value; null is sent as
	 * an empty value.
	 */
	public String jsonData;
	/**
	 * Encoded into the uploadFilesWithParams URL as the uploadParams query value; null is sent as
	 * an empty value.
	 */
	public String bankCode;
	public String resultCallback;
	public String closeCallback;
	public String readCallback;
	public String writeCallback;
	public String signCallback;

	public boolean isLoading = false;
	public boolean isPaused = false;
	boolean hasError;
	private boolean isReading;

	/**
	 * Shown in onPreExecute of each read and dismissed on every path that reports a result, an
	 * error or a missing device.
	 */
	public LoadingDialog loadingDialog; // 等待框
	private MessageDialog messageDialog;
	private MessageDialog confirmDialog;
	private MessageDialog tipDialog;
	private MessageDialog permissionDialog;

	/**
	 * Title-bar back button. applyPageConfig sets its listener only in title mode, and onClick
	 * finishes the activity when it is tapped.
	 */
	private Button backButton;
	private Button alterBtn;
	private Button addBtn;
	private Button closeButton;
	private ImageView leftImage;
	private ImageView rightImage;

	private ArrayList<String> imageUrlList = new ArrayList<>();
	private int selectedIndex = -1;

	/**
	 * Created lazily by the first read and then shared by all the read methods, so later reads
	 * reuse its idle threads; being a cached pool, a worker still stuck after a timeout does not
	 * keep a later read from getting a thread.
	 */
	public ExecutorService executorService;
	/**
	 * Replaced by every upload, record upload and record check with a new client that carries that
	 * call's own timeouts, so the field only holds the client of the most recent call.
	 */
	private OkHttpClient httpClient;

	/******************************************** 二代证识别部分 start *********************************************/

	/**
	 * Reader selector tested by readIdCard3 against "1" to "4" and "6" to "9"; any other value,
	 * null included, takes the unknown-device branch.
	 */
	// 读卡设备类型 1-惠泉 2-亿数 3-华大 4-神思 5-NFC 6-卡尔 7-森锐 8-恒鸿达 9-易普森
	private String applicationType;

	/******************************************** 二代证识别部分 end *********************************************/

	public String asyncCallback; // 异步回调的js方法名称
	public static final String SYNC_BACK_PERMISSION = "cn.oblarex.portol.permission.SYNC_BACK";

	private boolean bluetoothReceiverRegistered;
	private boolean asyncReceiverRegistered;
	private SignCardReceiver signCardReceiver; // 打卡广播接收器

	/************************************ NFC读卡部分 *********************************************/

	private NFCardReader cardReader;

	/**
	 * Handed to NFCardReader in onCreate, so it receives the reader's status messages, plus
	 * message 16 from onNewIntent. Every failure case goes to handleNfcCardResult with status -1
	 * and the one success case with status 90.
	 */
	private final Handler cardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 15: // 开启手机NFC
					// Turns on the reader's NFC dispatch again; a false return is reported as an
					// initialisation failure in a dialog.
					if (!cardReader.EnableSystemNFCMessage()) {
						handleNfcCardResult(-1, "NFC初始化失败！", null);
					}
					break;
				case 16: // 处理NFC刷卡
					// Uses the intent that onNewIntent stored just before sending this message; an
					// intent the reader does not accept as NFC is reported as a read failure.
					if (cardReader.isNFC(intent)) {
						cardReader.NFCreadCardFast(intent);
					} else {
						handleNfcCardResult(-1, "读卡失败！", null);
					}
					break;
				case 30000003: // 读卡成功
					// The successful read carries the card fields in msg.obj, which is handed on
					// with status 90, the only status that handleNfcCardResult treats as success.
					IdentityCard identityCard = (IdentityCard) msg.obj;
					handleNfcCardResult(90, "success", identityCard);
					break;
				case 90000001: // 连接服务器失败
					handleNfcCardResult(-1, "没有连接到服务器！", null);
					break;
				case 90000009: // 读卡出错，返回错误信息
					// For this case the reader puts its own error text in msg.obj, and that text
					// becomes the dialog message.
					handleNfcCardResult(-1, (String) msg.obj, null);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Dispatch filter and pending intent for foreground NFC, both built in onCreate only when the
	 * device has an NFC adapter.
	 */
	private IntentFilter nfcIntentFilter = null;
	private PendingIntent nfcPendingIntent = null;

	/******************************************** 蓝牙部分 *****************************************/

	private boolean discoveryRequested = false; // 扫描时是否自动连接已配对的读卡设备
	/**
	 * Set by initBluetoothAdapter and still null on devices without Bluetooth;
	 * startBluetoothDiscovery and the dialog handlers use it directly, so initialize must run
	 * before them.
	 */
	private BluetoothAdapter bluetoothAdapter = null; // 搜寻蓝牙的适配器

	/**
	 * List adapter over discoveredDevices, created only when an adapter exists; each change to the
	 * list is followed by notifyDataSetChanged on it.
	 */
	private DetailItemAdapter deviceAdapter;
	/**
	 * Despite the name, deviceNames holds the file paths that the upload methods send; both lists
	 * are created empty in onCreate.
	 */
	public ArrayList<String> deviceNames, deviceAddresses;
	/**
	 * Rows shown in the device dialog, each the bond label plus name on the first line and the
	 * address on the second; bonded readers are inserted at the front.
	 */
	private ArrayList<String> discoveredDevices = new ArrayList<String>(); // 可识别的读卡设备列表
	/**
	 * Rows for devices whose names getDeviceType does not recognise; they join the visible list
	 * only after the load-more footer is tapped.
	 */
	private ArrayList<String> bondedDevices = new ArrayList<String>(); // 其他蓝牙设备列表
	/**
	 * Device list dialog, built again each time a list is shown; its cancel handler stops
	 * discovery.
	 */
	private MessageDialog bluetoothDialog = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * deviceListView is the list inside the device dialog; bluetoothList is the manual type list
	 * inside progressDialog, filled once in onCreate.
	 */
	private ListView deviceListView, bluetoothList;
	/**
	 * Footer button made visible once an unrecognised device is found; tapping it moves
	 * bondedDevices into the visible list and removes the footer.
	 */
	private Button loadMoreButton; // 查看更多

	/**
	 * Model code passed to connectSimCardDeVice; it is set from the device type during an auto
	 * scan or from the name prefix when a row is tapped.
	 */
	private String deviceModelCode; // 设备编号，（卡尔：KT，森锐：SR）
	/**
	 * Display name sent to the page with reader results; set by the auto scan and by each reader
	 * branch of readIdCard3.
	 */
	private String deviceName; // 设备名称
	/**
	 * Stored by setTargetAddress before the automatic scan starts.
	 */
	public String pendingCallback;
	/**
	 * Name of the page's JavaScript function that postIdCardCallback calls; it must hold a
	 * function name before any read, since it is joined into the script text as it stands.
	 */
	private String idCardCallback; // 二代证读卡设备连接结果的js回调方法名称
	/**
	 * Filled from a tapped list row or from the first bonded, recognised device found in auto
	 * mode; the manual type list reports an error while it is null or empty.
	 */
	private String bluetoothAddress; // 将要连接的蓝牙设备MAC地址
	/**
	 * Chooses how an auto-scan match is handled: true connects a SIM writer and reports through
	 * callbackName2, false reports an identity-card reader through idCardCallback.
	 */
	public boolean pairingMode; // 是否连接SIM写卡设备
	/**
	 * When null, a read sends no JavaScript callback; it only posts an alert message through
	 * delayHandler.
	 */
	public SIMCardUnifiedInterface simCardInterface;
	/**
	 * Handler that runs the location polling task; startLocation calls it directly, so it must be
	 * non-null before that method is used. Each SIM read replaces it in onPreExecute, so it then
	 * belongs to the most recent read; the read's worker uses it only when simCardInterface is
	 * null, so the dialog is closed and the alert shown on the main thread rather than on the pool
	 * thread.
	 */
	public Handler delayHandler;

	/**
	 * @Description: 处理蓝牙请求的Handler
	 */
	public final Handler bluetoothHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// Message 0 starts a scan, 1 finishes the type "2" read on the main thread, 2 reports
			// a failed connection, 3 reports that no bonded reader was found, and 4 starts
			// readIdCard2 with the stored type and address.
			switch (msg.what) {
				case 0: // 蓝牙扫描
					startBluetoothScan();
					break;
				case 1:
					// Sent by the type "2" reading thread after BtReadCard returns, so the stored
					// cardReadResult is handled here on the main thread by readIdCard3.
					readIdCard3(bluetoothAddress);
					break;
				case 2: // 关闭等待框，并提示连接失败
					loadingDialog.close();
					Toast.makeText(CustomWebView.this, "蓝牙设备连接失败！", Toast.LENGTH_SHORT).show();
					break;
				case 3: // 未发现已配对的读卡设备
					loadingDialog.close();
					// Discovery is stopped first, so the receiver cannot connect a device after
					// the page has been told that none was found.
					if (bluetoothAdapter.isDiscovering()) {
						bluetoothAdapter.cancelDiscovery();
					}
					JSONObject json = new JSONObject();

					// SIM mode sends retCode "-1" to callbackName2 with the object inline; card
					// mode sends retCode "0" to idCardCallback with the JSON text wrapped in
					// single quotes.
					if (pairingMode) {
						try {
							json.put("retCode", "-1");
							json.put("retMsg", "未发现已配对读卡设备");
							json.put("status", "0");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Example: with callbackName2 set to onSim this becomes
						// javascript:onSim({...}), so the page receives an object rather than a
						// string.
						final String jsCallback = "javascript:" + callbackName2 + "(" + json.toString() + ")";
						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl(jsCallback); // 回调
							}
						});
						Log.e("搜索蓝牙设备", jsCallback);
					} else {
						try {
							json.put("retCode", "0");
							json.put("retMsg", "未发现已配对读卡设备");
							json.put("status", "0");
						} catch (Exception e) {
							e.printStackTrace();
						}
						final String func = "javascript:" + idCardCallback + "('" + json.toString() + "')";
						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl(func);
							}
						});
						Log.e("搜索蓝牙设备", func);
					}
					break;
				case 4:
					readIdCard2(applicationType, bluetoothAddress);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * @Description: 蓝牙广播接收器
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered for the device-found and discovery-finished broadcasts. A found device
			// either starts an automatic connection in auto mode or is sorted into the two dialog
			// lists in list mode.
			String action = intent.getAction();

			if (this != null) {
				setProgressBarIndeterminateVisibility(true);
				// 当发现一个设备时执行的动作
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Log.e("发现蓝牙设备", "设备名称：" + device.getName() + " / 设备MAC地址：" + device.getAddress());

					// Auto mode acts only on bonded devices whose name getDeviceType recognises;
					// unbonded or unrecognised devices are skipped and discovery goes on.
					if (discoveryRequested) {
						// 已配对且可识别的读卡设备，直接进行连接
						if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
							// The first bonded, recognised device decides the type, because
							// discovery is cancelled right after it is found.
							applicationType = getDeviceType(device.getName());
							if (!"0".equals(applicationType)) {
								bluetoothAddress = device.getAddress();
								Log.e("将要连接的蓝牙设备MAC地址", bluetoothAddress);
								if (bluetoothAdapter.isDiscovering()) {
									bluetoothAdapter.cancelDiscovery();
								}
								final JSONObject json = new JSONObject();
								// The pending no-device timeout is removed from mainHandler, since
								// a device has now been found.
								if (scanTimeoutTask != null) {
									mainHandler.removeCallbacks(scanTimeoutTask);
								}
								// In SIM mode, types "1" to "5" only set a display name, while
								// every type from "6" up connects the SIM writer in a background
								// task.
								if (pairingMode) {
									if (bluetoothAddress == null) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showAlert("该设备MAC地址无效，请重新进行连接！");
											}
										});
									} else if ("1".equals(applicationType)) {
										deviceName = "惠泉";
									} else if ("2".equals(applicationType)) {
										deviceName = "亿数";
									} else if ("3".equals(applicationType)) {
										deviceName = "华大";
									} else if ("4".equals(applicationType)) {
										deviceName = "神思";
									} else if ("5".equals(applicationType)) {
										deviceName = "NFC";
									} else {
										if ("6".equals(applicationType)) {
											deviceName = "卡尔";
											deviceModelCode = "KT";
										} else if ("7".equals(applicationType)) {
											deviceName = "森锐";
											deviceModelCode = "SR";
										}
										// When no interface is held a new one is fetched; when one
										// is held it is disconnected first and then reused for the
										// new connection.
										if (simCardInterface == null) {
											simCardInterface = SimCardManager.getInstance();
										} else {
											simCardInterface.disConnectSimCardDevice();
										}
										// 在后台连接SIM写卡设备，并将结果回调给web
										new AsyncTask() {
											@Override
											protected Object doInBackground(Object[] params) {
												try {
													// Example: a bonded device whose name starts with KT
													// gives type "6" and model code "KT", which are
													// passed here together with its address.
													if (simCardInterface.connectSimCardDeVice(bluetoothAddress, deviceModelCode)) {
														json.put("retCode", "0");
														json.put("retMsg", "设备连接成功！");
														json.put("status", "1");
														json.put("deviceType", applicationType);
														json.put("deviceName", deviceName);
													} else {
														json.put("retCode", "-1");
														json.put("retMsg", "设备连接失败！");
														json.put("status", "0");
														simCardInterface.disConnectSimCardDevice();
														// A failed connection drops the interface, so later
														// SIM reads take the device-not-connected path.
														simCardInterface = null;
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												final String jsCallback = "javascript:" + callbackName2 + "(" + json.toString() + ")";
												Log.e("SIM写卡设备自动连接", jsCallback);
												webView.post(new Runnable() {
													@Override
													public void run() {
														webView.loadUrl(jsCallback);
													}
												});
												// The dialog is closed from the background thread
												// here, after the callback has been queued on the
												// WebView.
												loadingDialog.close();
												return null;
											}
										}.execute();
									}
									// Types "1" to "5" start no connection here, so message 3
									// tells the page that no reader was found and closes the
									// dialog.
									if (Integer.parseInt(applicationType) <= 5) {
										bluetoothHandler.sendEmptyMessage(3);
									}
								} else {
									// Card mode only reports the pairing, with type and display
									// name; the card itself is read later, when the page calls
									// readIdCard.
									try {
										json.put("retCode", "0");
										json.put("retMsg", "设备配对成功");
										json.put("status", "1");
										json.put("deviceType", applicationType);
										if ("1".equals(applicationType)) {
											json.put("deviceName", "惠泉");
										} else if ("2".equals(applicationType)) {
											json.put("deviceName", "亿数");
										} else if ("3".equals(applicationType)) {
											json.put("deviceName", "华大");
										} else if ("4".equals(applicationType)) {
											json.put("deviceName", "神思");
										} else if ("5".equals(applicationType)) {
											json.put("deviceName", "NFC");
										} else if ("6".equals(applicationType)) {
											json.put("deviceName", "卡尔");
										} else if ("7".equals(applicationType)) {
											json.put("deviceName", "森锐");
										} else if ("8".equals(applicationType)) {
											json.put("deviceName", "恒鸿达");
										} else if ("9".equals(applicationType)) {
											json.put("deviceName", "易普森");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									final String func = "javascript:" + idCardCallback + "('" + json.toString() + "')";
									Log.e("二代证读卡设备自动连接", func);
									webView.post(new Runnable() {
										@Override
										public void run() {
											webView.loadUrl(func);
										}
									});
									loadingDialog.close();
								}
							}
						}
					} else {
						// List mode builds a row from the bond label, the name and, on a second
						// line, the address; a row whose exact text is already present is skipped.
						String deviceItemValue = "";
						if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
							deviceItemValue = "未配对： " + device.getName() + "\n" + device.getAddress();
							// Unrecognised names go to the hidden list and make the load-more
							// footer visible.
							if (getDeviceType(device.getName()).equals("0")) {
								if (loadMoreButton != null) {
									loadMoreButton.setVisibility(View.VISIBLE);
								}
								if (!bondedDevices.contains(deviceItemValue)) {
									bondedDevices.add(deviceItemValue);
								}
							} else {
								if (!discoveredDevices.contains(deviceItemValue)) {
									discoveredDevices.add(deviceItemValue);
								}
							}
						} else {
							deviceItemValue = "已配对： " + device.getName() + "\n" + device.getAddress();
							if (getDeviceType(device.getName()).equals("0")) {
								if (loadMoreButton != null) {
									loadMoreButton.setVisibility(View.VISIBLE);
								}
								if (!bondedDevices.contains(deviceItemValue)) {
									bondedDevices.add(deviceItemValue);
								}
							} else {
								if (!discoveredDevices.contains(deviceItemValue)) {
									// Bonded, recognised readers go to the top of the list so they
									// are seen first.
									discoveredDevices.add(0, deviceItemValue);
								}
							}
						}
						deviceAdapter.notifyDataSetChanged();
					}
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					// 扫描完成
					setProgressBarIndeterminateVisibility(false);
					// The no-devices toast appears only in list mode and only when no recognised
					// device was listed.
					if (!discoveryRequested && discoveredDevices.size() == 0) {
						Toast.makeText(CustomWebView.this, "没有发现新设备", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	/**
	 * Last tag intent received by onNewIntent during an NFC read; message 16 of cardHandler hands
	 * it to the reader.
	 */
	Intent intent; // Intent对象

	/******************************************** 定位部分 *****************************************/

	private String locationCallback; // 获取位置信息回调
	/**
	 * Filled by the location listener, with the address also filled by reverseGeocode; these
	 * values are what locationCallback receives.
	 */
	private String address; // 详细地址
	private double latitude, longitude; // 经纬度
	/**
	 * Flag the polling task checks to decide whether to keep polling; the task and the settings
	 * prompts both set it back to false.
	 */
	private boolean locationValid = false; // 位置信息是否有效
	/**
	 * Taken from the mPreContext extra; when true, a close request from the page finishes this
	 * activity and hands the script back to the parent instead of running it here.
	 */
	public boolean locationPending = false;
	/**
	 * Number of times the polling task has run since its last reset; several paths set it back to
	 * 0 so a new session starts counting afresh.
	 */
	private int retryCount = 0;
	private Handler locationHandler;

	/**
	 * Receives fixes from the location client. When loc.c() returns 0, the fix is kept and
	 * locationValid set, which stops the polling task at its next run; any other value clears the
	 * flag and only logs.
	 */
	public AMapLocationListener locationListener = new AMapLocationListener() {
		// 定位回调监听器
		@Override
		public void onLocationChanged(AMapLocation loc) {
			if (loc != null) {
				if (loc.c() == 0) {
					Log.e("定位回调所在线程：", "" + Thread.currentThread());
					locationValid = true;

					// The address is trimmed first; when it comes out empty, reverseGeocode looks
					// one up from the coordinates and sends the callback itself.
					address = loc.g().trim();
					latitude = loc.getLatitude();
					longitude = loc.getLongitude();
					if (address == null || address.equals("")) {
						Log.e("无地址信息", "逆地址定位");
						reverseGeocode(latitude, longitude);
					} else {
						Map<String, String> _value = new HashMap<String, String>();
						_value.put("latitude", "" + latitude);
						_value.put("longitude", "" + longitude);
						_value.put("address", address);
						// Example: latitude 30.5, longitude 114.3 and an address give an object
						// with the keys latitude, longitude and address, passed unquoted as the
						// function's argument.
						String json = new Gson().toJson(_value);
						final String func = json;
						Log.e("定位信息", json);
						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("javascript:" + locationCallback + "(" + func + ")");
							}
						});
					}
				} else {
					locationValid = false;
					Log.e("报错码：", loc.l());
					Log.e("定位报错", loc.d());
				}
			}
		}
	};

	/******************************************** 异步反调广播组件 *****************************************/

	/**
	 * @Description: 接收jsValue广播，并回调异步js方法
	 */
	private final BroadcastReceiver jsValueReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Parses the jsValue extra as a JSON map. A retCode of "0" adds retImg, the Base64 of
			// the image at retPath, before the map is sent to asyncCallback; any other code sends
			// the original text unchanged.
			String result = intent.getStringExtra("jsValue");

			Gson gson = new Gson();
			Map<String, Object> gsonMap = gson.fromJson(result, new TypeToken<Map<String, Object>>() {
			}.getType());

			if (((String) gsonMap.get("retCode")).equals("0")) {
				// decodeFile returns null for a missing or unreadable file, and bitmapToBase64
				// then returns null, so retImg is null in that case.
				gsonMap.put("retImg", bitmapToBase64(BitmapFactory.decodeFile((String) gsonMap.get("retPath"))));
				String json = gson.toJson(gsonMap);

				final String jsData = json;
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:" + asyncCallback + "(" + jsData + ")");
						Log.e("异步回调广播", "javascript:" + asyncCallback + "(" + jsData + ")");
					}
				});
			} else {
				final String func = result;
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:" + asyncCallback + "(" + func + ")");
						Log.e("异步回调广播", "javascript:" + asyncCallback + "(" + func + ")");
					}
				});
			}
		}
	};

	private TextView navTitle;
	private ImageView firstImageView, secondImageView;
	public String nfcCallback2;
	public String pageData;
	public String pageAction;
	public String pageCallback;
	private String applicationType2;
	// 二代证设备类
	/**
	 * Reader object for types "6" to "9", set just before readIdCardOverBluetooth is called.
	 */
	private IDCardUnifiedInterface idCardDevice;
	/**通用网页调试标识*/
	public boolean debugEnabled = false;
    //解析nav参数
    private void applyPageConfig()
	{
	    // Only "1" shows the title bar. navMode is read with equals, so it must not be null;
	    // onCreate and parseParams both set a non-null value.
	    if(navMode.equals("1"))
	    {
			rootLayout.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.GONE);
			navTitle.setText(pageTitle2!=null?pageTitle2:"");
			backButton.setOnClickListener(this);
			if(null!=firstImageEnabled&&firstImageEnabled.equals("1")) {
				firstImageView.setVisibility(View.VISIBLE);
				firstImageView.setOnClickListener(this);
				if(null!=firstImageUrl&&!firstImageUrl.equals(""))
					LoadImage.loadImage(firstImageUrl,firstImageView);
			}
			if(null!=hasSecondRightBtn&&hasSecondRightBtn.equals("1")) {
				secondImageView.setVisibility(View.VISIBLE);
				secondImageView.setOnClickListener(this);
				if(null!=secondRightIcon&&!secondRightIcon.equals(""))
					LoadImage.loadImage(secondRightIcon,secondImageView);
			}
		}
		else { rootLayout.setVisibility(View.GONE); }
		// The orientation is requested only when it differs from the current request; any value
		// other than "1", null included, means portrait.
		if(landscapeEnabled!=null&&landscapeEnabled.equals("1"))
		{
			//landscape
			if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			//portrait
			if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// A non-empty pageUrl takes precedence; otherwise currentUrl, built in onCreate for the
		// home page, is loaded; with neither, nothing is loaded.
		if(pageUrl!=null&&!pageUrl.equals(""))
		{
			Log.e("解码前：",pageUrl);
			//FSOP的数据不需要转译
			if(applicationType2!=null&&applicationType2.equals("FSOP"))
			{

			}else{
				//需要decode
				try {
					// Decoding turns %2B into a plus sign and a literal plus into a space, then
					// encodePlusSign writes every plus back as %2B. Example: a%2Bb%20c decodes to
					// "a+b c" and comes out as a%2Bb c.
					pageUrl = URLDecoder.decode(pageUrl,"UTF-8");
                    pageUrl=encodePlusSign(pageUrl);
					Log.e("解码后：",pageUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(extraParams!=null&&!extraParams.equals(""))
			{
			    //页面携带参数拼接
				try {
					// The first key is joined with ? unless the URL already has one, later keys
					// with &. Example: url p?x=1 and {"a":"b"} give p?x=1&a=b. A JSONException
					// leaves the page unloaded, since the load is posted inside the try.
					JSONObject object=new JSONObject(extraParams);
					Iterator<String> keyIter  = object.keys();
					int i=0;
					while(keyIter.hasNext())
					{
						String key = keyIter.next();
						//防止url上参数有?就不加？改加&
						if(i==0)
						{
							if(pageUrl.contains("?")) {
								pageUrl = pageUrl + "&" + key + "=" + object.getString(key);
							}else {
								pageUrl=pageUrl+"?"+key+"="+object.getString(key);
							}
						}else{ pageUrl=pageUrl+"&"+key+"="+object.getString(key); }
						i++;
					}
					// The runnable reads pageUrl when it runs, by which time every key has been
					// appended.
					webView.post(new Runnable() {
						@Override
						public void run() { webView.loadUrl(pageUrl); }
					});
				} catch (JSONException e) { e.printStackTrace(); }
			}else{
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(pageUrl);
					}
				});
			}
		} else if(currentUrl != null && !currentUrl.equals("")){
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(currentUrl);
				}
			});
		}
    }
    //初始化蓝牙设备
	private void initBluetoothAdapter() {
		// Without an adapter only a toast is shown and deviceAdapter stays null; with one,
		// Bluetooth is switched on if it is off and the list adapter is created over
		// discoveredDevices.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			// 设备不支持蓝牙功能
			Toast.makeText(this, "没有蓝牙设备", Toast.LENGTH_LONG).show();
		} else {
			// 设备支持蓝牙功能,但是需要判断是否开启蓝牙
			if (!bluetoothAdapter.isEnabled()) {
				// enable only starts switching the radio on, so a scan started right after may
				// still see Bluetooth as off and show the not-open toast.
				bluetoothAdapter.enable(); //蓝牙未开启时默认打开蓝牙
			}
			deviceAdapter = new DetailItemAdapter(this, discoveredDevices);
		}
	}
	private void registerBluetoothReceivers() {
		// On API 23 and later the permission helper is called first; the same receiver is then
		// registered twice, once per action, so a single onReceive handles both broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.e("是否开启蓝牙权限",com.yanzhenjie.permission.a_2.a(this, c_2.d)+"");
			com.yanzhenjie.permission.a_2.a(this).a(c_2.d).a();
		}
		// The flag lets onDestroy unregister the receiver, and lets showBluetoothDeviceList and
		// getIdNum skip registering it again.
		bluetoothReceiverRegistered = true;
		// 设备发现注册广播接收器
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(bluetoothReceiver, filter);
		// 扫描完毕注册广播接收器
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(bluetoothReceiver, filter);
	}
	/**
	 * Restarts discovery with fresh lists: any running scan is cancelled, both lists are cleared,
	 * the bonded devices are listed first, and then discovery starts, with its results arriving
	 * through bluetoothReceiver.
	 */
	private void startBluetoothDiscovery() {
		setProgressBarIndeterminateVisibility(true);
		// 如果当前已经在搜寻蓝牙设备了，则本次取消
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		discoveredDevices.clear();
		bondedDevices.clear();

		// 获取已经配对过的蓝牙设备
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			Log.e("已经配对过的设备","已配对:"+device.getName()+"/"+device.getAddress());
			String deviceInfo = "已配对： " + device.getName() + "\n" + device.getAddress();
			// Every bonded device is listed here, recognised or not, and each one is inserted at
			// index 0, so the last bonded device returned ends up first.
			if (!discoveredDevices.contains(deviceInfo))
				discoveredDevices.add(0, deviceInfo);
		}
		deviceAdapter.notifyDataSetChanged();
		bluetoothAdapter.startDiscovery();
		Log.e("当前广播",bluetoothReceiver.toString());
	}

	/**
	 * Runs a blocking init, connect and read on idCardDevice at bluetoothAddress, sends the card
	 * or a place-again message to idCardCallback, and disconnects; a failed init or connect shows
	 * an alert instead. It must run off the UI thread.
	 */
	private void readIdCardOverBluetooth()
	{
		f converter = new f();
		Map<String,String> result = new HashMap<String,String>();
		try {
			// 初始化二代证接口
			boolean initRst = idCardDevice.initIDCardDevice(IDCardUnifiedInterface.ConnectType.BLUE_TOOTH);
			if (initRst) {
				// 连接二代证设备
				boolean connectRst = idCardDevice.connectIDCardDevice(bluetoothAddress);
				if (connectRst) {
					// 寻卡并读取二代证信息
					String idCardInfoStr = idCardDevice.getIDCardInfo();
					// A null or empty result means no card was read; the page gets retCode "1"
					// with status "1", and the connection is still closed.
					if (idCardInfoStr != null && !idCardInfoStr.equals("")) {
						IDCardInfo idCardInfo = converter.a(idCardInfoStr, IDCardInfo.class);
						Constants.idCardInfo = idCardInfo;
						result.put("retCode", "0");
						result.put("retMsg", "读取成功");
						result.put("status", "2");
						result.put("deviceType", applicationType);
                        result.put("deviceName", deviceName);
						result.put("readName", fullWidthToHalfWidth(idCardInfo.getIdCardName().trim()));
						result.put("readIdNo", fullWidthToHalfWidth(idCardInfo.getIdCardIDNum()));
						result.put("readAddress", fullWidthToHalfWidth(idCardInfo.getIdCardAddress().trim()));
                        result.put("phone_type", Build.MODEL);
						result.put("imageA", idCardInfo.getIdCardImgBase64Str());
						// The validity text is cut into its first and last dash-separated parts.
						// Example: "20200101-20300101" gives certeffdate "20200101" and
						// certexpdate "20300101".
						String resportStanderdTime[] = splitByDash(idCardInfo.getIdCardValidity());
						result.put("certeffdate", resportStanderdTime[0].trim());
						result.put("certexpdate", resportStanderdTime[1].trim());
						result.put("idCardSex",idCardInfo.getIdCardSex().trim());
						result.put("idCardNation", CommonMethod.formatNation(idCardInfo.getIdCardNation()));
						// The birth text is cut as four year digits, two month digits and two day
						// digits, with leading zeros of month and day passed through
						// trimZeroOfAhead.
						result.put("idCardBirth_Year",idCardInfo.getIdCardBirth().substring(0,4));
						result.put("idCardBirth_Month",CommonMethod.trimZeroOfAhead(idCardInfo.getIdCardBirth().substring(4,6)));
						result.put("idCardBirth_Day",CommonMethod.trimZeroOfAhead(idCardInfo.getIdCardBirth().substring(6,8)));
						result.put("idCardOrganization", fullWidthToHalfWidth(idCardInfo.getIdCardOrganization().trim()));
						result.put("idCardValidity", CommonMethod.formatValidityDate(idCardInfo.getIdCardValidity()));
						// Card type "1" is split further by the number prefix 830000 into two
						// kinds that also carry pass number and issue count; "2" is a third kind;
						// any other value is a plain identity card.
						if("1".equals(idCardInfo.getIdCardTypeStr())){
							if(idCardInfo.getIdCardIDNum() != null && idCardInfo.getIdCardIDNum().startsWith("830000")){
								result.put("idCardType", "IdCardTW");
							}else {
								result.put("idCardType", "IdCardGA");
							}
							result.put("passNumber", idCardInfo.getIdCardPassNumber());
							result.put("issuesNums", idCardInfo.getIdCardNumberOfIssues());
						}else if("2".equals(idCardInfo.getIdCardTypeStr())){
							result.put("idCardType", "IdCardForeigners");
						}else {
							result.put("idCardType", "IdCard");
						}
					}else{
						result.put("retCode", "1");
						result.put("retMsg", "请重新放置身份证");
						result.put("status", "1");
						result.put("deviceType", applicationType);
                        result.put("deviceName", deviceName);
					}
					Log.e(deviceName+"读取返回数据",converter.a(result));
					// 断开连接
					idCardDevice.disConnectIDCardDevice();
					// The result text is wrapped in single quotes inside the script, so the page
					// receives it as a string argument.
					final String javascript = "javascript:" + idCardCallback + "('" + converter.a(result) + "')";
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(javascript);
						}
					});

				} else {
					idCardDevice.disConnectIDCardDevice();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showAlert("蓝牙设备连接失败！");
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlert("蓝牙设备初始化失败！");
					}
				});
			}
			// 隐藏加载弹窗
			loadingDialog.hideLoading();
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast("读卡失败,请重新读取！");
				}
			});
			Log.e("二代证读卡异常",e.toString());
			try {
				// 读卡失败， 断开连接
				idCardDevice.disConnectIDCardDevice();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// 隐藏加载弹窗
			loadingDialog.hideLoading();
		}
	}
	/**
     * 删除录制活体检测后生成的视频文件
     */
    private void deleteFaceVideo() {
        // Removes the recorded face video once the upload outcome has been sent to the page, so
        // the next recording starts from a missing file.
        String videoFilePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/FaceVideo.mp4";
        File videoFile = new File(videoFilePath);
        if (videoFile.exists()) {
            videoFile.delete();
        }
    }
	/**
	 * Sends the bytes from PictureStorage.load("faceAction.jpg"), Base64 encoded without line
	 * breaks, to errorCallback with retCode "0", after a 100 ms delay.
	 */
	private void callbackFaceAction(){
		String fp=Base64.encodeToString(PictureStorage.load("faceAction.jpg"),Base64.NO_WRAP);

		Map<String,String> result = new HashMap<>();
		result.put("imageB", fp);
		result.put("retCode", "0");
		f converter = new f();
		final String json =converter.a(result);
		Log.e("活体检测回调",json);
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The JSON text sits inside single quotes in the script, so the page gets it as a
				// string.
				webView.loadUrl("javascript:" + errorCallback + "('" + json + "')");
			}
		}, 100);
	}
	/**
	 * 写入二代证头像
	 */
	private void writeIdCardLog(){
		// Appends one time-stamped line to head.txt under nlTmpData on external storage, saying
		// whether the stored card is missing, has an empty portrait, or holding the portrait text
		// itself.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String idCardExlog = format.format(new Date());
		String head = "";
		if(null == Constants.idCardInfo){
			head = idCardExlog+"：新流程-身份证信息缓存对象为空";
		}else if(TextUtils.isEmpty(Constants.idCardInfo.getIdCardImgBase64Str())){
			head = idCardExlog+"：新流程-身份证头像base64字符为空";
		}else{
			head = idCardExlog+"：新流程-头像数据："+Constants.idCardInfo.getIdCardImgBase64Str();
		}
		FileUtils.writeFileAppend(Environment.getExternalStorageDirectory().getPath()+"/nlTmpData/","head.txt",head);
	}
	/**
	 * 根据手机分辨率从dp转成px
	 * @param dp
	 * @return
	 */
	private int dpToPx(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. Example: 5 dp at density 2.75
		// gives 13.75 + 0.5 = 14.25, which truncates to 14.
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	/**
     * 根据uri获取图片绝对路径
     *
     * @param context
     * @param imageUri
     */
    public static String getFilePathFromUri(Context context, Uri imageUri) {
        // Returns the plain path for scheme-less and file URIs and the media DATA column for
        // content URIs when that column is present; a null URI, any other scheme, or a content
        // query with no row gives null.
        if (imageUri == null)
            return null;
        String filePath = null;
        String uriScheme = imageUri.getScheme();
        if (uriScheme == null)
            filePath = imageUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(uriScheme)) {
            filePath = imageUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uriScheme)) {
            Cursor cursor = context.getContentResolver().query(imageUri,
                    new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        filePath = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row or the column was found.
                cursor.close();
            }
        }
        return filePath;
    }
	/**
	 * Compresses as JPEG at quality 100 and encodes with the DEFAULT flags, so the text contains
	 * line breaks; a null bitmap or an IOException gives null.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap != null) {
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				return android.util.Base64.encodeToString(bitmapBytes, android.util.Base64.DEFAULT);

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (baos != null) {
						baos.flush();
						baos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	//获取异常堆栈字符串
	private String getStackTraceString(Exception e) {
		// Prints the full stack trace into a string; uploadFiles puts that text in retMsg for the
		// page.
		StringWriter errors = new StringWriter();
		PrintWriter pw = new PrintWriter(errors);
		e.printStackTrace(pw);
		String result = errors.toString();
		try {
			errors.close();
			pw.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}
	//nfc处理结果
	private void handleNfcCardResult(int status, String msg, IdentityCard idCard) {
		MessageDialog dialog = null;
		if (status == 90) {
			String name = idCard.name;
			String address = idCard.address;
			String idCardNo = idCard.cardNo;
			byte[] portrait = cardReader.GetImage();
			String base64Portrait = Base64.encodeToString(portrait, Base64.DEFAULT);
			f converter = new f();
			Map<String,String> result = new HashMap<String,String>();
			result.put("retCode", "0");
			result.put("deviceType", "5");
			result.put("deviceName", "NFC");
			result.put("phone_type", Build.MODEL);
			result.put("retMsg", "读取成功");
			result.put("status", "2");
			// Spaces are removed from name, number and address before they go to the page.
			result.put("readName", name.replace(" ", ""));
			result.put("readIdNo", idCardNo.replace(" ", ""));
			result.put("readAddress", address.replace(" ", ""));
			result.put("imageA", base64Portrait);
			// The period text is taken as eight characters, one separator and the rest. Example:
			// "20200101-20300101" gives "20200101" and "20300101".
			result.put("certeffdate",idCard.period.substring(0,8));
			result.put("certexpdate",idCard.period.substring(9));
			result.put("idCardSex",idCard.sex.trim());
			result.put("idCardNation", CommonMethod.formatNation(idCard.ethnicity));
			result.put("idCardBirth_Year",idCard.birth.substring(0,4));
			result.put("idCardBirth_Month",CommonMethod.trimZeroOfAhead(idCard.birth.substring(4,6)));
			result.put("idCardBirth_Day",CommonMethod.trimZeroOfAhead(idCard.birth.substring(6,8)));
			result.put("idCardOrganization", fullWidthToHalfWidth(idCard.authority));
			result.put("idCardValidity", CommonMethod.formatValidityDate(idCard.period));
			// The portrait is decoded back as a check; when no bitmap comes out, retCode becomes
			// "2" with a message asking to change device or phone, while all fields are still
			// sent.
			Bitmap bitmap = decodeBase64Bitmap(base64Portrait);
			if(bitmap == null){
				result.put("retCode", "2");
				result.put("retMsg", "身份证头像数据读取空白，请更换蓝牙设备或手机重新读取");
				result.put("status", "2");
			}

			final String json = converter.a(result);
			Log.e("NFC读取信息",json);
			webView.post(new Runnable() {
				@Override
				public void run() {
					// nfcCallback2 is set by nfcReadIdCard before the read starts.
					webView.loadUrl("javascript:" + nfcCallback2 + "('" + json + "')");
				}
			});
			//存储身份证数据
			IDCardInfo idCardInfo = new IDCardInfo();
			idCardInfo.setIdCardName(idCard.name);
			idCardInfo.setIdCardSex(idCard.sex);
			idCardInfo.setIdCardNation(idCard.ethnicity);
			idCardInfo.setIdCardBirth(idCard.birth);
			idCardInfo.setIdCardAddress(idCard.address);
			idCardInfo.setIdCardIDNum(idCard.cardNo);
			idCardInfo.setIdCardImgBase64Str(base64Portrait);
			idCardInfo.setIdCardOrganization(idCard.authority);
			idCardInfo.setIdCardValidity(idCard.period);
			Constants.idCardInfo=idCardInfo;
		} else {
			dialog = MessageDialog.newInstance(this, "提示", msg, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		loadingDialog.hideLoading();
		if (dialog != null) {
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
		}
	}

    // 活体检测序列号
    public String cachedResult;
    /**
     * In the request code 3 photo result, true sends only the image, or an empty object, to
     * errorCallback and deletes the photo file; false sends the full file description instead.
     */
    public boolean cancelled;
    /**
     * Reader for type "2", created fresh on the reading thread; sendReadResult and checkCardRecord
     * read its fields after BtReadCard has returned.
     */
    private OTGReadCardAPI otgCardReader;  // 亿数身份证读卡器
    /**
     * Builds the type "2" result for idCardCallback. Status 90 with isOk true is a success that is
     * also stored globally; 90 with isOk false means the record check found no record; the other
     * listed codes each get a retry message, and unknown codes are logged and get a generic one.
     */
    private void sendReadResult(final int status, boolean isOk) {
        final JSONObject jsView = new JSONObject();
        try {
            jsView.put("deviceType", "2");
            jsView.put("deviceName", "亿数");
            if (90 == status) {
                jsView.put("readName", fullWidthToHalfWidth(otgCardReader.Name()));
                jsView.put("readIdNo", fullWidthToHalfWidth(otgCardReader.CardNo()));
                jsView.put("readAddress", fullWidthToHalfWidth(otgCardReader.Address()));
                jsView.put("phone_type", Build.MODEL);
                String photoBase64 = Base64.encodeToString(otgCardReader.GetImage(), Base64.DEFAULT);
                jsView.put("imageA", photoBase64);  // 加个A
                // The first eight characters of Activity() are the start date and the rest is the
                // end date. Example: "2020010120300101" gives "20200101" and "20300101".
                jsView.put("certeffdate", otgCardReader.Activity().substring(0, 8));
                jsView.put("certexpdate", otgCardReader.Activity().substring(8));

                jsView.put("idCardSex", otgCardReader.SexL().trim());
                jsView.put("idCardNation", CommonMethod.formatNation(otgCardReader.NationL()));
                jsView.put("idCardBirth_Year", otgCardReader.Born().substring(0, 4));
                jsView.put("idCardBirth_Month", CommonMethod.trimZeroOfAhead(otgCardReader.Born().substring(4, 6)));
                jsView.put("idCardBirth_Day", CommonMethod.trimZeroOfAhead(otgCardReader.Born().substring(6, 8)));
                jsView.put("idCardOrganization", fullWidthToHalfWidth(otgCardReader.Police()));
                jsView.put("idCardValidity", CommonMethod.formatValidityDate(otgCardReader.Activity().substring(0, 8) +
                        "-" + otgCardReader.Activity().substring(8)));
                // Card type "J" maps to the two permit kinds and type string "1", "I" to the
                // foreign kind and "2", and anything else to a plain card and "0", matching the
                // other readers' values.
                if ("J".equals(otgCardReader.getCardType())) {
                    if ((otgCardReader.CardNo() != null) && fullWidthToHalfWidth(otgCardReader.CardNo().trim()).startsWith("830000")) {
                        jsView.put("idCardType", "IdCardTW");
                    } else {
                        jsView.put("idCardType", "IdCardGA");
                    }
                    jsView.put("passNumber", otgCardReader.getPassNumber());
                    jsView.put("issuesNums", otgCardReader.getIssueFrequency());
                } else if ("I".equals(otgCardReader.getCardType())) {
                    jsView.put("idCardType", "IdCardForeigners");
                } else {
                    jsView.put("idCardType", "IdCard");
                }
                if (isOk) {
                    jsView.put("retCode", "0");
                    jsView.put("retMsg", "读取成功");
                    jsView.put("status", "2");
                    // 存储数据
                    IDCardInfo idCardInfo = new IDCardInfo();
                    idCardInfo.setIdCardName(otgCardReader.Name());
                    idCardInfo.setIdCardSex(otgCardReader.SexL());
                    idCardInfo.setIdCardNation(otgCardReader.NationL());
                    idCardInfo.setIdCardBirth(otgCardReader.Born());
                    idCardInfo.setIdCardAddress(otgCardReader.Address());
                    idCardInfo.setIdCardIDNum(otgCardReader.CardNo());
                    idCardInfo.setIdCardImgBase64Str(photoBase64);
                    idCardInfo.setIdCardOrganization(otgCardReader.Police());
                    idCardInfo.setIdCardValidity(otgCardReader.Activity().substring(0, 8) + "-" +
                            otgCardReader.Activity().substring(8));
                    if ("J".equals(otgCardReader.getCardType())) {
                        idCardInfo.setIdCardTypeStr("1");
                    } else if ("I".equals(otgCardReader.getCardType())) {
                        idCardInfo.setIdCardTypeStr("2");
                    } else {
                        idCardInfo.setIdCardTypeStr("0");
                    }
                    idCardInfo.setIdCardPassNumber(otgCardReader.getPassNumber());
                    idCardInfo.setIdCardNumberOfIssues(otgCardReader.getIssueFrequency());
                    Constants.idCardInfo = idCardInfo;
                    // The stored portrait is decoded as a check; a failed decode turns the success
                    // into retCode "2" while the record stays stored.
                    if (decodeBase64Bitmap(Constants.idCardInfo.getIdCardImgBase64Str()) == null) {
                        jsView.put("retCode", "2");
                        jsView.put("retMsg", "身份证头像数据读取空白，请更换蓝牙设备或手机重新读取");
                        jsView.put("status", "2");
                    }
                } else {
                    jsView.put("retCode", "-99");
                    jsView.put("retMsg", "未查询到读卡记录，请重新读取");
                    jsView.put("status", "1");
                }
            } else if (2 == status) {
                // Codes 2 and 41 to 43 each ask the user to place the card again, with retCode "1"
                // and status "1".
                jsView.put("retCode", "1");
                jsView.put("retMsg", "接收数据超时,请重新放置身份证");
                jsView.put("status", "1");
            } else if (41 == status) {
                jsView.put("retCode", "1");
                jsView.put("retMsg", "读卡失败,请重新放置身份证");
                jsView.put("status", "1");
            } else if (42 == status) {
                jsView.put("retCode", "1");
                jsView.put("retMsg", "没有找到服务器,请重新放置身份证");
                jsView.put("status", "1");
            } else if (43 == status) {
                jsView.put("retCode", "1");
                jsView.put("retMsg", "服务器忙,请重新放置身份证");
                jsView.put("status", "1");
            } else if (-98 == status) {
                // -98 is the code checkCardRecord passes when its request fails.
                jsView.put("retCode", "-98");
                jsView.put("retMsg", "读卡记录查询失败，请重新读取");
                jsView.put("status", "1");
            } else {
                Log.e("@@@==错误码==@@", status + "");
                jsView.put("retCode", "1");
                jsView.put("retMsg", "设备连接错误,请重新放置身份证");
                jsView.put("status", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("亿数设备读取返回", jsView.toString());
        // JSONObject.quote turns the JSON into a string literal, so the page must parse its
        // argument.
        final String urlEnd = "javascript:" + idCardCallback + "(" + JSONObject.quote(jsView.toString()) + ")";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(urlEnd);
            }
        });
        // hideLoading runs after the script is posted, for every status.
        loadingDialog.hideLoading();
    }

    // 测量view显示效果
    private void measureView(View view, int width, int height) {
        // Lays out and measures the inflated view at exactly width by height, so it can be drawn
        // without being attached to a window.
        view.layout(0, 0, width, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    // 根据经纬度反编码获取地址
    private void reverseGeocode(Double latitude, Double longitude) {
        // Zero for either coordinate counts as no fix and shows a dialog instead of querying;
        // otherwise a GET asks the reverse-geocoding service for an address within 100 m of the
        // point.
        if (latitude != 0 && longitude != 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("output", "json");
            params.put("location", latitude + "," + longitude);
            params.put("ak", "YOUR_BAIDU_MAP_AK");
            params.put("radius", "100");
            params.put("coordtype", "gcj02ll");
            params.put("pois", "1");
            OKHttp3Tool ok3 = new OKHttp3Tool("http://api.map.baidu.com/geocoder/v2/",
                    params, OKHttp3Tool.OKHttpRequestMode.GET);
            ok3.setOkHttpCallBack(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e("反编译地址失败:", e + "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String r = response.body().string();
                    Log.e("地址反编码", r);
                    Gson gson = new Gson();
                    GoogleAddressBean locationBean = gson.fromJson(r, GoogleAddressBean.class);
                    Log.e("GoogleAddressBean", locationBean != null ? locationBean.toString() : "为空");
                    // A status of 0 counts as success; any other status, or a body that parses to
                    // null, still sends the coordinates with an empty address.
                    if (locationBean != null && locationBean.getStatus() == 0) {
                        address = locationBean.getResult().getFormatted_address();
                        Map<String, String> params = new HashMap<String, String>();
                        // The coordinates are read from the fields, which the listener set before
                        // it called this method.
                        params.put("latitude", "" + CustomWebView.this.latitude);
                        params.put("longitude", "" + CustomWebView.this.longitude);
                        params.put("address", address);
                        // 返回结果
                        final String json = gson.toJson(params);
                        Log.e("定位信息", json);
                        // When the formatted address is null, nothing is sent to the page.
                        if (address != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:" + locationCallback + "(" + json + ")");
                                }
                            });
                        }
                    } else {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("latitude", "" + CustomWebView.this.latitude);
                        params.put("longitude", "" + CustomWebView.this.longitude);
                        params.put("address", "");
                        // 返回结果
                        final String json = gson.toJson(params);
                        Log.e("定位信息", json);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + locationCallback + "(" + json + ")");
                            }
                        });
                    }
                }
            });
        } else {
            cn.oblarex.portol.widget.MessageDialog messageDialog = cn.oblarex.portol.widget.MessageDialog.create(CustomWebView.this, "提示", "GPS定位失败，没有地址信息返回");
            messageDialog.setCancelable(true);
            messageDialog.setCanceledOnTouchOutside(true);
            messageDialog.show();
        }
    }

    // 上传录像文件
    private void uploadImage(String url, final String FileName, String strPath) {
        // Posts the video file as multipart part File under the given name. A reply whose result
        // is "0" sends the face photo through callbackFaceAction; anything else sends retCode "-1"
        // with the server's errorMessage to errorCallback.
        loadingDialog.showLoading("录像文件上传中...");
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        File fIdCard = new File(strPath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), fIdCard);
        Log.e("文件路径:", strPath);
        String length = "";
        try {
            length = fileBody.contentLength() + "";
            Log.e("文件流：", fileBody + ",文件大小：" + length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MultipartBody.Builder multiBuild = new MultipartBody.Builder();
        Log.e("文件名：", FileName);
        multiBuild.addFormDataPart("File", FileName, fileBody);
        multiBuild.setType(MultipartBody.FORM);
        MultipartBody mBody = multiBuild.build();
        Request.Builder requestBuild = new Request.Builder();
        requestBuild.addHeader("Charset", "GBK");
        // Content-Length is set from the file body's length, or to "" when reading the length
        // failed.
        requestBuild.addHeader("Content-Length", length);//设置一些头协议信息
        requestBuild.url(url);
        requestBuild.post(mBody);
        Request m_request = requestBuild.build();
        Call call = httpClient.newCall(m_request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls back on its own threads, so the dialog and the posted callback are
                // handled on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hideLoading();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("retMsg", e.toString());
                        params.put("retCode", "-1");
                        // 返回结果
                        final String json = new Gson().toJson(params);
                        Log.e("活体检测回调", json);
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + errorCallback + "('" + json + "')");
                            }
                        }, 100);
                        deleteFaceVideo();
                    }
                });
                Log.e("上传录像失败:", e + "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                Log.e("上传录像成功:", result);
                Log.e("返回状态码", "" + response.code());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hideLoading();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            if (jsonObject.optString("result").equals("0")) {
                                callbackFaceAction();  // 执行回调
                            } else {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("retMsg", jsonObject.optString("errorMessage"));
                                params.put("retCode", "-1");
                                // 返回结果
                                final String json = new Gson().toJson(params);
                                Log.e("活体检测回调", json);
                                webView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:" + errorCallback + "('" + json + "')");
                                    }
                                }, 100);
                            }
                            // The video is deleted after either outcome of a parsed reply; a reply
                            // that is not JSON lands in the catch and leaves the file in place.
                            deleteFaceVideo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    // 绑定并填充身份证肖像信息
    private boolean fillIdCardInfo(View view) {
        // Fills the card layout from Constants.idCardInfo. Returns false when no card is stored or
        // its portrait does not decode, and in the second case the empty portrait is logged to
        // file.
        boolean isSuccess = true;
        if (Constants.idCardInfo != null) {
            TextView idCardName = (TextView) view.findViewById(R.id.idCardName);
            TextView idCardSex = (TextView) view.findViewById(R.id.idCardSex);
            TextView idCardNation = (TextView) view.findViewById(R.id.idCardNation);
            TextView idCardBirth_Year = (TextView) view.findViewById(R.id.idCardBirth_Year);
            TextView idCardBirth_Month = (TextView) view.findViewById(R.id.idCardBirth_Month);
            TextView idCardBirth_Day = (TextView) view.findViewById(R.id.idCardBirth_Day);
            TextView idCardAddress = (TextView) view.findViewById(R.id.idCardAddress);
            TextView idCardIDNum = (TextView) view.findViewById(R.id.idCardIDNum);
            TextView idCardOrganization = (TextView) view.findViewById(R.id.idCardOrganization);
            TextView idCardValidity = (TextView) view.findViewById(R.id.idCardValidity);
            ImageView idCardImg = (ImageView) view.findViewById(R.id.idCardImg);
            LinearLayout nativeLayout = (LinearLayout) view.findViewById(R.id.nativeLayout);
            FrameLayout oppositeLayout = (FrameLayout) view.findViewById(R.id.oppositeLayout);
            LinearLayout shenfenzhengLayout = (LinearLayout) view.findViewById(R.id.shenfenzhengLayout);
            RelativeLayout juzhuLayout = (RelativeLayout) view.findViewById(R.id.juzhuzhengLayout);
            TextView idCardPassNumBer = (TextView) view.findViewById(R.id.idCardPassNumber);
            TextView idCardValidity_gat = (TextView) view.findViewById(R.id.idCardValidity_gat);
            TextView issuesNums = (TextView) view.findViewById(R.id.issuesNumTv);
            TextView idCardOrganization_gat = (TextView) view.findViewById(R.id.idCardOrganization_gat);
            IDCardInfo idCardInfo = Constants.idCardInfo;
            // Type "1" shows the permit layout, with a back image chosen by the number prefix;
            // other types show the standard layout with nation, authority and validity.
            if ("1".equals(idCardInfo.getIdCardTypeStr())) {
                String idCardNum = idCardInfo.getIdCardIDNum();
                // Numbers shorter than six characters keep the layout's default back image.
                if (idCardNum != null && idCardNum.length() >= 6) {
                    if ("830000".equals(idCardNum.substring(0, 6))) {
                        oppositeLayout.setBackground(getResources().
                                getDrawable(R.drawable.idcard_tw_opposite));
                    } else {
                        oppositeLayout.setBackground(getResources().
                                getDrawable(R.drawable.idcard_ga_opposite));
                    }
                }
                shenfenzhengLayout.setVisibility(View.GONE);
                juzhuLayout.setVisibility(View.VISIBLE);
                nativeLayout.setVisibility(View.GONE);
                idCardOrganization_gat.setText(idCardInfo.getIdCardOrganization());
                idCardValidity_gat.setText(CommonMethod.formatValidityDate(idCardInfo.getIdCardValidity()));
                issuesNums.setText(idCardInfo.getIdCardNumberOfIssues());
                idCardPassNumBer.setText(idCardInfo.getIdCardPassNumber());
            } else {
                juzhuLayout.setVisibility(View.GONE);
                shenfenzhengLayout.setVisibility(View.VISIBLE);
                nativeLayout.setVisibility(View.VISIBLE);
                idCardNation.setText(CommonMethod.formatNation(idCardInfo.getIdCardNation()));
                idCardOrganization.setText(idCardInfo.getIdCardOrganization());
                idCardValidity.setText(CommonMethod.formatValidityDate(idCardInfo.getIdCardValidity()));
            }
            idCardName.setText(idCardInfo.getIdCardName());
            idCardSex.setText(idCardInfo.getIdCardSex());
            idCardBirth_Year.setText(idCardInfo.getIdCardBirth().substring(0, 4));
            idCardBirth_Month.setText(CommonMethod.trimZeroOfAhead(idCardInfo.getIdCardBirth().substring(4, 6)));
            idCardBirth_Day.setText(CommonMethod.trimZeroOfAhead(idCardInfo.getIdCardBirth().substring(6, 8)));
            idCardAddress.setText(idCardInfo.getIdCardAddress());
            idCardIDNum.setText(idCardInfo.getIdCardIDNum());
            Bitmap icon = decodeBase64Bitmap(idCardInfo.getIdCardImgBase64Str());
            if (icon != null) {
                // The portrait has its white margins cut by IDCardConfirmActivity.cropWhiteMargins
                // before it is shown.
                idCardImg.setImageBitmap(IDCardConfirmActivity.cropWhiteMargins(icon));
            } else {
                isSuccess = false;
                writeIdCardLog(); // 身份证头像数据读取空白
            }
        } else {
            // 提示未读卡
            isSuccess = false;
        }
        return isSuccess;
    }

    // 身份证视图截图
    private String captureIdCardImage(View view) {
        // Draws the filled card view to a bitmap, checks it for a specific blue, and saves it as
        // IdCardImg.jpg. Returns that file name, "photoMeakException" when the colour is absent,
        // or "" after an exception.
        String result = null;
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);// 设置绘图缓存的画质为高
        view.setDrawingCacheBackgroundColor(Color.WHITE);// 设置绘图的背景色
        try {
            Bitmap viewBitmap = captureView(view);
            // The outcome of the colour check is also saved through setSelfFontUsed, true when the
            // colour is found.
            boolean isSpecialColor = CommonMethod.checkHadSpecialColor(viewBitmap, Color.rgb(41, 155, 232));
            if (!isSpecialColor) {
                PreferenceStore.setSelfFontUsed(CustomWebView.this, false);
                result = "photoMeakException";
            } else {
                PreferenceStore.setSelfFontUsed(CustomWebView.this, true);
                if (viewBitmap != null) {
                    String imgName = "IdCardImg";
                    // 保存身份证照片
                    saveBitmapToCamera(viewBitmap, imgName);
                    File idCardSrcImg = new File(Environment.getExternalStorageDirectory().getPath() +
                            "/DCIM/Camera/" + imgName + ".jpg");
                    // 压缩图片
                    Bitmap compressBit = new Compressor.Builder(this)
                            .setQuality(80)
                            .setMaxWidth(510.0F)
                            .setMaxHeight(680.0F)
                            .build()
                            .compressToBitmap(idCardSrcImg);
                    saveBitmapToCamera(compressBit, imgName);  // 覆盖保存压缩版的身份证图片
                    result = imgName + ".jpg";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        // The drawing cache is released on every path, including after an exception.
        view.destroyDrawingCache();
        return result;
    }

    /**
     * Tech list for foreground NFC dispatch; onCreate fills it with NfcB only.
     */
    private String[][] cardTable;
    /**
     * Registered once by registerAudioReceiver and unregistered in onDestroy when it is non-null.
     */
    public AudioRecordEndBroadcast audioRecordReceiver;
    /**
     * Manual device-type dialog built in onCreate; it is shown when a tapped device's name is not
     * recognised.
     */
    private MessageDialog progressDialog;
    private String searchUrl;
    /**
     * From rightIcon1; loaded into the second title-bar image when non-empty.
     */
    private String secondRightIcon;
    /**
     * From rightJs1; run as a javascript: URL when the second title-bar image is tapped.
     */
    private String secondRightJs;
    public String navAction;
    public String customScript;
    public String nfcCallback;
    /**
     * Starts at -1; the type "2" branch of readIdCard3 routes the value 90 to checkCardRecord and
     * hands any other value to sendReadResult.
     */
    private int cardReadResult = -1;

    // NFC
    public NfcAdapter nfcAdapter = null;

    /**
     * Created on the main thread with the activity, so the type "2" reading thread can show an
     * exception's text as an alert through it.
     */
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
        // Sends the read card number, encrypted with RsaStringCrypto, to the record-check URL
        // built from the decode server setting; the decrypted reply's isHaveRecord becomes the
        // isOk argument of sendReadResult.
        httpClient = createHttpClient();
        String encrypt = "";
        try {
            JSONObject paramJsonObj = new JSONObject();
            paramJsonObj.put("cardNumber", otgCardReader.CardNo());
            encrypt = RsaStringCrypto.encrypt(paramJsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When encryption fails, the body is an empty string and the server's reply decides the
        // outcome.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), encrypt.getBytes());
        Request request = new Request.Builder().url(CardServerSettings.recordCheckUrl(this, readIpSetting(this, 1))).post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure is reported with code -98 and isOk false.
                        sendReadResult(-98, false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean isHaveRecord = false;
                StringBuffer strBuff = new StringBuffer();
                try {
                    InputStream inputStream = response.body().byteStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                    BufferedReader br = new BufferedReader(inputStreamReader);
                    String line;
                    while ((line = br.readLine()) != null) {
                        strBuff.append(line + "\n");
                    }
                    String temp = strBuff.toString();
                    Log.e("身份证读取记录查询接口返回", temp);
                    temp = RsaStringCrypto.decrypt(temp);
                    Log.e("身份证读取记录查询接口返回数据解密后：", temp);
                    JSONObject json = new JSONObject(temp);
                    // A failed read, decryption or parse leaves isHaveRecord false, which
                    // sendReadResult reports as no record found for code 90.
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
        // The view must already have a non-zero size, because createBitmap rejects a zero width or
        // height; measureView gives the inflated card its size before this runs.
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
        // Type "2" reads on a new thread: the reader is created with the decode server address,
        // BtReadCard runs with the adapter, and message 1 of bluetoothHandler finishes on the main
        // thread. Every other type goes straight to readIdCard3 on the caller's thread.
        if ("2".equals(deviceTypeT)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        ArrayList<String> urlpath = new ArrayList<>();
                        urlpath.add(readIpSetting(CustomWebView.this, 1));
                        otgCardReader = new OTGReadCardAPI(CustomWebView.this, urlpath);
                        otgCardReader.setlogflag(1);
                        otgCardReader.setmac(mac);
                        // The returned code is kept in cardReadResult; 90 is the value readIdCard3
                        // forwards to the record check.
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
                    // Sent after both success and an exception, so readIdCard3 always runs with
                    // whatever code is stored.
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
        // Moves full-width forms U+FF01 to U+FF5E down by 65248 into ASCII 0x21 to 0x7E and turns
        // the ideographic space U+3000 into a plain space; other characters stay. Example: "Ａ１"
        // becomes "A1". A null argument throws.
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
        // Sets the pin and creates a bond through ClsUtils; it returns false only when one of
        // those calls throws, so true does not mean the bond is complete.
        boolean result = true;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);

        // An unbonded device gets the pin and then a bond; a bonded one gets a bond, the pin and a
        // bond again.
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
        // With an address and a successful pairing, a read task starts after 1000 ms and is
        // cancelled, with the dialog dismissed, after 15 s. The type dialog is closed on every
        // path.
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
                                        // cancel(true) interrupts the task thread only while it is
                                        // still running; for type "2" the task returns at once
                                        // because the read runs on its own thread.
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
        // Deletes the file only when the reply JSON has retCode "0"; a reply that is not JSON or
        // lacks retCode leaves the file.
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
        // Example: "a+b" becomes "a%2Bb"; both null and "" give null.
        return str != null && !str.equals("") ? str.replaceAll("\\+", "%2B") : null;
    }

    /**
     * @desc 根据设备名指定设备类型
     * @param deviceName 连接的蓝牙设备名
     * @return 设备类型
     */
    private String getDeviceType(String deviceName) {
        // Prefixes are checked in order, so exactly "HD-100" is type "9" while other HD names are
        // "3". A name containing linvor anywhere is "1", and no match or null is "0". Example:
        // "BT-123" gives "2" and "SS01" gives "4".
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
        // Builds a new dialog on each call and must run on the UI thread, which is why the
        // background paths wrap it in runOnUiThread.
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
        // Types "2" and "9" share one pin, "6" has its own, and every other type uses the default.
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
        // Trims around the first and last dash only when they differ; one dash splits as it is, no
        // dash gives a one-element array, and null gives null. Example: "a - b - c" becomes "a-c",
        // then {"a","c"}.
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
        // Renames three keys by plain text replacement, so the same words are also changed
        // wherever they occur inside values.
        return !TextUtils.isEmpty(AppState.userInfo) ? AppState.userInfo.replaceAll("operatorName", "oper_name").replaceAll("orgName", "org_name").replaceAll("stafferid", "staff_id") : "";
    }

    /**
     * 读卡解码服务器地址：usingservice.db 中 setipconfig 表第 id 行（读卡设置界面保存），
     * 没有设置时用应用的服务器地址
     */
    public static String readIpSetting(Context context, int id) {
        // Opens usingservice.db read-only and takes the IP of the row with the given ID. A missing
        // file, no row, an empty value or an error falls back to the stored remote address; a
        // found value is trimmed, and the cursor and database are closed in every case.
        String ip = null;
        File dbFile = context.getDatabasePath("usingservice.db");
        if (dbFile.exists()) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                cursor = db.rawQuery("select IP from setipconfig where ID=?", new String[]{String.valueOf(id)});
                if (cursor.moveToFirst()) {
                    ip = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return TextUtils.isEmpty(ip) ? PreferenceStore.getRemoteAddr(context, "") : ip.trim();
    }

    private void enableNfcForeground() {
        // Called from onResume so tag intents come to this activity while it is in front; it acts
        // only when an adapter exists and NFC is on.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, new IntentFilter[]{nfcIntentFilter}, cardTable);
        }
    }

    private void disableNfcForeground() {
        // Paired with enableNfcForeground from onPause, since foreground dispatch must be turned
        // off before the activity leaves the foreground.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * @desc 解析传到页面的参数（参数统一在这里方便修改参数名称等变动）
     */
    private void parseParams() {
        // Missing keys become "", except url, which stays null; that null makes applyPageConfig
        // load currentUrl instead.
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
                // Returning false leaves the SearchView's default submit handling in place.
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
                // A new-window request is served by this same WebView: the transport is given
                // webView and the message is sent, so the new page replaces the current one.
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
                // URLs containing any listed extension anywhere, query included, go to an outside
                // viewer; all others load in this WebView. Both branches return true, so every
                // navigation goes through this method.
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

        // pluginFunction is also told about destruction and permission results, in onDestroy and
        // onRequestPermissionsResult.
        pluginFunction = new Function(this, webView);

        // JavaScript交互接口
        webView.addJavascriptInterface(new JsBridge(this), "upload");
        webView.addJavascriptInterface(new PublicJavaScriptInterface(this), "WebViewFunc");
        webView.addJavascriptInterface(pluginFunction, "fromg3esop");
    }

    /**
     * @desc 注册录音广播
     */
    public void registerAudioReceiver() {
        // Registers only once; later calls while the receiver exists do nothing.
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

        // Saves only when at least one of the two storage permissions is held; when both are
        // missing, it requests them with code 3 and returns without writing. The file is
        // DCIM/Camera/<name>.jpg, written as JPEG at quality 100 over any earlier content.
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
    private MessageDialog errorDialog;
    /**
     * Pending polling task from the latest startLocation call, kept so a later call or a settings
     * prompt can remove it from delayHandler.
     */
    private Runnable scanTimeoutTask;  // 保存超时任务的引用
    /**
     * Type "1" reader, created again by every readIdCard3 call of that type.
     */
    private CardReader nativeCardReader;
    /**
     * Created by the first startLocation call and kept for later sessions.
     */
    public AMapLocationClient locationClient = null;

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
        // Returns true when any network from getAllNetworkInfo is in the CONNECTED state; a
        // missing service or an empty list gives false.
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
        // action, which only senders holding the portal's signature permission reach.
        asyncReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.newland.syncbackrecive");
        // onDestroy unregisters this receiver only when asyncCallback is also set.
        registerReceiver(jsValueReceiver, filter, SYNC_BACK_PERMISSION, null);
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
            // Package name and fixed password are passed to readCard as they are.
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
                        // A second reader instance is created only to convert the photo data.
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
                        // As with the other readers, the stored copy keeps name, address and
                        // authority as read, without half-width conversion.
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
                        // Validity is an 8-character start date, one separator character and the
                        // end. Example: "20200101-20300101" gives "20200101" as the start and
                        // "20300101" as the end ("20200101-长期" gives "长期"), while the full string
                        // goes to formatValidityDate and the saved record.
                        json.put("certeffdate", readResult.validity.substring(0, 8));
                        json.put("certexpdate",
                                (readResult.validity.substring(9)));
                        json.put("idCardSex", readResult.sex.trim());
                        json.put("idCardNation", CommonMethod.formatNation(readResult.nation));
                        json.put("idCardBirth_Year", readResult.birthday.substring(0, 4));
                        json.put("idCardBirth_Month", CommonMethod
                                .trimZeroOfAhead(readResult.birthday.substring(4, 6)));
                        json.put("idCardBirth_Day", CommonMethod
                                .trimZeroOfAhead(readResult.birthday.substring(6, 8)));
                        json.put("idCardOrganization", fullWidthToHalfWidth(readResult.authority.trim()));
                        json.put("idCardValidity", CommonMethod.formatValidityDate(readResult.validity));
                        // The reader is closed before the global record is built.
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
            // Types "6" to "9" call readIdCardOverBluetooth on the current thread, the reading
            // task's, so the blocking connect and read stay off the UI thread.
            idCardDevice = new KTIDCardUnifiedIml();
            deviceName = "卡尔";
            readIdCardOverBluetooth();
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

    /**
     * Shared between the waiting thread and the worker. Each read sets it to true, and a wait that
     * ends by cancelling the worker sets it to false; the worker checks it after the card call
     * returns, so a result that arrives after a timeout or interrupt is not sent a second time.
     */
    boolean busy;
    public String extraData;
    // 当前选择或录制的文件路径
    public String currentUrl;

    /**
     * Posts the file as multipart part File to the recording servlet on CHECK_SERVER and calls
     * callbackName with the result: the server body as it is on HTTP 200, otherwise retCode "-1".
     * A missing file reports "-1" at once.
     */
    public void uploadRecordFile(final String filePath, final String callbackName) {

        File file = null;

        try {
            file = new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (file != null && file.exists()) {

            // A new client with 120-second connect and write timeouts replaces httpClient.
            httpClient = new OkHttpClient.Builder().connectTimeout(
                    120, TimeUnit.SECONDS).writeTimeout(
                    120, TimeUnit.SECONDS).build();
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            Log.e("文件路径:", filePath);
            try {
                Log.e("文件大小：", "---" + body.contentLength());
            } catch (IOException e) {
                e.printStackTrace();
            }
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.addFormDataPart("File", file.getName(), body);
            multipartBuilder.setType(MultipartBody.FORM);
            MultipartBody multipartBody = multipartBuilder.build();
            String serverUrl = RequestUrl.CHECK_SERVER + "/servlet/recordingServlet";
            Request.Builder builder = new Request.Builder();
            builder.addHeader("Charset", "GBK");
            builder.url(serverUrl);
            builder.post(multipartBody);
            final Request request = builder.build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Map<String, String> responseStateInfo = null;
                            responseStateInfo = new HashMap<String, String>();
                            responseStateInfo.put("retCode", "-1");
                            final String info = new f().a(responseStateInfo);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The result text is passed without quotes, so the page
                                    // receives an object.
                                    webView.loadUrl("javascript:" + callbackName + "(" + info + ")");
                                }
                            });
                        }
                    });
                    Log.e("上传文件失败:", e + "");

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String json = response.body().string();
                    Log.e("录音文件完成:", json);
                    final int code = response.code();
                    Log.e("返回状态码", code + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            String s;
                            f gson = new f();
                            Map<String, String> map = new HashMap<>();
                            if (code == 200) {
                                s = json;
                                // The local file is deleted only when that body carries retCode
                                // "0".
                                deleteFileIfSuccess(filePath, json);
                            } else {
                                map.put("retCode", -1 + "");
                                s = gson.a(map);
                            }
                            Log.e("文件上传回调", s);

                            final String finalS = s;
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:" + callbackName + "(" + finalS + ")");
                                }
                            });
                        }
                    });
                }
            });

        } else {
            Log.e("---录音文件上传失败:", "录音文件不存在:");
            Map<String, String> responseStateInfo = null;
            responseStateInfo = new HashMap<String, String>();
            responseStateInfo.put("retCode", "-1");
            final String info = new f().a(responseStateInfo);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + callbackName + "(" + info + ")");
                }
            });
        }
    }


    /**
     * Must run before any scan, because the scan methods use bluetoothAdapter and deviceAdapter
     * and rely on the receiver being registered.
     */
    public void initialize() {

        initBluetoothAdapter();
        registerBluetoothReceivers();
    }

    /**
     * Despite the name, stores s as pendingCallback and starts an automatic scan with its
     * 10-second timeout.
     */
    public void setTargetAddress(String s) {
        pendingCallback = s;
        startScanTimeout();
    }

    /**
     * Starts discovery when Bluetooth is on. List mode then shows the device dialog on the UI
     * thread, while auto mode shows a loading dialog that the receiver or the timeout closes. With
     * Bluetooth off only a toast appears.
     */
    public void startBluetoothScan() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            startBluetoothDiscovery();
            if (discoveryRequested == false) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBluetoothDeviceDialog();
                    }
                });
            } else {
                loadingDialog.show("蓝牙设备匹配中...");
                loadingDialog.dialog.setCancelable(false);
                loadingDialog.dialog.setCanceledOnTouchOutside(false);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("蓝牙未打开！");
                }
            });
        }
    }

    /**
     * Same pattern as the SIM reads: onPreExecute shows the dialog and creates delayHandler, then
     * the write runs on executorService with a 60-second wait. The returned string goes through
     * the same code table, and any other value becomes retCode "0" with the value as retMsg.
     */
    public void writeSimCard(final String data) {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Set before the write starts, so the worker's result is delivered unless the wait
                // below gives up first.
                busy = true;
                final Map<String, String> map = new HashMap<>();
                final f gson = new f();
                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }
                // The write runs on the shared pool so this task's thread can bound it with
                // future.get.
                Future future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (simCardInterface != null) {

                                String result = simCardInterface.writeDataToSimCard(data);
                                if (result.equals("1001")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "未找到读卡器");
                                } else if (result.equals("1002")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "设备连接失败");
                                } else if (result.equals("1003")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "SIM卡未插入");
                                } else if (result.equals("1004")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "APDU发送失败");
                                } else if (result.equals("1005")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "卡片下电失败");
                                } else if (result.equals("1006")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "APDU响应数据错误");
                                } else if (result.equals("1007")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "参数错误");
                                } else if (result.equals("-1")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "未知错误");
                                } else {
                                    map.put("retCode", "0");
                                    map.put("retMsg", result);
                                }

                                // Skip the callback if the write already timed out or failed
                                if (busy) {
                                    final String info = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                                    Log.e("SIM写卡信息", info);
                                    loadingDialog.dismiss();
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(info);
                                        }
                                    });
                                }

                            } else {
                                // Without a connected interface, delayHandler closes the dialog
                                // and shows the alert, and the page gets no callback.
                                Message message = new Message();
                                message.what = 0;
                                message.obj = "设备未连接！请先连接设备！";
                                delayHandler.sendMessage(message);
                            }

                        } catch (Exception e) {
                            // An exception, including a null result reaching equals, reports
                            // retCode "-1" with the exception text; this path does not check busy.
                            map.put("retCode", "-1");
                            map.put("retMsg", e.toString());
                            final String info = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                            Log.e("SIM写卡信息", info);

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(info);
                                }
                            });

                            loadingDialog.dismiss();
                        }
                    }
                });

                try {
                    // Each failure below reports "-1" only when cancel(true) still succeeds, that
                    // is while the write has not finished.
                    future.get(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    if (future.cancel(true)) {

                        map.put("retCode", "-1");
                        map.put("retMsg", e.toString());
                        final String info = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM写卡信息", info);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(info);
                            }
                        });

                        busy = false;
                    }
                } catch (ExecutionException e) {
                    if (future.cancel(true)) {

                        map.put("retCode", "-1");
                        map.put("retMsg", e.toString());
                        final String info = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM写卡信息", info);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(info);
                            }
                        });

                        busy = false;
                    }
                } catch (TimeoutException e) {
                    if (future.cancel(true)) {

                        map.put("retCode", "-1");
                        // A write that takes more than 60 s is reported as a write timeout, and
                        // busy then turns false so the worker's late result is not sent.
                        map.put("retMsg", "写卡超时");
                        final String info = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM写卡信息", info);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(info);
                            }
                        });

                        busy = false;
                    }
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show("设备写SIM卡中...");
                loadingDialog.dialog.setCanceledOnTouchOutside(false);
                // Rebuilt on the UI thread for every write; it also replaces the handler that
                // startLocation's polling task uses.
                delayHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        loadingDialog.dismiss();
                        if (msg.what == 0) {
                            showAlert(msg.obj + "");
                        }
                    }
                };
            }
        }.execute();


    }

    /**
     * Builds the device dialog over deviceAdapter, with a load-more footer and a row handler that
     * derives the reader type from the row and then reads the card or opens the manual type
     * dialog.
     */
    public void showBluetoothDeviceDialog() {
        bluetoothDialog = MessageDialog.create(this, "已搜索蓝牙设备,点击连接", "", "取消连接",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bluetoothDialog.cancel();
                        loadingDialog.dismiss();
                        if (bluetoothAdapter.isDiscovering()) {
                            bluetoothAdapter.cancelDiscovery();
                        }
                        return;
                    }
                }, null, null);
        bluetoothDialog.setContentLayout(R.layout.dialog_bluetooth_detail);
        bluetoothDialog.setCancelable(true);
        bluetoothDialog.setCanceledOnTouchOutside(true);
        bluetoothDialog.show();
        deviceListView = (ListView) bluetoothDialog.findViewById(R.id.bluetoothlist);
        final View bottom_view = LayoutInflater.from(this).inflate(R.layout.moredata,
                null);
        loadMoreButton = (Button) bottom_view.findViewById(R.id.bt_load);
        deviceListView.addFooterView(bottom_view);
        deviceListView.setAdapter(deviceAdapter);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each entry holds the device name on the first line and its address on the second
                bluetoothAddress = discoveredDevices.get(position).split("\\n")[1].trim();
                if (bluetoothAddress == null) {
                    Toast.makeText(CustomWebView.this, "请先连接外部蓝牙设备", Toast.LENGTH_SHORT).show();
                    return;
                }
                bluetoothDialog.cancel();
                bluetoothDialog.dismiss();

                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                // The type comes from the row's first line with the paired label removed; an
                // unpaired row keeps its label, so its name matches no prefix and only the linvor
                // test can still succeed.
                applicationType = getDeviceType(discoveredDevices.get(position).split("\\n")[0].trim().replace("已配对： ", ""));

                // Unrecognised devices open the manual type dialog, which uses the
                // bluetoothAddress set above.
                if ("0".equals(applicationType)) {
                    showToast("未能识别厂家设备！请手动选择");
                    bluetoothDialog.cancel();
                    progressDialog.show();
                } else {
                    String bluetoothPin = getBluetoothPin(applicationType);
                    boolean pairSucc = pairBluetoothDevice(bluetoothAddress, bluetoothPin);
                    // Devices already marked as paired are accepted whatever the pairing result
                    pairSucc = discoveredDevices.get(position).split("\\n")[0].trim().contains("已配对") || pairSucc;

                    if (pairSucc == true) {
                        // The read runs in a task that is cancelled, with the dialog dismissed,
                        // after 15 s.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] objects) {
                                readIdCard2(applicationType, bluetoothAddress);
                                return null;
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        cancel(true);
                                        loadingDialog.dismiss();
                                    }
                                }, 15 * 1000);
                            }
                        }.execute();

                    } else {
                        showToast("蓝牙配对失败！");
                    }
                }
            }
        });

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discoveredDevices.addAll(bondedDevices);
                deviceAdapter.notifyDataSetChanged();
                deviceListView.removeFooterView(bottom_view);
            }
        });
    }

    /**
     * The size comes from available() on a new stream and is scaled in 1024 steps with two
     * decimals. Example: 1536 bytes gives "1.50KB", 512 gives "512.00B", and 0 or a missing file
     * gives "0B".
     */
    public String formatFileSize(String path) {
        File file = new File(path);
        FileInputStream fis = null;
        long size = 0;

        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                if (fis != null) {
                    size = fis.available();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeSilently(fis);
            }
        } else {
            Log.e("获取文件大小", "文件不存在!");
        }
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0) {
            fileSizeString = "0B";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }

        return fileSizeString;
    }

    public String webParam;
    /**
     * Created in initWebView and exposed to the page; onDestroy calls it directly, so initWebView
     * must have run before the activity is destroyed.
     */
    public Function pluginFunction;
    /**
     * Main-thread handler from onCreate that runs the 10-second scan timeouts.
     */
    public Handler mainHandler;
    public String callbackParam;
    public String extraParam;
    public Handler workHandler;
    public String pageParam;
    public ArrayList<String> extraItems;
    public boolean extraFlag;
    public boolean statusFlag = false;

    @Override
    public Resources getResources() {
        // Resets the font scale to 1.0 on every access, so the system font size does not change
        // the layout; updateConfiguration changes the shared Resources object itself.
        Resources res = super.getResources();
        if (res != null && res.getConfiguration().fontScale != 1.0F) {
            Configuration config = res.getConfiguration();
            config.fontScale = 1.0F;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        return res;
    }

    public void uploadFilesWithParams() {
        // Needs at least one path in deviceNames and a URL in bluetoothPin, otherwise nothing
        // happens. Each file becomes a part named File with its last path segment as file name,
        // and the result goes to the page function named in amount.
        if (this.deviceNames != null && this.deviceNames.size() > 0 && this.bluetoothPin != null) {
            this.loadingDialog.show("文件正在上传中...");
            this.httpClient = (new OkHttpClient.Builder()).connectTimeout(40L, TimeUnit.SECONDS).writeTimeout(40L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
            ArrayList requestFiles = new ArrayList();

            for(int uploadParams = 0; uploadParams < this.deviceNames.size(); ++uploadParams) {
                File formBody = new File(this.deviceNames.get(uploadParams));
                RequestBody inputIndx = RequestBody.create(MediaType.parse("application/octet-stream"), formBody);
                requestFiles.add(inputIndx);
                Log.e("文件路径:", this.deviceNames.get(uploadParams));

                try {
                    Log.e("文件流：", inputIndx + ",文件大小：" + inputIndx.contentLength());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            MultipartBody.Builder uploadParams1 = new MultipartBody.Builder();

            int inputIndx1;
            for(inputIndx1 = 0; inputIndx1 < requestFiles.size(); ++inputIndx1) {
                String[] fileSplit = this.deviceNames.get(inputIndx1).split("/");
                String httpMethod = fileSplit[fileSplit.length - 1];
                Log.e("文件名：", httpMethod);
                uploadParams1.addFormDataPart("File", httpMethod, (RequestBody)requestFiles.get(inputIndx1));
            }

            uploadParams1.setType(MultipartBody.FORM);
            MultipartBody multipartBody = uploadParams1.build();
            // Uri.encode escapes the three values; example: a jsonData of "a b" is sent as a%20b.
            this.bluetoothPin = this.bluetoothPin + "?fileSavePath=" + Uri.encode(this.jsonData == null ? "" : this.jsonData) + "&uploadParams=" + Uri.encode(this.bankCode == null ? "" : this.bankCode) + "&formId=" + Uri.encode(this.deviceCallback == null ? "" : this.deviceCallback);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("Charset", "GBK");
            // extra headers come as "name,value;name,value"
            if (this.orderNo != null && !this.orderNo.equals("")) {
                String[] headerEntries = this.orderNo.split(";");

                for(inputIndx1 = 0; inputIndx1 < headerEntries.length; ++inputIndx1) {
                    String[] headerParts = headerEntries[inputIndx1].split(",");
                    String headerName = headerParts[0];
                    String headerValue = headerParts.length == 1 ? "" : headerParts[1];
                    Log.e("请求头分析", headerName + ":" + headerValue);
                    if (!headerName.equals("") && headerName != null) {
                        requestBuilder.addHeader(headerName, headerValue);
                    }
                }
            }

            requestBuilder.url(this.bluetoothPin);
            requestBuilder.post(multipartBody);
            Request request = requestBuilder.build();
            this.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    CustomWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomWebView.this.loadingDialog.dismiss();
                            f gson = new f();
                            Map resultMap = new HashMap();
                            resultMap.put("retCode", "-1");
                            resultMap.put("retInfo", "文件上传失败");
                            final String resultInfo = gson.a(resultMap);
                            CustomWebView.this.webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomWebView.this.webView.loadUrl("javascript:" + CustomWebView.this.amount + "(" + resultInfo + ")");
                                }
                            });
                        }
                    });
                    Log.e("上传文件失败:", "" + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    Log.e("上传文件成功:", result);
                    final int code = response.code();
                    Log.e("返回状态码", code + "");
                    CustomWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomWebView.this.loadingDialog.dismiss();
                            f gson = new f();
                            Map resultMap = new HashMap();
                            String resultInfo2;
                            // Both branches build the same map, with the HTTP status as retCode
                            // and the body as retInfo.
                            if (code == 200) {
                                resultMap.put("retCode", code + "");
                                resultMap.put("retInfo", result);
                                resultInfo2 = gson.a(resultMap);
                            } else {
                                resultMap.put("retCode", code + "");
                                resultMap.put("retInfo", result);
                                resultInfo2 = gson.a(resultMap);
                            }

                            Log.e("文件上传回调", resultInfo2);
                            final String callbackResult = resultInfo2;
                            CustomWebView.this.webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomWebView.this.webView.loadUrl("javascript:" + CustomWebView.this.amount + "(" + callbackResult + ")");
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns null when the text is not valid Base64 or null, since the exception is caught, and
     * when the bytes do not form an image.
     */
    public Bitmap decodeBase64Bitmap(String base64Image) {
        Bitmap bitmap = null;

        try {
            byte[] input = Base64.decode(base64Image, 0);
            bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Same request as uploadFilesWithParams, without the query values and with shorter timeouts.
     * On HTTP 200 it reports retCode "0" and deletes every uploaded file; otherwise it reports the
     * status, with the URL and body in retMsg.
     */
    public void uploadFiles() {
        if (this.deviceNames != null && this.deviceNames.size() > 0 && this.bluetoothPin != null) {
            this.loadingDialog.show("文件正在上传中...");
            this.httpClient = (new OkHttpClient.Builder()).connectTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).build();
            ArrayList requestFiles = new ArrayList();

            for(int uploadParams = 0; uploadParams < this.deviceNames.size(); ++uploadParams) {
                File formBody = new File(this.deviceNames.get(uploadParams));
                RequestBody uploadParams1 = RequestBody.create(MediaType.parse("application/octet-stream"), formBody);
                requestFiles.add(uploadParams1);
                Log.e("文件路径:", this.deviceNames.get(uploadParams));

                try {
                    Log.e("文件流：", uploadParams1 + ",文件大小：" + uploadParams1.contentLength());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

            int inputIndx;
            for(inputIndx = 0; inputIndx < requestFiles.size(); ++inputIndx) {
                String[] httpMethod = this.deviceNames.get(inputIndx).split("/");
                String inputIndx1 = httpMethod[httpMethod.length - 1];
                Log.e("文件名：", inputIndx1);
                multipartBuilder.addFormDataPart("File", inputIndx1, (RequestBody)requestFiles.get(inputIndx));
            }

            multipartBuilder.setType(MultipartBody.FORM);
            MultipartBody multipartBody = multipartBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("Charset", "GBK");
            // extra headers come as "name,value;name,value"
            if (this.orderNo != null && !this.orderNo.equals("")) {
                String[] headerEntries = this.orderNo.split(";");

                for(inputIndx = 0; inputIndx < headerEntries.length; ++inputIndx) {
                    String[] headerParts = headerEntries[inputIndx].split(",");
                    String headerName = headerParts[0];
                    String headerValue = headerParts.length == 1 ? "" : headerParts[1];
                    Log.e("请求头分析", headerName + ":" + headerValue);
                    if (!headerName.equals("") && headerName != null) {
                        requestBuilder.addHeader(headerName, headerValue);
                    }
                }
            }

            requestBuilder.url(this.bluetoothPin);
            requestBuilder.post(multipartBody);
            Request request = requestBuilder.build();
            this.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    f gson = new f();
                    Map resultMap = new HashMap();
                    resultMap.put("retCode", "-1");
                    resultMap.put("retInfo", "文件上传失败");
                    // The failure text carries the URL and the full stack trace.
                    resultMap.put("retMsg", "文件上传地址：" + CustomWebView.this.bluetoothPin + "，错误信息：" + CustomWebView.this.getStackTraceString(e));
                    final String resultInfo = gson.a(resultMap);
                    CustomWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomWebView.this.loadingDialog.dismiss();
                            CustomWebView.this.webView.loadUrl("javascript:" + CustomWebView.this.amount + "(" + resultInfo + ")");
                        }
                    });
                    Log.e("上传文件失败:", "" + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    Log.e("上传文件成功:", result);
                    final int code = response.code();
                    Log.e("返回状态码", code + "");
                    CustomWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomWebView.this.loadingDialog.dismiss();
                            f gson = new f();
                            Map resultMap = new HashMap();
                            String resultInfo2;
                            if (code == 200) {
                                resultMap.put("retCode", "0");
                                resultMap.put("retInfo", result);
                                resultInfo2 = gson.a(resultMap);

                                // uploaded files are removed after a successful upload
                                for (int file = 0; file < CustomWebView.this.deviceNames.size(); ++file) {
                                    File callbackResult = new File(CustomWebView.this.deviceNames.get(file));
                                    if (callbackResult.exists()) {
                                        callbackResult.delete();
                                    }
                                }
                            } else {
                                resultMap.put("retCode", code + "");
                                String message = "文件上传地址：" + CustomWebView.this.bluetoothPin + "，响应码：" + code;
                                if (result != null) {
                                    message = message + "，返回报文：" + result;
                                }

                                resultMap.put("retMsg", message);
                                resultInfo2 = gson.a(resultMap);
                            }

                            Log.e("文件上传回调", resultInfo2);
                            final String callbackResult = resultInfo2;
                            CustomWebView.this.webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomWebView.this.webView.loadUrl("javascript:" + CustomWebView.this.amount + "(" + callbackResult + ")");
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Starts an automatic scan and, after 10 s, reports no device through message 3 if the loading
     * dialog is still up and auto mode is still on.
     */
    public void startScanTimeout() {
        this.initialize();
        this.discoveryRequested = true;
        this.bluetoothHandler.sendEmptyMessage(0);
        this.scanTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (CustomWebView.this.loadingDialog.isShowing() && CustomWebView.this.discoveryRequested) {
                    CustomWebView.this.bluetoothHandler.sendEmptyMessage(3);
                }

            }
        };
        this.mainHandler.postDelayed(this.scanTimeoutTask, 10000L);
    }

    /**
     * After 500 ms on delayHandler, lists devices for connecting a SIM writer. Tapping a row sets
     * the model code from the name prefix and, when no interface is held, connects in the
     * background and reports to callbackName2; an existing connection only shows an alert.
     */
    public void showBluetoothDeviceList() {
        final Map resultMap = new HashMap();
        final f gson = new f();
        this.delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!CustomWebView.this.bluetoothReceiverRegistered) {CustomWebView.this.initialize();}
                    CustomWebView.this.discoveryRequested = false;
                    if (CustomWebView.this.bluetoothAdapter != null && CustomWebView.this.bluetoothAdapter.isEnabled()) {
                        CustomWebView.this.startBluetoothDiscovery();
                        CustomWebView.this.bluetoothDialog = MessageDialog.create(CustomWebView.this,
                                "已搜索蓝牙设备,点击连接", "",
                                "取消连接", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        CustomWebView.this.bluetoothDialog.cancel();
                                        if (CustomWebView.this.bluetoothAdapter.isDiscovering()) {
                                            CustomWebView.this.bluetoothAdapter.cancelDiscovery();
                                        }
                                    }
                                }, null, null);
                        CustomWebView.this.bluetoothDialog.setContentLayout(cn.oblarex.portol.R.layout.dialog_bluetooth_detail);
                        CustomWebView.this.bluetoothDialog.setCancelable(true);
                        CustomWebView.this.bluetoothDialog.setCanceledOnTouchOutside(true);
                        CustomWebView.this.bluetoothDialog.show();
                        CustomWebView.this.deviceListView = (ListView) CustomWebView.this.bluetoothDialog.findViewById(cn.oblarex.portol.R.id.bluetoothlist);
                        final View resultView = LayoutInflater.from(CustomWebView.this).inflate(cn.oblarex.portol.R.layout.moredata, null);
                        CustomWebView.this.loadMoreButton = (Button) resultView.findViewById(cn.oblarex.portol.R.id.bt_load);
                        CustomWebView.this.deviceListView.addFooterView(resultView);
                        CustomWebView.this.deviceListView.setAdapter(CustomWebView.this.deviceAdapter);
                        CustomWebView.this.deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // each entry holds the device name on the first line and its MAC address on the second
                                CustomWebView.this.bluetoothAddress = CustomWebView.this.discoveredDevices.get(position).split("\\n")[1].trim();
                                String deviceName = CustomWebView.this.discoveredDevices.get(position).split("\\n")[0].trim().replace("已配对： ", "");
                                // A name with none of the three prefixes leaves the previous model
                                // code in place.
                                if (deviceName.startsWith("KT")) {
                                    CustomWebView.this.deviceModelCode = "KT";
                                } else if (deviceName.startsWith("SR")) {
                                    CustomWebView.this.deviceModelCode = "SR";
                                } else if (deviceName.startsWith("HOD")) {
                                    CustomWebView.this.deviceModelCode = "HOD";
                                }

                                Log.e("将要连接的蓝牙设备MAC地址", CustomWebView.this.bluetoothAddress);
                                CustomWebView.this.bluetoothDialog.cancel();
                                CustomWebView.this.loadingDialog.show("连接SIM读卡设备中...");
                                CustomWebView.this.loadingDialog.dialog.setCanceledOnTouchOutside(false);
                                if (CustomWebView.this.bluetoothAdapter.isDiscovering()) {
                                    CustomWebView.this.bluetoothAdapter.cancelDiscovery();
                                }

                                if (CustomWebView.this.bluetoothAddress == null) {
                                    CustomWebView.this.loadingDialog.dismiss();
                                    CustomWebView.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CustomWebView.this.showAlert("该设备MAC地址无效，请重新进行连接！");
                                        }
                                    });
                                } else if (CustomWebView.this.simCardInterface == null) {
                                    (new AsyncTask() {
                                        @Override
                                        protected Object doInBackground(Object[] objects) {
                                            CustomWebView.this.simCardInterface = SimCardManager.getInstance();
                                            if(CustomWebView.this.simCardInterface.connectSimCardDeVice(CustomWebView.this.bluetoothAddress, CustomWebView.this.deviceModelCode)) {
                                                resultMap.put("retCode", "0");
                                                resultMap.put("retMsg", "设备连接成功！");
                                            } else {
                                                resultMap.put("retCode", "-1");
                                                resultMap.put("retMsg", "设备连接失败！");
                                                CustomWebView.this.simCardInterface.disConnectSimCardDevice();
                                                CustomWebView.this.simCardInterface = null;
                                            }

                                            final String connectInfo = "javascript:" + CustomWebView.this.callbackName2 + "(" + gson.a(resultMap) + ")";
                                            Log.e("设备连接信息", connectInfo);
                                            CustomWebView.this.webView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CustomWebView.this.webView.loadUrl(connectInfo);
                                                }
                                            });
                                            CustomWebView.this.loadingDialog.dismiss();
                                            return null;
                                        }
                                    }).execute(new Object[0]);
                                } else {
                                    CustomWebView.this.loadingDialog.dismiss();
                                    CustomWebView.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CustomWebView.this.showAlert("设备已经连接！");
                                        }
                                    });
                                }

                            }
                        });
                        CustomWebView.this.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CustomWebView.this.discoveredDevices.addAll(CustomWebView.this.bondedDevices);
                                CustomWebView.this.deviceAdapter.notifyDataSetChanged();
                                CustomWebView.this.deviceListView.removeFooterView(resultView);
                            }
                        });
                    } else {
                        CustomWebView.this.showToast("蓝牙未打开！");
                    }
                } catch (Exception e) {
                    // An exception while building the list is reported to the page with retCode
                    // "-1" and the exception text.
                    resultMap.put("retCode", "-1");
                    resultMap.put("retMsg", e.toString());
                    final String errorInfo = "javascript:" + CustomWebView.this.callbackName2 + "(" + gson.a(resultMap) + ")";
                    Log.e("设备连接信息", errorInfo);
                    CustomWebView.this.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomWebView.this.webView.loadUrl(errorInfo);
                        }
                    });
                }

            }
        }, 500L);
    }

    /**
     * Disconnects on the shared pool and reports success to callbackName2 every time, also when
     * nothing was connected.
     */
    public void disconnectSimCard() {
        final Map resultMap = new HashMap();
        final f gson = new f();
        if (this.executorService == null) {
            this.executorService = Executors.newCachedThreadPool();
        }

        this.executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (CustomWebView.this.simCardInterface != null) {
                    CustomWebView.this.simCardInterface.disConnectSimCardDevice();
                    CustomWebView.this.simCardInterface = null;
                }

                resultMap.put("retCode", "0");
                resultMap.put("retMsg", "断开连接成功！");
                final String disconnectInfo = "javascript:" + CustomWebView.this.callbackName2 + "(" + gson.a(resultMap) + ")";
                Log.e("设备断连信息", disconnectInfo);
                CustomWebView.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomWebView.this.webView.loadUrl(disconnectInfo);
                    }
                });
            }
        });
    }

    /*
     * Reads a SIM card through a SIMCardUnifiedInterface for a web page and returns the outcome by
     * loading a javascript: URL that calls callbackName2 in the WebView. Each read method builds an
     * AsyncTask. Its onPreExecute shows the loading dialog and creates delayHandler, then
     * doInBackground submits the card call to executorService and waits up to 60 seconds on the
     * Future. The worker turns the returned code into a retCode/retMsg map. Either the worker or the
     * waiting thread sends the callback, and the shared busy flag decides whether a late worker result
     * is still delivered. readSimCardInfo also appends a per-run trace to writeLog.txt under the
     * external storage directory.
     */
    /**
     * Hosts the card-reading helpers; webView, loadingDialog and callbackName2 are used without null
     * checks, so they must be set before either read method is called, while a null simCardInterface
     * is handled as the device-not-connected case.
     */
    /**
     * Fetches the card info, reports it to the page as one callback, and logs each step of the run
     * to writeLog.txt.
     */
    public void readSimCardInfo() {
        // Same directory that writeIdCardLog writes head.txt to.
        final String logDir = Environment.getExternalStorageDirectory().getPath() + "/nlTmpData/";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Taken once before the task starts, so every trace line from this run carries the start
        // time, not the time of its own step.
        final String timestamp = dateFormat.format(new Date());
        // Written right away on the calling thread; the rest of the trace is appended in one piece
        // only after the wait ends.
        FileUtils.writeFileAppend(logDir, "writeLog.txt", timestamp + "：开始发卡\r\n");
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                busy = true;
                // Filled by the worker on success, or by the waiting thread on failure; the
                // worker's entries are overwritten by the failure path, because both use the same
                // keys.
                final Map map = new HashMap();
                final f gson = new f();
                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }
                // Shared by the worker and the waiting thread; only lines added before the final
                // append below reach the file.
                final StringBuffer buffer = new StringBuffer();
                Future future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (simCardInterface != null) {
                                buffer.append(timestamp + "：调用getSimCardInfo()方法\r\n");
                                // A null return makes the equals call below throw a
                                // NullPointerException, which lands in the catch and is reported
                                // as retCode "-1" with the exception text.
                                String resultCode = simCardInterface.getSimCardInfo();
                                buffer.append(timestamp + "：getSimCardInfo()返回码=" + resultCode + "\r\n");
                                // Codes 1001 to 1007 and -1 pass through with a fixed message
                                // each; any other string is taken as the card data, so a return of
                                // "ABC" becomes retCode "0" and retMsg "ABC".
                                if (resultCode.equals("1001")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "未找到读卡器");
                                } else if (resultCode.equals("1002")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "设备连接失败");
                                } else if (resultCode.equals("1003")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "SIM卡未插入");
                                } else if (resultCode.equals("1004")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "APDU发送失败");
                                } else if (resultCode.equals("1005")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "卡片下电失败");
                                } else if (resultCode.equals("1006")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "APDU响应数据错误");
                                } else if (resultCode.equals("1007")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "参数错误");
                                } else if (resultCode.equals("-1")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "未知错误");
                                } else {
                                    map.put("retCode", "0");
                                    map.put("retMsg", resultCode);
                                }
                                // False only if the waiting thread already timed out or failed and
                                // sent its own callback, in which case this result is just traced.
                                if (busy) {
                                    buffer.append(timestamp + "：调用成功有返回\r\n");
                                    // With callbackName2 "onSim" the URL is "javascript:onSim(" +
                                    // gson.a(map) + ")", so whatever gson.a produces from the map
                                    // becomes the function's argument.
                                    final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                                    Log.e("SIM读卡信息", script);
                                    loadingDialog.dismiss();
                                    // loadUrl is posted to the WebView's thread because WebView
                                    // methods must run on the thread that created the view.
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(script);
                                        }
                                    });
                                } else {
                                    buffer.append(timestamp + "：调用成功无返回\r\n");
                                }
                            } else {
                                buffer.append(timestamp + "：mSimCardUnifiedInterface对象空值\r\n");
                                // No page callback is sent here; the user only sees the alert from
                                // delayHandler, and the Future still completes normally.
                                final Message message = new Message();
                                message.what = 0;
                                message.obj = "设备未连接！请先连接设备！";
                                delayHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            buffer.append(timestamp + "：获取卡信息过程出现异常\r\n");
                            map.put("retCode", "-1");
                            map.put("retMsg", e.toString());
                            final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                            Log.e("SIM读卡信息", script);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(script);
                                }
                            });
                            loadingDialog.dismiss();
                        }
                    }
                });
                // Wait up to 60 seconds for the card read to finish
                try {
                    // The worker catches every Exception itself, so a normal return means it
                    // already sent a callback or alert, and ExecutionException is reached only for
                    // throwables outside Exception.
                    future.get(60L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // cancel(true) returns true only while the worker has not finished; it also
                    // interrupts the worker, and clearing busy afterwards stops any later worker
                    // success from being sent.
                    if (future.cancel(true)) {
                        map.put("retCode", "-1");
                        map.put("retMsg", e.toString());
                        final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM读卡信息", script);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                        busy = false;
                        buffer.append(timestamp + "：InterruptedException异常有返回\r\n");
                    } else {
                        buffer.append(timestamp + "：InterruptedException异常无返回\r\n");
                    }
                } catch (ExecutionException e) {
                    if (future.cancel(true)) {
                        map.put("retCode", "-1");
                        map.put("retMsg", e.toString());
                        final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM读卡信息", script);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                        busy = false;
                        buffer.append(timestamp + "：ExecutionException异常有返回\r\n");
                    } else {
                        buffer.append(timestamp + "：ExecutionException异常无返回\r\n");
                    }
                } catch (TimeoutException e) {
                    // After 60 s without a result: cancel succeeds, retCode "-1" with the timeout
                    // message is sent, busy becomes false, and a card answer arriving at 65 s only
                    // adds a trace line.
                    if (future.cancel(true)) {
                        map.put("retCode", "-1");
                        map.put("retMsg", "读卡超时");
                        final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM读卡信息", script);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                        busy = false;
                        buffer.append(timestamp + "：TimeoutException异常有返回\r\n");
                    } else {
                        buffer.append(timestamp + "：TimeoutException异常无返回\r\n");
                    }
                }
                // One append per run, made on the background thread after every outcome above, so
                // the file gets the whole trace even when the read timed out.
                FileUtils.writeFileAppend(logDir, "writeLog.txt", buffer.toString());
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show("设备读SIM卡中...");
                // Keeps the dialog from being closed by an outside tap, so it stays up until one
                // of the result paths dismisses it.
                loadingDialog.dialog.setCanceledOnTouchOutside(false);

                // The no-argument Handler binds to the current thread's Looper, which is why it is
                // built here and not in doInBackground.
                delayHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        loadingDialog.dismiss();
                        if (msg.what == 0) {
                            showAlert("" + msg.obj);
                        }
                    }
                };
            }
        };
        // Returns at once; the result reaches the page only through the posted javascript: URL.
        task.execute();
    }

    /**
     * Same flow as readSimCardInfo but calls getSimCardICCID, shows its own dialog text and writes
     * no trace file.
     */
    public void readSimCardIccid() {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Resets the flag that a timed-out earlier read may have cleared, so this read's
                // worker can deliver its result.
                busy = true;
                final Map map = new HashMap();
                final f gson = new f();
                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }
                Future future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (simCardInterface != null) {
                                String resultCode = simCardInterface.getSimCardICCID();
                                // Logs the concrete class behind simCardInterface, which tells
                                // which reader implementation handled the call.
                                Log.e("SIM具体实现类", simCardInterface.getClass().getName());
                                // Same mapping as the card-info read: known codes keep their
                                // value, anything else is sent as retCode "0" with the ICCID
                                // string as retMsg.
                                if (resultCode.equals("1001")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "未找到读卡器");
                                } else if (resultCode.equals("1002")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "设备连接失败");
                                } else if (resultCode.equals("1003")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "SIM卡未插入");
                                } else if (resultCode.equals("1004")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "APDU发送失败");
                                } else if (resultCode.equals("1005")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "卡片下电失败");
                                } else if (resultCode.equals("1006")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "APDU响应数据错误");
                                } else if (resultCode.equals("1007")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "参数错误");
                                } else if (resultCode.equals("-1")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "未知错误");
                                } else {
                                    map.put("retCode", "0");
                                    map.put("retMsg", resultCode);
                                }
                                // There is no else branch, so a result that arrives after the
                                // waiting thread gave up is dropped without any trace.
                                if (busy) {
                                    final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                                    Log.e("SIM读卡ICCID信息", script);
                                    loadingDialog.dismiss();
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(script);
                                        }
                                    });
                                }
                            } else {
                                // Device-not-connected case: delayHandler closes the dialog and
                                // shows the alert, and the page gets no callback.
                                final Message message = new Message();
                                message.what = 0;
                                message.obj = "设备未连接！请先连接设备！";
                                delayHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            map.put("retCode", "-1");
                            map.put("retMsg", e.toString());
                            final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                            Log.e("SIM读卡ICCID信息", script);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(script);
                                }
                            });
                            loadingDialog.dismiss();
                        }
                    }
                });
                // Wait up to 60 seconds for the ICCID read to finish
                try {
                    // Same 60-second limit; a timeout or failure here sends the "-1" callback only
                    // if cancel(true) still succeeds.
                    future.get(60L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    if (future.cancel(true)) {
                        map.put("retCode", "-1");
                        map.put("retMsg", e.toString());
                        final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM读卡信息", script);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                        busy = false;
                    }
                } catch (ExecutionException e) {
                    if (future.cancel(true)) {
                        map.put("retCode", "-1");
                        map.put("retMsg", e.toString());
                        final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM读卡信息", script);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                        busy = false;
                    }
                } catch (TimeoutException e) {
                    // Timeout while the worker is still running: the page gets retCode "-1" with
                    // the timeout message, and busy turns false to suppress the worker's late
                    // callback.
                    if (future.cancel(true)) {
                        map.put("retCode", "-1");
                        map.put("retMsg", "读卡超时");
                        final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM读卡信息", script);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                        busy = false;
                    }
                }
                // The AsyncTask result is unused; everything is delivered through the WebView
                // callback or the alert.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show("设备读取SIM卡ICCID中...");
                loadingDialog.dialog.setCanceledOnTouchOutside(false);

                // Rebuilt for each read so the message is handled on the main thread that ran
                // onPreExecute.
                delayHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        loadingDialog.dismiss();
                        if (msg.what == 0) {
                            showAlert("" + msg.obj);
                        }
                    }
                };
            }
        };
        // Each call starts a new task; two reads at once share busy and delayHandler, so a later
        // read can change how an earlier one reports.
        task.execute();
    }

    /**
     * Activity that reads SIM card data through simCardInterface and reports each result to the page
     * in webView by loading a javascript: URL that calls the function named in callbackName2. Each
     * read method runs the card call on executorService and waits up to 60 seconds for it, while
     * loadingDialog blocks the screen until a result, an error or a timeout is reported.
     */
    Intent currentIntent;
    public String resultText;
    public String paramText;
    public String extraText;
    public String valueText;

    /**
     * 读取SIM卡SN信息
     */
    public void readSimCardSn() {
        // Raw AsyncTask: onPreExecute runs first on the UI thread and sets up the dialog and
        // handler, then doInBackground runs on a background thread and blocks until the card call
        // ends or times out. The task's return value is not used.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Reset on every read, so a false left over from an earlier timeout does not
                // suppress this read's result.
                busy = true;
                // One new map per read, written either by the worker or by the catch blocks below,
                // never by both for a reported result.
                final Map retMap = new HashMap<String, String>();
                final f gson = new f();

                // The pool is only created here, so it exists only after the first read.
                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }

                // The card call runs on its own pool thread so that this thread can bound the wait
                // with future.get and cancel the call if it hangs.
                final Future<?> future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null interface means no reader is connected; that path reports
                            // through delayHandler instead of the page.
                            if (simCardInterface != null) {
                                // The returned string is either one of the error codes checked
                                // below or the SN itself. For example, "1003" gives retCode "1003"
                                // with the SIM-not-inserted message, while any other string such
                                // as a real SN gives retCode "0" and the SN as retMsg.
                                final String simCardSn = simCardInterface.getSimCardSN();
                                Log.e("SIM具体实现类", simCardInterface.getClass().getName());
                                if (simCardSn.equals("1001")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "未找到读卡器");
                                } else if (simCardSn.equals("1002")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "设备连接失败");
                                } else if (simCardSn.equals("1003")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "SIM卡未插入");
                                } else if (simCardSn.equals("1004")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "APDU发送失败");
                                } else if (simCardSn.equals("1005")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "卡片下电失败");
                                } else if (simCardSn.equals("1006")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "APDU响应数据错误");
                                } else if (simCardSn.equals("1007")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "参数错误");
                                } else if (simCardSn.equals("-1")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "未知错误");
                                } else {
                                    retMap.put("retCode", "0");
                                    retMap.put("retMsg", simCardSn);
                                }

                                // False only when the waiting thread has already cancelled the
                                // task and sent its own failure callback, so at most one callback
                                // reaches the page from these two paths.
                                if (busy) {
                                    //调用JS回调
                                    final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                                    Log.e("SIM读卡SN信息", promptStr);
                                    loadingDialog.dismiss();
                                    // WebView methods must be called on the thread the view
                                    // belongs to, so loadUrl is posted rather than called from
                                    // this pool thread.
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(promptStr);
                                        }
                                    });
                                }
                            } else {
                                //通过handler提示消息
                                Message message = new Message();
                                message.what = 0;
                                message.obj = "设备未连接！请先连接设备！";
                                delayHandler.sendMessage(message);
                            }

                        } catch (final Exception e) {
                            // Any exception from the card call, including a null return reaching
                            // equals, is reported as retCode "-1" with the exception text. This
                            // path does not check busy.
                            retMap.put("retCode", "-1");
                            retMap.put("retMsg", e.toString());
                            final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                            Log.e("SIM读卡SN信息", promptStr);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(promptStr);
                                }
                            });
                            loadingDialog.dismiss();
                        }
                    }
                });

                // This thread blocks here for at most 60 seconds. The catch blocks below act only
                // when cancel(true) returns true, which happens only if the task had not yet
                // completed; cancel(true) also interrupts the worker thread.
                try {
                    //等待任务结束，超时为60s
                    future.get(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // This thread was interrupted while waiting, so the task is cancelled and the
                    // interruption is reported to the page as retCode "-1".
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", e.toString());
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                } catch (ExecutionException e) {
                    // Same reporting as the interrupted case, but with the wrapped failure's text
                    // as retMsg.
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", e.toString());
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                } catch (TimeoutException e) {
                    //任务超时后执行内容
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", "读卡超时");
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        // From here on a result the worker still produces is dropped by its busy
                        // check, because the page has already received the timeout callback.
                        busy = false;
                    }
                }
                // No onPostExecute exists, so every result reaches the page only through the
                // posted loadUrl calls above.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Setting canceled-on-touch-outside to false stops a tap outside the dialog from
                // closing it, so the dialog stays up until a result path dismisses it.
                loadingDialog.show("设备读取SIM卡SN中...");
                loadingDialog.dialog.setCanceledOnTouchOutside(false);
                // Created in onPreExecute, which runs on the UI thread, so the no-argument Handler
                // is bound to the main looper. It must exist before doInBackground starts, because
                // the worker may send to it right away.
                delayHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        loadingDialog.dismiss();//取消加载框
                        // Only what 0 shows an alert; any other message would only dismiss the
                        // dialog.
                        if (msg.what == 0) {
                            showAlert("" + msg.obj);
                        }
                    }
                };
            }
        }.execute();
    }


    /**
     * 读取SIM卡2F99信息
     */
    public void readSimCard2F99() {
        // Same flow as readSimCardSn: the dialog and handler are set up first, then the card call
        // runs on the pool and the wait is capped at 60 seconds. The card call here is
        // getSimCard2F99.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Cleared to true for this read; a false left by an earlier cancelled read would
                // otherwise block the success callback.
                busy = true;
                final Map retMap = new HashMap<String, String>();
                final f gson = new f();

                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }

                // The worker reports a result or error itself, while this thread reports only
                // interruption, failure or timeout, and only after cancelling.
                final Future<?> future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (simCardInterface != null) {
                                // The same codes 1001 to 1007 and -1 are recognised. Any other
                                // string is taken as the 2F99 data and sent with retCode "0".
                                final String SMC_2F99_INFO = simCardInterface.getSimCard2F99();
                                Log.e("SIM具体实现类", simCardInterface.getClass().getName());
                                if (SMC_2F99_INFO.equals("1001")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "未找到读卡器");
                                } else if (SMC_2F99_INFO.equals("1002")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "设备连接失败");
                                } else if (SMC_2F99_INFO.equals("1003")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "SIM卡未插入");
                                } else if (SMC_2F99_INFO.equals("1004")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "APDU发送失败");
                                } else if (SMC_2F99_INFO.equals("1005")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "卡片下电失败");
                                } else if (SMC_2F99_INFO.equals("1006")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "APDU响应数据错误");
                                } else if (SMC_2F99_INFO.equals("1007")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "参数错误");
                                } else if (SMC_2F99_INFO.equals("-1")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "未知错误");
                                } else {
                                    retMap.put("retCode", "0");
                                    retMap.put("retMsg", SMC_2F99_INFO);
                                }

                                // Skips the callback if the waiting thread already cancelled and
                                // reported this read.
                                if (busy) {
                                    //调用JS回调
                                    final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                                    Log.e("SIM读卡2F99号", promptStr);
                                    loadingDialog.dismiss();
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(promptStr);
                                        }
                                    });
                                }
                            } else {
                                //通过handler提示消息
                                Message message = new Message();
                                message.what = 0;
                                message.obj = "设备未连接！请先连接设备！";
                                delayHandler.sendMessage(message);
                            }

                        } catch (final Exception e) {
                            // Any exception, such as a null returned by getSimCard2F99, is
                            // reported as retCode "-1" together with the exception text.
                            retMap.put("retCode", "-1");
                            retMap.put("retMsg", e.toString());
                            final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                            Log.e("SIM读卡2F99号", promptStr);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(promptStr);
                                }
                            });
                            loadingDialog.dismiss();
                        }
                    }
                });

                // The 60-second limit covers only the card call, not the time the posted loadUrl
                // takes to run.
                try {
                    //等待任务结束，超时为60s
                    future.get(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", e.toString());
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                } catch (ExecutionException e) {
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", e.toString());
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                } catch (TimeoutException e) {
                    //任务超时后执行内容
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", "读卡超时");
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Same dialog setup as the SN read, with a 2F99 progress text.
                loadingDialog.show("设备读取SIM卡2F99信息中...");
                loadingDialog.dialog.setCanceledOnTouchOutside(false);
                // Replaces the handler of any earlier read, so a message from an older worker that
                // is still running is handled by this one.
                delayHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        loadingDialog.dismiss();
                        if (msg.what == 0) {
                            showAlert("" + msg.obj);
                        }
                    }
                };
            }
        }.execute();
    }


    /**
     * 读取SIM卡IMSI信息
     */
    public void readSimCardImsi() {
        // Same flow as the other two reads, using getSimCardIMSI for the card call.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                busy = true;
                final Map retMap = new HashMap<String, String>();
                final f gson = new f();

                // May already have been created by an SN or 2F99 read; all three methods share the
                // one pool.
                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }

                final Future<?> future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Without a connected interface the read ends with an alert through
                            // delayHandler and no JS callback.
                            if (simCardInterface != null) {
                                //读取IMSI信息
                                final String imsi = simCardInterface.getSimCardIMSI();
                                Log.e("SIM具体实现类", simCardInterface.getClass().getName());
                                // Same code table as the other reads: "1001" gives the
                                // reader-not-found message, and an IMSI string such as a long run
                                // of digits gives retCode "0" with the IMSI as retMsg.
                                if (imsi.equals("1001")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "未找到读卡器");
                                } else if (imsi.equals("1002")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "设备连接失败");
                                } else if (imsi.equals("1003")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "SIM卡未插入");
                                } else if (imsi.equals("1004")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "APDU发送失败");
                                } else if (imsi.equals("1005")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "卡片下电失败");
                                } else if (imsi.equals("1006")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "APDU响应数据错误");
                                } else if (imsi.equals("1007")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "参数错误");
                                } else if (imsi.equals("-1")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "未知错误");
                                } else {
                                    retMap.put("retCode", "0");
                                    retMap.put("retMsg", imsi);
                                }

                                // The result is sent only while busy is true, which means the
                                // waiting thread has not yet cancelled this read.
                                if (busy) {
                                    //调用JS回调
                                    final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                                    Log.e("SIM读卡IMSI信息", promptStr);
                                    loadingDialog.dismiss();
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(promptStr);
                                        }
                                    });
                                }
                            } else {
                                //通过handler提示消息
                                Message message = new Message();
                                message.what = 0;
                                message.obj = "设备未连接！请先连接设备！";
                                delayHandler.sendMessage(message);
                            }

                        } catch (final Exception e) {
                            // Exceptions from the IMSI call are reported as retCode "-1"; the
                            // dialog is dismissed after the posted callback has been queued.
                            retMap.put("retCode", "-1");
                            retMap.put("retMsg", e.toString());
                            final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                            Log.e("SIM读卡IMSI信息", promptStr);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(promptStr);
                                }
                            });
                            loadingDialog.dismiss();
                        }
                    }
                });

                // Blocks this background thread for up to 60 seconds while the IMSI call runs on
                // the pool.
                try {
                    //等待任务结束，超时为60s
                    future.get(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", e.toString());
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                } catch (ExecutionException e) {
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", e.toString());
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                } catch (TimeoutException e) {
                    //任务超时后执行内容
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", "读卡超时");
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Dialog text for the IMSI read; as in the other reads, only a result path or the
                // handler closes it.
                loadingDialog.show("设备读取SIM卡IMSI信息中...");
                loadingDialog.dialog.setCanceledOnTouchOutside(false);
                // Handler created on the UI thread before the worker starts, so the no-device
                // alert is shown on the main thread.
                delayHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        loadingDialog.dismiss();
                        if (msg.what == 0) {
                            showAlert("" + msg.obj);
                        }
                    }
                };
            }
        }.execute();
    }

    public String callbackData;
    // 文件信息domId
    public String cardNumber;
    //手机号
    public String phoneNumber;
    /**
     * SD card alert for request code 6; its button closes it through this field.
     */
    private MessageDialog alertDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Intent intent = data;
        // Result code 1 calls the named function with jsValue in single quotes, and result code 2
        // runs the returned script; neither check looks at requestCode.
        if (resultCode == 1) { // 获取回调返回的结果
            final String jsMethod = intent.getStringExtra("jsMethod");
            final String jsValue = intent.getStringExtra("jsValue");

            Log.e("上个页面传来的参数", jsMethod + "/" + jsValue);

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + jsMethod + "('" + jsValue + "')");
                }
            });
        }

        if (resultCode == 2) {
            // A child page's close request lands here: closeCallBack in that page set result 2
            // with its script as jsStr.
            final String jsScript = intent.getExtras().getString("jsStr");

            Log.e("上个页面传来的参数", jsScript);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + jsScript);
                }
            });
        }

        //拍照结果回调
        if (requestCode == 3 && resultCode == RESULT_OK) {
            Log.e("当前线程", Thread.currentThread().toString());

            loadingDialog.show("图片压缩中...");

            // Created on the main thread so the worker can close the dialog with message 1.
            @SuppressLint("HandlerLeak") final Handler progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) loadingDialog.dismiss();
                    super.handleMessage(msg);
                }
            };

            //后台线程压缩图片
            ExecutorService es = Executors.newCachedThreadPool();
            es.execute(new Runnable() {
                @Override
                public void run() {
                    File imageFile = null;
                    if (photoPath != null) {
                        imageFile = new File(photoPath);
                        imageFile.setReadOnly();                    //文件只读
                    }

                    if (imageFile != null) {
                        // The compressor is built with max width 510, max height 680 and quality
                        // 80; the bitmap is then written back at JPEG quality 100 over the
                        // original.
                        Bitmap bitmap = new Compressor.Builder(CustomWebView.this)
                                .setQuality(80)
                                .setMaxWidth(510.0F)
                                .setMaxHeight(680.0F)
                                .build()
                                .compressToBitmap(imageFile);

                        //获取当前压缩文件流 同时更新文件
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(photoPath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        String result = "";
                        String resultJson;

                        if (nfcEnabled) {//返回base64位字符串
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] bitmapInfoByteArray = baos.toByteArray();
                            result = Base64.encodeToString(bitmapInfoByteArray, Base64.DEFAULT);
                        }

                        if (cancelled) {
                            Map<String, Object> imageMap = new HashMap<>();
                            if (nfcEnabled) imageMap.put("imageB", result);
                            resultJson = new f().a(imageMap);
                            Log.e("拍照回调", resultJson);

                            // In this branch the photo file is deleted after its bytes have been
                            // read.
                            if (imageFile.exists()) imageFile.delete();

                            final String jsonStr = resultJson;
                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {//回调js拍照方法
                                    // Wrapped in single quotes, so the page gets a string; the
                                    // other branch passes an object.
                                    webView.loadUrl("javascript:" + errorCallback + "('" + jsonStr + "')");
                                }
                            }, 100);
                        } else {
                            Map<String, Object> maps = new HashMap<>();
                            maps.put("fileIdDomId", bizType);
                            maps.put("fileNameDomId", channel);
                            maps.put("filePathDomId", merchantId);
                            maps.put("fileId", appId);
                            maps.put("fileName", fileName);
                            maps.put("filePath", photoPath);

                            if (nfcEnabled) {
                                maps.put("fileImage", result);
                                maps.put("imageSize", formatFileSize(photoPath));
                            }
                            resultJson = new f().a(maps);
                            Log.e("拍照回调", resultJson);

                            final String jsonStr = resultJson;
                            webView.post(new Runnable() {
                                @Override
                                public void run() {//回调js拍照方法，将照片的路径地址返回去
                                    webView.loadUrl("javascript:" + errorCallback + "(" + jsonStr + ")");
                                }
                            });
                        }
                        // Message 1 is sent only inside the branch where photoPath was set.
                        progressHandler.sendEmptyMessage(1);
                    }
                }
            });
        }

        //  文件选择回调
        if (requestCode == 4 && resultCode == RESULT_OK) {
            loadingDialog.show("图片压缩中...");

            @SuppressLint("HandlerLeak") final Handler progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) loadingDialog.dismiss();
                    super.handleMessage(msg);
                }
            };

            //后台线程压缩图片
            ExecutorService es = Executors.newCachedThreadPool();
            es.execute(new Runnable() {
                @Override
                public void run() {
                    currentUrl = intent.getStringExtra("result_file_path");

                    Log.e("选择的文件路径", currentUrl);

                    String[] cardHolders = currentUrl.split("/");
                    cardHolder = cardHolders[cardHolders.length - 1];
                    cardNo = UUID.randomUUID() + "";


                    byte[] bitmapBytes = null;
                    // The image test looks for four extensions anywhere in the path; other files,
                    // such as videos, are reported without compression.
                    if (currentUrl.contains(".jpg") || currentUrl.contains(".png") || currentUrl.contains(".PNG") || currentUrl.contains(".JPG")) {
                        File imageFile = new File(currentUrl);

                        Bitmap bitmap = new Compressor.Builder(CustomWebView.this)
                                .setMaxWidth(510.0F)
                                .setMaxHeight(680.0F)
                                .setQuality(80)
                                .build()
                                .compressToBitmap(imageFile);

                        //获取当前压缩文件流
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(currentUrl);
                            //更新压缩文件
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (fileNeedsBase64) {
                            //将生成的图片转为Base64位字符串
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            bitmapBytes = baos.toByteArray();
                            Log.e("选择文件Base64字符串", Base64.encodeToString(bitmapBytes, Base64.DEFAULT));
                        }
                    } // a picked video (.mp4) is handed on as it is

                        Map<String, Object> maps = new HashMap<>();
                        maps.put("fileIdDomId", cardNumber);
                        maps.put("fileNameDomId", baseUrl);
                        maps.put("filePathDomId", filePathDomId);
                        maps.put("fileType", fileType);
                        maps.put("fileId", cardNo);
                        maps.put("fileName", cardHolder);
                        maps.put("filePath", currentUrl);
                        if (fileNeedsBase64 && bitmapBytes != null) maps.put("fileImage", Base64.encodeToString(bitmapBytes, Base64.DEFAULT));

                        final String resultJson = new f().a(maps);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + callbackName + "(" + resultJson + ")");
                            }
                        });
                        progressHandler.sendEmptyMessage(1);

                }
            });
        }


        //系统相机对图片和视频进行录入
        if (requestCode == 6 && resultCode == RESULT_OK) {
            loadingDialog.show("图片压缩中...");

            @SuppressLint("HandlerLeak") final Handler progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) loadingDialog.dismiss();
                    else if (msg.what == 2) {
                        //设置对话框弹出文字和标题
                        alertDialog = MessageDialog.create(CustomWebView.this, "提示", "当前SD卡不可用，请检测SD卡是否可用", "好", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.cancel();
                            }
                        });
                        alertDialog.show();
                        alertDialog.setCancelable(false);//点击后退不会消失
                        alertDialog.setCanceledOnTouchOutside(false);//点击屏幕不取消对话框
                    }
                    super.handleMessage(msg);
                }
            };

            //后台线程处理图片和视频
            ExecutorService es = Executors.newCachedThreadPool();
            es.execute(new Runnable() {
                @Override
                public void run() {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断SD卡是否可用
                        byte[] bitmapBytes = null;
                        if (fileType.equals("image_file")) {//只有是图片文件的时候进行压缩
                            File imageFile = new File(currentUrl);

                            Bitmap bitmap = new Compressor.Builder(CustomWebView.this)
                                    .setQuality(80)
                                    .setMaxWidth(510.0F)
                                    .setMaxHeight(680.0F)
                                    .build()
                                    .compressToBitmap(imageFile);

                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(currentUrl);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (fileNeedsBase64) {//将生成的图片转为Base64位字符串
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                bitmapBytes = baos.toByteArray();
                                Log.e("选择文件Base64字符串", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                            }
                        }

                        if (!fileType.equals("image_file")) {//录像回调
                            FileInputStream inputStream = null;
                            FileOutputStream fileOutputStream = null;
                            String dir, videoPath = null;

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            String format = dateFormat.format(new Date());
                            // The name is VID_ plus the time in yyyyMMdd_HHmmss form plus .mp4, so
                            // two captures in the same second share a name.
                            cardHolder = "VID_" + format + ".mp4"; //video/mp4格式
                            cardNo = UUID.randomUUID() + "";

                            Log.e("SD卡根路径", Environment.getExternalStorageDirectory().getPath());
                            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/");
                            if (!file.exists()) file.mkdirs(); //如果路径不存在 就新建文件夹

                            dir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + cardHolder;
                            // currentUrl now points at the copy, which is the path reported to the
                            // page.
                            currentUrl = dir;

                            try {
                                //获取输出流
                                fileOutputStream = new FileOutputStream(currentUrl);
                                //获取Uri对应的文件路径
                                videoPath = getFilePathFromUri(CustomWebView.this, intent.getData());
                                //录制视频时候的路径
                                Log.e("系统自带拍摄视频保存路径", videoPath);
                                inputStream = getContentResolver().openAssetFileDescriptor(intent.getData(), "r").createInputStream();

                                //write inputStream to fileOutputStream
                                byte[] buffer = new byte[1024]; //缓冲区数据
                                int length;
                                // Copies 1024-byte chunks until read returns 0 or less.
                                while ((length = inputStream.read(buffer)) > 0) {
                                    fileOutputStream.write(buffer, 0, length);
                                }
                            } catch (FileNotFoundException e) {
                                Log.e("FileNotFoundException", e.toString());

                                e.printStackTrace();
                            } catch (IOException e) {
                                Log.e("IOException", e.toString());
                                e.printStackTrace();
                            } finally {
                                try {
                                    // The system's copy is deleted after the copy attempt, whether
                                    // or not the copy succeeded.
                                    if (videoPath != null) {
                                        //获取到路径 删除源机路径录像
                                        File f = new File(videoPath);
                                        if (f.exists() && f.isFile()) {
                                            f.delete();
                                        }
                                    }

                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        Map<String, Object> maps = new HashMap<>();
                        maps.put("fileIdDomId", cardNumber);
                        maps.put("fileNameDomId", baseUrl);
                        maps.put("filePathDomId", filePathDomId);
                        maps.put("fileType", fileType);
                        maps.put("fileId", cardNo);
                        maps.put("fileName", cardHolder);
                        maps.put("filePath", currentUrl);
                        if (fileNeedsBase64 && bitmapBytes != null) maps.put("fileImage", Base64.encodeToString(bitmapBytes, Base64.DEFAULT));

                        final String resultJson = new f().a(maps);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + callbackName + "(" + resultJson + ")");
                            }
                        });
                        progressHandler.sendEmptyMessage(1);

                    } else { //SD卡不可用，进行提示
                        Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                        progressHandler.sendEmptyMessage(2);
                    }
                }
            });
        }

        //扫描结果
        else if (requestCode == 7) {//这里处理扫描结果
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.getInt("result_type") == 1) {//解析成功
                        final String parseResult = bundle.getString("result_string");

                        Log.e("解析结果:", parseResult);

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + pageTitle + "(" + toJsString(parseResult) + ")");
                            }
                        });

                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        //活体检测
        else if (requestCode == 8) {
            // Request code 8 with result 1001 uploads the face video named by cachedResult; any
            // other result is only logged.
            if (resultCode == 1001) {
                String serialNumber = cachedResult;
                String videoUrl = RequestUrl.CHECK_SERVER + "/video-uploader/upload?serialNum=" + serialNumber + "&videoType=mp4";
                String videoAddress = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/FaceVideo.mp4";

                File file = new File(videoAddress);
                if (file.exists()) {//上传录像
                    uploadImage(videoUrl, serialNumber, videoAddress);
                } else {
                    Map<String, String> stringMap = new HashMap<>();
                    stringMap.put("retMsg", "视频文件不存在！录像上传失败");
                    stringMap.put("retCode", "-1");
                    final String resultJson = new f().a(stringMap);
                    Log.e("活体检测回调", resultJson);

                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + errorCallback + "('" + resultJson + "')");
                        }
                    }, 100);
                }
            } else {//活体检测失败
                Log.e("活体检测失败", "1002");
            }
        }

        //人脸识别回调
        else if (requestCode == 9) {
            // Request code 9: in the background the face photo is read, deleted and posted with
            // phoneNumber to faceUrl; retCode "1" sends the reply to faceCallbackName, and
            // anything else shows a dialog.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    //读取人脸照片
                    final Bitmap faceBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/FsopFacePhoto.jpg");

                    // When the photo file is missing, nothing is reported to the page.
                    if (faceBitmap != null) {
                        //提示框
                        delayHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.show("正在进行人脸比对中...");
                                loadingDialog.dialog.setCancelable(false);
                                loadingDialog.dialog.setCanceledOnTouchOutside(false);
                            }
                        });

                        //将bitmap变成Base64字符串
                        String normalBitmapStr = bitmapToBase64(faceBitmap);
                        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/FsopFacePhoto.jpg");
                        if (file.exists()) file.delete();

                        final Map<String, Object> params2 = new HashMap<>();
                        params2.put("msidn", phoneNumber);
                        params2.put("fimage", normalBitmapStr);

                        OKHttp3Tool okHttp = new OKHttp3Tool(faceUrl, params2);
                        okHttp.setOkHttpCallBack(new Callback() {//异步请求网络数据
                            @Override
                            public void onFailure(Call request, IOException e) {
                                Log.e("人脸识别调用失败", e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        MessageDialog messageDialog = MessageDialog.create(CustomWebView.this, "提示", "人脸识别调用失败,请重新尝试！", "确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        messageDialog.show();
                                        messageDialog.setCanceledOnTouchOutside(false);
                                        messageDialog.setCancelable(false);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call request, Response response) throws IOException {
                                final String resultJson = response.body().string();
                                Log.e("人脸识别请求成功", resultJson);

                                /**
                                 * 针对人脸识别返回的结果，我们做一些判断
                                 */
                                try {
                                    JSONObject json = new JSONObject(resultJson);
                                    String retCode = json.getString("retCode");
                                    if (!retCode.equals("1")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismiss();
                                                MessageDialog messageDialog = MessageDialog.create(CustomWebView.this, "提示", "人脸识别调用失败,请重新尝试！", "确认", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                messageDialog.show();
                                                messageDialog.setCanceledOnTouchOutside(false);
                                                messageDialog.setCancelable(false);
                                            }
                                        });
                                    } else {
                                        //延时100毫秒后回调js
                                        webView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismiss();
                                                // The reply text is placed inside single quotes as
                                                // it is.
                                                webView.loadUrl("javascript:" + faceCallbackName + "('" + resultJson + "')");
                                            }
                                        }, 100);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    return null;
                }
            }.execute();
        }

        else if (requestCode == 888 && resultCode == RESULT_OK) {
            // Request code 888 with RESULT_OK calls the page's onSuccess function.
            webView.loadUrl("javascript:onSuccess()");
        }
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private Button connectButton, cancelButton, readButton;
    public String bizParam;

    @Override
    public void onClick(View v) {
        // Handles taps on the title bar and three test buttons; the two title images run the
        // scripts from rightJs and rightJs1.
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
                        webView.loadUrl("javascript:" + secondRightJs);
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
        // Calling getResources resets the font scale on the shared Resources before the superclass
        // handles the change.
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
        // The menu leaves one 6.5th of the screen width visible; example: 1080 px gives 166 px.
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
        // NFC setup happens only when the device has an adapter; cardReader stays null otherwise,
        // and nfcReadIdCard checks the adapter first.
        if (nfcAdapter != null) {
            // SINGLE_TOP brings tag intents back to this instance through onNewIntent instead of
            // starting a new one.
            nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                    this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0);
            nfcIntentFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            nfcIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            //只支持B卡
            cardTable = new String[][]{new String[]{NfcB.class.getName()}};
            cardReader = new NFCardReader(cardHandler, CustomWebView.this);
            // The reader is pointed at the decode server from readIpSetting and the port from
            // CardServerSettings.
            cardReader.setTheServer(readIpSetting(this, 1), CardServerSettings.decodePort(this));
            cardReader.setlogflag(0);
        }

        // 初始化变量
        deviceNames = new ArrayList<String>();
        deviceAddresses = new ArrayList<String>();
        // Main-thread handlers created before any path can post to them; SIM reads later replace
        // delayHandler.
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
        // JavaScript, DOM storage and file access are set before applyPageConfig loads any URL.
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

        // Created here, before any later step that may show it.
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
                // Rows 0 to 5 pair with that type's pin and run readIdCard2 in a task cancelled
                // after 15 s; rows 6 and 7 use connectBluetoothDevice instead.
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
                        // Types "8" and "9" go through connectBluetoothDevice, which also closes
                        // this dialog.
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

        // In home-page mode the stored user info and the device id are encrypted into the home URL
        // in currentUrl; with no user info stored, the welcome screen opens and this activity
        // finishes.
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
                            getResources().getString(R.string.iportal_aes_xl), "utf-8");
                    // The home URL is CHECK_SERVER plus the index path with user_info and imei,
                    // and ams_account when an account extra was passed.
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
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                Log.e("加密异常", e.toString());
            }
        }
        // Parameters are parsed before the WebView is set up, and the page is loaded last by
        // applyPageConfig.
        parseParams();

        initWebView();

        applyPageConfig();
    }

    @Override
    protected void onDestroy() {
        Log.e("CustomWebView", "onDestroy");
        // Disconnects both kinds of reader and unregisters the receivers, each behind its own flag
        // or null check.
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
        // Back loads backUrl when it is set. In home-page mode the first press shows a toast and
        // arms debugMode, and a second press within 2 s finishes. Otherwise back gets the default
        // handling.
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
                    // handler clears debugMode after 2000 ms.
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

    public String cardNo2;
    /**
     * Set by nfcReadIdCard and cleared by the next onNewIntent, so only the first tag intent after
     * a request is read.
     */
    private boolean nfcReading;

    @Override
    protected void onNewIntent(Intent intent) {
        // Tag intents arrive here through foreground dispatch; message 16 goes out at once and
        // reads the stored intent.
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
        // NFC dispatch is turned off and the location poll removed while paused; onResume turns
        // NFC back on but does not restart the poll.
        disableNfcForeground();

        if (scanTimeoutTask != null && delayHandler != null) {
            delayHandler.removeCallbacks(scanTimeoutTask);
            Log.e("onPause", "计时器关闭成功！");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // pluginFunction sees every result first. Codes 1 to 6 then show a dialog for a denied
        // grant; codes 2 to 5 stop at the first denial, while 1 and 6 show one dialog per denial.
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
        // Recreated on each resume; its only job is to clear debugMode.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                debugMode = false;
            }
        };
    }

    public OkHttpClient createHttpClient() {
        // Builds a TLS client on the platform's default trust store, with 30-second connect, read
        // and write timeouts.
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
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();
        return client;
    }

    /**
     * 生成调用页面回调函数的脚本，函数名与参数均作为字符串字面量传入
     */
    private static String buildCallbackScript(String functionName, String argument) {
        // Builds a self-running function that looks up a dotted name from window, such as a.b, and
        // calls it with the argument as one string. Nothing runs when a part is missing or the
        // target is not a function, and both name and argument are quoted as string literals.
        return "javascript:(function(){var n=" + JSONObject.quote(functionName)
                + ".split('.'),o=window,f=null;for(var i=0;i<n.length-1&&o;i++){o=o[n[i]];}"
                + "if(o){f=o[n[n.length-1]];}if(typeof f==='function'){f.call(o,"
                + JSONObject.quote(argument) + ");}})()";
    }

    /**
     * 截屏
     */
    public String captureIdCardImage() {
        // Inflates the card layout, sizes it from the screen width, fills it and captures it;
        // returns "" when no card is stored or its portrait does not decode.
        String filePath = "";
        View cardView = LayoutInflater.from(this).inflate(cn.oblarex.portol.R.layout.idcard_photo, null, false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The height is two card heights at ratio 1.5957 plus three 5 dp margins. Example: width
        // 1080 at density 3 gives (1080 - 30) / 1.5957 * 2 + 45, about 1361 px.
        int height = (int) ((width - (dpToPx(5.0F) * 2)) / 1.5957 * 2.0 + dpToPx(5.0F) * 3);
        if (fillIdCardInfo(cardView)) {
            measureView(cardView, width, height);
            filePath = captureIdCardImage(cardView);
        }
        return filePath;
    }

    /**
     * 注册手动打卡广播接收器
     */
    public void registerSignCardReceiver() {
        // Registers once for its sign-card action; onDestroy unregisters it.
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
        // Posts region, phone number, device id and client type to the checkout URL. On retCode
        // "0" it clears the user file and gesture, stops the heartbeat service, opens login,
        // broadcasts exit and kill, finishes and clears the cached tables.
        Map params = new HashMap();
        params.put("region", AppState.regionId);
        params.put("phoneNumber", AppState.servNumber);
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
                // This runs on an OkHttp thread; the dialog is dismissed here and again in the UI
                // runnables below.
                loadingDialog.dismiss();
                try {
                    String body = response.body().string();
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
        // Compresses the picked image in place on a new pool thread when it has an image
        // extension, and sends its description to callbackName; other files get no callback and
        // the dialog stays open.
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
                    Compressor compressor = new Compressor.Builder(CustomWebView.this)
                            .setMaxWidth(510.0F)
                            .setMaxHeight(680.0F)
                            .setQuality(80)
                            .build();
                    Bitmap bitmap = compressor.compressToBitmap(file);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(currentUrl);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    } catch (IOException e) {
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

                    String jsonData = new Gson().toJson(map);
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
            // Reads rspCode, rspMsg and the target function from the broadcast; an empty function
            // name drops it. The result passes through buildCallbackScript, so the page gets the
            // JSON as one string.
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
                final String resultJson = new Gson().toJson(map);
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
            // On the audio action, retCode 0, with -1 as the default, reports recordingState "0"
            // and the path, and anything else "-1" with an empty path. The callback runs 500 ms
            // later, only when a name was given.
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

	/**
	 * Object exposed to the page under the name upload; its methods are called from page script on
	 * a thread other than the main thread.
	 */
	final class JsBridge{
		/**
		 * The activity the bridge was built with; initWebView passes the enclosing instance.
		 */
		private CustomWebView mContext;
		
		public JsBridge(CustomWebView context) {
            this.mContext = context;
        }

		@JavascriptInterface
		public void readIdCard(String callfunc) {
			// Starts a read with the stored type and address. onPreExecute stores the callback,
			// shows the dialog and arms a timeout of 20 s for type "2" and 15 s otherwise, which
			// cancels the task and dismisses the dialog.
			Log.e("身份证信息开始读取", new Date().toString());
			final String callbackfunc = callfunc;  
			new AsyncTask(){
				@Override
				protected Object doInBackground(Object... params) {
					readIdCard2(applicationType,bluetoothAddress);
					return null;
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
			          // Clearing auto mode keeps the scan timeout from reporting no device during
			          // this read.
			          discoveryRequested = false;
			          // 弹出进度条
			          idCardCallback = callbackfunc;
			          loadingDialog.show("身份证信息读取中...");
			          loadingDialog.dialog.setCanceledOnTouchOutside(false);
			          
			          final Handler handler = new Handler();
			          
			          long delay;
			          // 根据应用场景设置超时时间
			          if ("2".equals(applicationType)) {
			              delay = 20000;
			          } else {
			              delay = 15000;
			          }
			          // 创建超时任务
			          handler.postDelayed(new Runnable() {
			              @Override
			              public void run() {
			                  cancel(true);
			                  loadingDialog.dismiss();
			              }
			          }, delay);
				}
				
			}.execute();
		}

        @JavascriptInterface
		public void closeCallBack(String func){
			final String callback = func;
			
            // In a child page opened by openWebKit, closing returns to the main screen in
            // home-page mode, or finishes with result 2 carrying the script for the parent;
            // otherwise the script runs in this page.
            if (mContext.locationPending) {
                if (debugEnabled){
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(SyncSerUtil.CHANGE_APPVERSION, 0).edit();
                    editor.putBoolean(SyncSerUtil.isChangeToOldPortal, true);
                    editor.commit();
                    Intent i = new Intent(CustomWebView.this, MainActivity.class);
                    startActivity(i);
                    CustomWebView.this.finish();
                }
                else {
                    Intent i = new Intent();
                    i.putExtra("jsStr", callback);
                    mContext.setResult(2, i);
                    mContext.finish();
                }
                return;
            }

            mContext.webView.post(new Runnable() {
				@Override
				public void run() {
					mContext.webView.loadUrl("javascript:" + callback);
				}
	        });
		}
		
		/***
		 * 是否支持NFC读卡
		 * @param func
		 */
		@JavascriptInterface
		public void isSupportNFC(String func){
			// Reports retCode "0" when an adapter exists, even with NFC off, when a toast also
			// appears, and "-1" without one; the JSON goes in single quotes.
			final String callfunc = func;
			Map<String, String> map = new HashMap<String, String>();

            if(nfcAdapter != null){
            	map.put("retCode", "0");
            	map.put("phone_type", Build.MODEL);
                if (!nfcAdapter.isEnabled()) {
                    Toast.makeText(CustomWebView.this, "NFC功能未开启！", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                map.put("retCode", "-1");
                map.put("phone_type", Build.MODEL);
            }

			String result = new f().a(map);
			Log.e("是否支持NFC读卡", result);
			final String resultStr = result;
	        webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:" + callfunc + "('" + resultStr + "')");
				}
	        });
		}
		

		@JavascriptInterface
		public void nfcReadIdCard(String callfunc) {
            // Enables the reader's NFC dispatch and arms nfcReading, so the next tag intent is
            // read and reported to callfunc; the dialog is shown only if it is not already
            // showing.
            if (mContext.nfcAdapter != null) {
                if (!cardReader.EnableSystemNFCMessage()){
                    MessageDialog mdialog = MessageDialog.create(mContext, "提示", "NFC初始化失败！");
                    mdialog.show();
                    mdialog.setCancelable(true);
                    mdialog.setCanceledOnTouchOutside(true);
                    return;
                }

                mContext.nfcCallback2 = callfunc;
                nfcReading = true;
                if (!mContext.loadingDialog.isShowing()) {
                    mContext.loadingDialog.show("正在读卡，请勿移动二代证！");
                    mContext.loadingDialog.dialog.setCanceledOnTouchOutside(false);
                }

            }
            else{
                MessageDialog mdialog = MessageDialog.create(mContext, "提示", "该设备不支持NFC功能!");
                mdialog.show();
                mdialog.setCancelable(true);
                mdialog.setCanceledOnTouchOutside(true);
            }
		}


		@JavascriptInterface
		public void autoReadDevise(String func){
			// Same as startScanTimeout, but it also sets idCardCallback so the auto-scan result
			// reaches the given function.
			initialize();
			discoveryRequested = true;
			idCardCallback = func;
            bluetoothHandler.sendEmptyMessage(0);
            scanTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog.isShowing() && discoveryRequested) {
                        bluetoothHandler.sendEmptyMessage(3);
                    }
                }
            };
            mainHandler.postDelayed( scanTimeoutTask, 10000);
		}

		@JavascriptInterface
		public void getIdNum(String param, String callfunc) {
			// Opens the list-mode scan for an identity-card reader; the chosen device is then read
			// and reported to callfunc.
			if (!bluetoothReceiverRegistered) {initialize();}
			discoveryRequested = false;
			idCardCallback = callfunc;
			loadingDialog.show("身份证信息读取中...");
			loadingDialog.dialog.setCanceledOnTouchOutside(false);
			bluetoothHandler.sendEmptyMessage(0);
		}
		
		@JavascriptInterface
		public void openWebKit(String param, String applicationType){
			// Opens a new instance of this activity for request code 1 with mPreContext set; a
			// non-empty JSON param becomes the params map, with each value read as a string.
			// Invalid JSON opens nothing.
			try {
				if(!param.equals("")){
					JSONObject jsonObject = new JSONObject(param);
					Map<String, String> map = new HashMap<String, String>();
					@SuppressWarnings("unchecked")
					Iterator<String> it = jsonObject.keys();
					while(it.hasNext()){
						String next = it.next();
						map.put(next, jsonObject.getString(next));
					}
					Intent mIntent = new Intent(mContext, CustomWebView.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("params", new SerializableMap(map));
					bundle.putBoolean("mPreContext", true);
					bundle.putString("applicationType", applicationType);
					mIntent.putExtras(bundle);
					mContext.startActivityForResult(mIntent, 1);
				}else{
					Intent mIntent = new Intent(mContext, CustomWebView.class);
					
					Bundle bundle = new Bundle();
					bundle.putBoolean("mPreContext", true);
					bundle.putString("applicationType", applicationType);
					mIntent.putExtras(bundle);
					mContext.startActivityForResult(mIntent, 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
