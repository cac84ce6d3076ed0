package cn.oblarex.portol.ui.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.interfaces.IDCardUnifiedInterface;
import cn.oblarex.portol.ui.fragment.DetailItemAdapter;
import cn.oblarex.portol.ui.slidingmenu.SlidingMenu;
import cn.oblarex.portol.widget.LoadingDialog;
import cn.oblarex.portol.widget.MessageDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.cmcc.nativepackage.CardReader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.g3pluginjar.Function;
import com.lanvovel.idcard.OTGReadCardAPI;
import com.test.libopsreader.SIMCardUnifiedInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import jiangsu.sixteen.SimCardManager;
import okhttp3.x;
import org.json.JSONObject;

import yishu.bluetooth.YSBluetoothCardReader.IdentityCard;
import yishu.nfc.YSnfcCardReader.NFCardReader;

public class CustomWebView extends PortolBaseActivity implements View.OnClickListener {

	public static boolean debugMode = false;

	public WebView webView; // web浏览器对象
	protected Fragment currentFragment;
	public SlidingMenu slidingMenu;
	public Handler handler;

	public RelativeLayout rootLayout;
	public SearchView searchView;

	private String pageUrl;
	private String baseUrl;

	public String navMode;
	public String pageTitle;
	private String pageTitle2;
	private String backUrl;

	public String firstNavScript;
	private String firstImageEnabled;
	private String firstImageUrl;
	private String secondNavScript;
	public String hasSecondRightBtn;
	private String secondImageUrl;

	public String requestData;
	public boolean nfcEnabled;
	public String bluetoothPin;
	public String faceUrl;
	public boolean fileNeedsBase64;
	public String filePathDomId;
	public String appId;
	private String extraParams;
	private Map<String, String> paramMap;
	private String landscapeEnabled;
	private String menuData;
	private String shareTitle;
	private String shareUrl;

	public String callbackName;
	public String callbackName2; // SIM写卡设备连接结果的js回调方法名称
	public String faceCallbackName;
	public String photoPath;
	public String fileName;
	public String fileType;
	public String errorCallback;

	public String orderNo;
	public String amount;
	public String channel;
	public String bizType;
	public String merchantId;
	public String cardNo;
	public String cardHolder;
	public String deviceCallback;
	public String jsonData;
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

	public LoadingDialog loadingDialog; // 等待框
	private MessageDialog messageDialog;
	private MessageDialog confirmDialog;
	private MessageDialog tipDialog;
	private MessageDialog permissionDialog;

	private Button backButton;
	private Button alterBtn;
	private Button addBtn;
	private Button closeButton;
	private ImageView leftImage;
	private ImageView rightImage;
	private TextView titleText;

	private ArrayList<String> imageUrlList = new ArrayList<>();
	private int selectedIndex = -1;

	public ExecutorService executorService;
	private x httpClient;

	private IDCardUnifiedInterface idCardInterface;
	private OTGReadCardAPI otgReadCardApi;
	private CardReader cmccReader;

	/******************************************** 二代证识别部分 start *********************************************/

	// 读卡设备类型 1-惠泉 2-亿数 3-华大 4-神思 5-NFC 6-卡尔 7-森锐 8-恒鸿达 9-易普森
	private String applicationType;
	public Function function;

	/******************************************** 二代证识别部分 end *********************************************/

	public String asyncCallback; // 异步回调的js方法名称
	public AudioRecordEndBroadcast audioRecordEndBroadcast;

	private boolean bluetoothReceiverRegistered;
	private boolean asyncReceiverRegistered;
	private SignCardReceiver signCardReceiver; // 打卡广播接收器

	/**
	 * @Description: 打卡广播接受器，给web相应处理结果
	 */
	public class SignCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras() != null) {
				String retCode = intent.getStringExtra("rspCode");
				String retMsg = intent.getStringExtra("rspMsg");
				String resultValue = intent.getStringExtra("function");
				if (!TextUtils.isEmpty(resultValue) && isFunctionName(resultValue)) {
					Map<String, String> _value = new HashMap<String, String>();
					_value.put("retCode", retCode);
					_value.put("retMsg", retMsg);
					String json = new Gson().toJson(_value);

					final String functionName = resultValue;
					final String _json = json;
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:" + functionName + "('" + _json + "')");
							Log.e("手动打卡回调", "javascript:" + functionName + "('" + _json + "')");
						}
					});
				}
			}
		}

		private boolean isFunctionName(String name) {
			return name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
		}
	}

	/************************************ NFC读卡部分 *********************************************/

	private NFCardReader cardReader;

	private final Handler cardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 15: // 开启手机NFC
					if (!cardReader.EnableSystemNFCMessage()) {
						handleNfcCardResult(-1, "NFC初始化失败！", null);
					}
					break;
				case 16: // 处理NFC刷卡
					if (cardReader.isNFC(intent)) {
						cardReader.NFCreadCardFast(intent);
					} else {
						handleNfcCardResult(-1, "读卡失败！", null);
					}
					break;
				case 30000003: // 读卡成功
					IdentityCard identityCard = (IdentityCard) msg.obj;
					handleNfcCardResult(90, "success", identityCard);
					break;
				case 90000001: // 连接服务器失败
					handleNfcCardResult(-1, "没有连接到服务器！", null);
					break;
				case 90000009: // 读卡出错，返回错误信息
					handleNfcCardResult(-1, (String) msg.obj, null);
					break;
				default:
					break;
			}
		}
	};

	private String[][] mTechList;
	private IntentFilter nfcIntentFilter = null;
	public NfcAdapter mAdapter = null;
	private PendingIntent nfcPendingIntent = null;

	/******************************************** 蓝牙部分 *****************************************/

	private boolean discoveryRequested = false; // 扫描时是否自动连接已配对的读卡设备
	private BluetoothAdapter bluetoothAdapter = null; // 搜寻蓝牙的适配器

	private DetailItemAdapter deviceAdapter;
	public ArrayList<String> deviceNames, deviceAddresses;
	private ArrayList<String> discoveredDevices = new ArrayList<String>(); // 可识别的读卡设备列表
	private ArrayList<String> bondedDevices = new ArrayList<String>(); // 其他蓝牙设备列表
	private MessageDialog bluetoothDialog = null;
	private LayoutInflater layoutInflater = null;
	private ListView deviceListView, bluetoothList;
	private Button loadMoreButton; // 查看更多

	private String deviceModelCode; // 设备编号，（卡尔：KT，森锐：SR）
	private String deviceName; // 设备名称
	public String pendingCallback;
	private String idCardCallback; // 二代证读卡设备连接结果的js回调方法名称
	private String bluetoothAddress; // 将要连接的蓝牙设备MAC地址
	public boolean pairingMode; // 是否连接SIM写卡设备
	public SIMCardUnifiedInterface simCardInterface;
	public Handler delayHandler;
	private Runnable searchTimeoutRunnable;

	/**
	 * @Description: 处理蓝牙请求的Handler
	 */
	public final Handler bluetoothHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: // 蓝牙扫描
					startBluetoothScan();
					break;
				case 1:
					readIdCard3(bluetoothAddress);
					break;
				case 2: // 关闭等待框，并提示连接失败
					loadingDialog.close();
					Toast.makeText(CustomWebView.this, "蓝牙设备连接失败！", Toast.LENGTH_SHORT).show();
					break;
				case 3: // 未发现已配对的读卡设备
					loadingDialog.close();
					if (bluetoothAdapter.isDiscovering()) {
						bluetoothAdapter.cancelDiscovery();
					}
					JSONObject json = new JSONObject();

					if (pairingMode) {
						try {
							json.put("retCode", "-1");
							json.put("retMsg", "未发现已配对读卡设备");
							json.put("status", "0");
						} catch (Exception e) {
							e.printStackTrace();
						}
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
			String action = intent.getAction();

			if (this != null) {
				setProgressBarIndeterminateVisibility(true);
				// 当发现一个设备时执行的动作
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Log.e("发现蓝牙设备", "设备名称：" + device.getName() + " / 设备MAC地址：" + device.getAddress());

					if (discoveryRequested) {
						// 已配对且可识别的读卡设备，直接进行连接
						if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
							applicationType = getDeviceType(device.getName());
							if (!"0".equals(applicationType)) {
								bluetoothAddress = device.getAddress();
								Log.e("将要连接的蓝牙设备MAC地址", bluetoothAddress);
								if (bluetoothAdapter.isDiscovering()) {
									bluetoothAdapter.cancelDiscovery();
								}
								final JSONObject json = new JSONObject();
								if (searchTimeoutRunnable != null) {
									delayHandler.removeCallbacks(searchTimeoutRunnable);
								}
								if (pairingMode) {
									if (bluetoothAddress == null) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showMessage("该设备MAC地址无效，请重新进行连接！");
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
										if (simCardInterface == null) {
											simCardInterface = SimCardManager.getSimCardInterface();
										} else {
											simCardInterface.disConnectSimCardDevice();
										}
										// 在后台连接SIM写卡设备，并将结果回调给web
										new AsyncTask() {
											@Override
											protected Object doInBackground(Object[] params) {
												try {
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
												loadingDialog.close();
												return null;
											}
										}.execute();
									}
								} else {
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
						String deviceItemValue = "";
						if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
							deviceItemValue = "未配对： " + device.getName() + "\n" + device.getAddress();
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
									discoveredDevices.add(0, deviceItemValue);
								}
							}
						}
						deviceAdapter.notifyDataSetChanged();
					}
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					// 扫描完成
					setProgressBarIndeterminateVisibility(false);
					if (!discoveryRequested && discoveredDevices.size() == 0) {
						Toast.makeText(CustomWebView.this, "没有发现新设备", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	Intent intent; // Intent对象

	/**
	 * @Description: 显示消息的Handler
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				showMessage("" + msg.obj);
			}
		}
	};

	/******************************************** 定位部分 *****************************************/

	private String locationCallback; // 获取位置信息回调
	private String address; // 详细地址
	private double latitude, longitude; // 经纬度
	private boolean locationValid = false; // 位置信息是否有效
	public boolean locationPending;
	private int retryCount = 0;
	private Handler locationHandler;

	public com.amap.api.location.a_2 locationHelper = null;

	public AMapLocationListener locationCallback2 = new AMapLocationListener() {
		// 定位回调监听器
		@Override
		public void onLocationChanged(AMapLocation loc) {
			if (loc != null) {
				if (loc.c() == 0) {
					Log.e("定位回调所在线程：", "" + Thread.currentThread());
					locationValid = true;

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
	private final BroadcastReceiver asyncResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("jsValue");

			Gson gson = new Gson();
			Map<String, Object> gsonMap = gson.fromJson(result, new TypeToken<Map<String, Object>>() {
			}.getType());

			if (((String) gsonMap.get("retCode")).equals("0")) {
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

}
