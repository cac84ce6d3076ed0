/*
 * Hosts a WebView page and gives it a JavaScript bridge that finds a Bluetooth ID card reader,
 * reads a card and opens further pages. Each bridge call stores the page's callback name and posts
 * a message code to uiHandler. The handler runs discovery (0), a read (4, then 1 for type "2"),
 * and the no-device reply (3). bluetoothReceiver sorts discovered devices into cimmcDevices and
 * noCimmcDevices for a selection dialog, or in auto-read mode picks the first bonded recognised
 * reader. The fields deviceType, deviceAddress, jsCallback and progressDialog carry state between
 * these steps, and every result goes back to the page as a JSON string.
 */
package cn.oblarex.portol.ui.fragment;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.selnorio.idcr.PersonInfo;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.ui.activity.CustomWebView;
import cn.oblarex.portol.util.ClsUtils;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.util.SerializableMap;
import cn.oblarex.portol.widget.MessageDialog;

import com.huawei.idcard.BluetoothIdCardReader;
import com.huawei.idcard.BluetoothIdCardRequest;
import com.huawei.idcard.CardData;
import com.huawei.idcard.IdCardCallback;
import com.nl.base.app.BaseFragment;
import com.nl.base.utils.sec.AESUtils;
import com.lanvovel.idcard.OTGReadCardAPI;
import com.sdses.btlibforcmcctest.BtCardReader;
import com.sdses.btlibforcmcctest.ReadResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, mActivity and showToast come from BaseFragment; onCreateView sets mContext and
 * inflater, which later steps need, so they must not run before it.
 */
public class MainHtml5Fragment extends BaseFragment {

	private WebView webView;
	private ProgressBar progressBar;
	private View rootView;
	private Button testButton;
	/**
	 * When true, the receiver picks a reader itself and no dialog is shown; each bridge entry
	 * point sets it before a search.
	 */
	private boolean autoReadMode = false;
	/**
	 * Name of the page's JavaScript function, spliced into "javascript:name('json')"; every reply
	 * goes to the callback of the most recent bridge call.
	 */
	private String jsCallback;
	/**
	 * Stays null until initBluetooth runs; the handler, receiver and search code dereference it,
	 * so start2 must come first.
	 */
	private BluetoothAdapter bl = null;
	/**
	 * Dialog rows for recognised reader types, each "label name\naddress"; a click reads the
	 * address from the second line.
	 */
	private ArrayList<String> cimmcDevices = new ArrayList<String>();
	/**
	 * Rows for unrecognised devices; they become visible only when the load-more button merges
	 * them into cimmcDevices.
	 */
	private ArrayList<String> noCimmcDevices = new ArrayList<String>();
	private MessageDialog dl = null;
	private LayoutInflater inflater = null;
	private ListView deviceList;
	private Button loadMoreButton;
	/**
	 * deviceType is a code from getDeviceType ("0" to "4"); deviceAddress is the MAC address every
	 * read path uses.
	 */
	private String deviceAddress, deviceType;
	private BluetoothIdCardReader huaweiReader;
	/**
	 * Kept as a field so readByDeviceType can read the name, number and address after the worker
	 * thread finishes.
	 */
	private OTGReadCardAPI obj = null;// 厂家设备--亿数
	/**
	 * Reset to -1 before each type "2" read, so a read that throws before returning a value falls
	 * into the generic error branch.
	 */
	private int value3 = -1; // 厂家设备--亿数读卡返回值设置
	private ProgressDialog progressDialog;
	private DetailItemAdapter bluetoothadapter;
	private Callback callback;
	/**
	 * start2 runs on every search request, so this flag stops the receiver being registered more
	 * than once.
	 */
	private boolean receiversRegistered = false;

	// 创建一个Handler
	public final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 start search, 1 report the type "2" result, 2 connection failure, 3 no
			// reader found before the timeout, 4 start a read. Work runs on the looper of the
			// thread that created the fragment.
			switch (msg.what) {
			case 0:// 开始搜索
				beginSearch();
				break;
			case 1:
				readByDeviceType(deviceAddress);
				break;
			case 2:// 连接失败
				progressDialog.dismiss();
				Toast.makeText(mContext, "蓝牙设备连接失败！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				progressDialog.dismiss();
				// Stops discovery before replying, so the auto-read branch gets no later
				// ACTION_FOUND events.
				if (bl.isDiscovering()) {
					bl.cancelDiscovery();
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("retCode", "0");
					jsonObject.put("retMsg", "未发现已配对读卡设备");
					jsonObject.put("status", "0");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// The JSON is wrapped in single quotes so the page gets one string argument;
				// callback "cb" gives javascript:cb('{"retCode":"0",...}').
				String jsStr = "javascript:" + jsCallback + "('" + jsonObject.toString() + "')";
				webView.loadUrl(jsStr);
				break;
			case 4:// 开始读卡
				readCard(deviceType, deviceAddress);
				break;
			}
		}
	};

	/**
	 * 根据蓝牙设备名称筛选出设备类型
	 */
	private String getDeviceType(String deviceName) {
		// Tests run in order, so a name containing both "Dual" and "SS" gives "2"; "SS-01" gives
		// "4". A null name, or one matching none of the tests, gives "0", which callers treat as
		// unrecognised.
		if (deviceName != null && deviceName.contains("Dual")) {// 厂家设备--亿数
			return "2";
		} else if (deviceName != null && deviceName.contains("SS")) {// 厂家设备--神思
			return "4";
		} else if (deviceName != null && deviceName.contains("HD")) {// 厂家设备--华大
			return "3";
		} else if (deviceName != null && deviceName.contains("linvor")) {// 厂家设备--惠泉
			return "1";
		} else {// 非厂家设备
			return "0";
		}
	}

	/**
	 * 根据设备类型调用相应读卡设备
	 */
	private void readCard(String deviceType, final String theDeviceAddress) {
		// Type "2" reads on a new thread and then posts message 1, so the reply is built on the
		// handler thread. Type "4" runs readByDeviceType on a worker thread because that reader
		// blocks. Other types call it directly, since their readers report through callbacks.
		if ("2".equals(deviceType)) {
			// 厂家设备--亿数 耗时操作放到工作线程
			new Thread() {
				public void run() {
					value3 = -1;
					obj = null;
					try {
						ArrayList<String> arrayList = new ArrayList<String>();
						// The two values from CustomWebView.readIpSetting (indexes 1 and 2) go to
						// the reader constructor as a list.
						arrayList.add(CustomWebView.readIpSetting(mContext, 1));
						arrayList.add(CustomWebView.readIpSetting(mContext, 2));
						obj = new OTGReadCardAPI(mContext, arrayList);
						obj.setmac(theDeviceAddress);
						value3 = obj.BtReadCard(bl, "123456");
						obj.release();
					} catch (Exception e) {
						if (obj != null) {
							obj.release();
						}
					}
					// Sent whether or not the read threw, so the page always gets a reply built
					// from value3.
					uiHandler.sendEmptyMessage(1);
				}
			}.start();
		} else if ("4".equals(deviceType)) {
			// 厂家设备--神思 耗时操作放到工作线程
			new Thread() {
				public void run() {
					readByDeviceType(theDeviceAddress);
				}
			}.start();
		} else {
			readByDeviceType(theDeviceAddress);
		}
	}

	/**
	 * 配对蓝牙设备
	 */
	private static boolean pairDevice(final String deviceAddress, final String commiccode) {
		// Returns false only if a ClsUtils reflective call throws; it does not wait for the bond
		// state to change.
		boolean pairDione = true;
		BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice btDevice = btAdapt.getRemoteDevice(deviceAddress);
		// Unbonded devices get the PIN and then a bond request; already bonded devices get
		// createBond before and after setPin.
		if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
			Log.e("mylog", "NOT BOND_BONDED");
			try {
				// 使用Java反射机制进行设备配对
				ClsUtils.setPin(btDevice.getClass(), btDevice, commiccode); // 手机和蓝牙采集器配对
				ClsUtils.createBond(btDevice.getClass(), btDevice);
			} catch (Exception e) {
				pairDione = false;
				Log.e("mylog", "setPiN failed!");
				e.printStackTrace();
			}
		} else {
			Log.e("mylog", "HAS BOND_BONDED");
			try {
				ClsUtils.createBond(btDevice.getClass(), btDevice);
				ClsUtils.setPin(btDevice.getClass(), btDevice, commiccode);// 手机和蓝牙采集器配对
				ClsUtils.createBond(btDevice.getClass(), btDevice);
			} catch (Exception e) {
				pairDione = false;
				Log.e("mylog", "setPiN failed!");
				e.printStackTrace();
			}
		}
		return pairDione;
	}

	/**
	 * 构建用户信息参数（"oper_name","org_name","staff_id"）
	 */
	private String buildUserInfoParam() {
		String userInfoParam = "";
		// isEmpty covers both null and ""; replaceAll renames each key wherever the text occurs in
		// the string, values included.
		if (!TextUtils.isEmpty(AppState.userInfo)) {
			userInfoParam = AppState.userInfo;
			userInfoParam = userInfoParam.replaceAll("operatorName", "oper_name");
			userInfoParam = userInfoParam.replaceAll("orgName", "org_name");
			userInfoParam = userInfoParam.replaceAll("stafferid", "staff_id");
		}
		return userInfoParam;
	}

	/**
	 * 配置网页设置
	 */
	private void configureWebView() {
		// setSupportMultipleWindows is called twice, and the later false wins; LOAD_NO_CACHE makes
		// every load go to the network.
		WebSettings settings = webView.getSettings();
		settings.setSavePassword(false);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * 初始化蓝牙设备
	 */
	private void initBluetooth() {
		// enable() only asks for the radio to turn on and returns at once.
		bl = BluetoothAdapter.getDefaultAdapter();
		if (bl == null) {
			Toast.makeText(mContext, "没有蓝牙设备", Toast.LENGTH_LONG).show();
		} else {
			if (!bl.isEnabled()) {
				bl.enable();
			}
			// The adapter wraps cimmcDevices itself, so editing that list and then calling
			// notifyDataSetChanged refreshes the dialog.
			bluetoothadapter = new DetailItemAdapter(mContext, cimmcDevices);
		}
	}

	/**
	 * 注册蓝牙设备搜索监听
	 */
	private void registerReceivers() {
		if (receiversRegistered) {
			return;
		}
		// Both actions go to the same receiver, which branches on the intent action.
		IntentFilter inntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		mContext.registerReceiver(bluetoothReceiver, inntentFilter);
		IntentFilter finentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mContext.registerReceiver(bluetoothReceiver, finentFilter);
		receiversRegistered = true;
	}

	@Override
	public void onDestroy() {
		// Unregisters only if registered, because unregistering a receiver that was never
		// registered throws.
		if (receiversRegistered) {
			mContext.unregisterReceiver(bluetoothReceiver);
			receiversRegistered = false;
		}
		super.onDestroy();
	}

	/**
	 * 蓝牙设备搜索监听器
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String actionIntent = intent.getAction();
			// Events that arrive after the fragment is detached are ignored.
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(true);
			} else {
				return;
			}
			if (BluetoothDevice.ACTION_FOUND.equals(actionIntent)) {
				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (autoReadMode) {
					if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
						deviceType = getDeviceType(btDevice.getName());
						// The first bonded device with a recognised type wins. Dismissing
						// progressDialog here means the five-second check sees no dialog showing
						// and does not send message 3.
						if (!"0".equals(deviceType)) {
							deviceAddress = btDevice.getAddress();
							if (bl.isDiscovering()) {
								bl.cancelDiscovery();
							}
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("retCode", "0");
								jsonObject.put("retMsg", "设备配对成功");
								jsonObject.put("status", "1");
								jsonObject.put("deviceType", deviceType);
								if ("1".equals(deviceType)) {
									jsonObject.put("deviceName", "惠泉");
								} else if ("2".equals(deviceType)) {
									jsonObject.put("deviceName", "亿数");
								} else if ("3".equals(deviceType)) {
									jsonObject.put("deviceName", "华大");
								} else if ("4".equals(deviceType)) {
									jsonObject.put("deviceName", "神思");
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							String jsStr = "javascript:" + jsCallback + "('" + jsonObject.toString() + "')";
							webView.loadUrl(jsStr);
							progressDialog.dismiss();
						}
					}
				} else {
					// Unbonded rows are appended and bonded rows go to the front. The contains
					// check drops repeated ACTION_FOUND events for the same name and address.
					if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) {// 若未绑定
						String blueToothContext = ("未配对： " + btDevice.getName()) + "\n" + btDevice.getAddress();
						if (!getDeviceType(btDevice.getName()).equals("0")) {// 厂家设备
							if (!cimmcDevices.contains(blueToothContext)) {
								cimmcDevices.add(blueToothContext);
							}
						} else {// 非厂家设备
							// Any unrecognised device reveals the load-more button so the user can
							// list it.
							loadMoreButton.setVisibility(View.VISIBLE);
							if (!noCimmcDevices.contains(blueToothContext)) {
								noCimmcDevices.add(blueToothContext);
							}
						}
						bluetoothadapter.notifyDataSetChanged();
					} else {// 已配对
						String blueToothContext = "已配对:" + btDevice.getName() + "\n" + btDevice.getAddress();
						if (!getDeviceType(btDevice.getName()).equals("0")) {// 厂家设备
							if (!cimmcDevices.contains(blueToothContext)) {
								cimmcDevices.add(0, blueToothContext);
							}
						} else {// 非厂家设备
							loadMoreButton.setVisibility(View.VISIBLE);
							if (!noCimmcDevices.contains(blueToothContext)) {
								noCimmcDevices.add(blueToothContext);
							}
						}
						bluetoothadapter.notifyDataSetChanged();
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(actionIntent)) {
				// The "no new device" toast shows only in manual mode and only when no recognised
				// row exists.
				getActivity().setProgressBarIndeterminateVisibility(false);
				if (!autoReadMode && cimmcDevices.size() == 0) {
					Toast.makeText(getActivity(), "没有发现新设备", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 加载已配对设备
	 */
	private void loadBondedDevices() {
		// Clears both lists, puts every bonded device at the front of cimmcDevices without
		// checking its type, then starts discovery. Discovery results arrive through
		// bluetoothReceiver.
		getActivity().setProgressBarIndeterminateVisibility(true);
		if (bl.isDiscovering()) {
			bl.cancelDiscovery();
		}
		cimmcDevices.clear();
		noCimmcDevices.clear();
		Set<BluetoothDevice> pairedDevices = bl.getBondedDevices();
		for (BluetoothDevice blutoothdevice : pairedDevices) {// 添加已配对设备
			Log.e("已经配对过的设备", "已配对:" + blutoothdevice.getName() + "/" + blutoothdevice.getAddress());
			String blueToothContext = "已配对:" + blutoothdevice.getName() + "\n" + blutoothdevice.getAddress();
			if (!cimmcDevices.contains(blueToothContext)) {
				cimmcDevices.add(0, blueToothContext);
			}
		}
		bluetoothadapter.notifyDataSetChanged();
		bl.startDiscovery();
	}

	// 初始化蓝牙并注册搜索监听
	public void start2() {
		initBluetooth();
		registerReceivers();
	}

	/**
	 * 根据设备类型调用相应的读卡设备(设备类型、设备地址)
	 */
	public void readByDeviceType(final String deviceAddress) {
		// The branch is chosen from the deviceType field, while the parameter shadows the
		// deviceAddress field. For types "1" and "3", a status above 3 is sent to the page as a
		// retry reply, status 1 or 2 is shown as a toast, and any status dismisses the progress
		// dialog.
		if ("1".equals(deviceType)) {// 惠泉设备
			huaweiReader = new BluetoothIdCardReader(getActivity(), new BluetoothIdCardReader.ReadCallback() {
				@Override
				public void onStatusChanged(int status, String message) {
					if (status > 3) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("retCode", "1");
							jsonObject.put("retMsg", message + ",请重新放置身份证");
							jsonObject.put("status", "1");
							jsonObject.put("deviceType", "1");
							jsonObject.put("deviceName", "惠泉");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						final String jsStr = "javascript:" + jsCallback + "('" + jsonObject.toString() + "')";
						// Reader callbacks may arrive off the WebView's thread, so loadUrl is
						// posted to the view.
						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl(jsStr);
							}
						});
					} else if (status == 1 || status == 2) {
						showToast(message);
					}
					progressDialog.dismiss();
				}

				@Override
				public void onCardRead(PersonInfo info) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("retCode", "0");
						jsonObject.put("retMsg", "读取成功");
						jsonObject.put("status", "2");
						jsonObject.put("deviceType", "1");
						jsonObject.put("deviceName", "惠泉");
						jsonObject.put("readName", info.name);
						jsonObject.put("readIdNo", info.idNum);
						jsonObject.put("readAddress", info.address);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					final String jsStr = "javascript:" + jsCallback + "('" + jsonObject.toString() + "')";
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(jsStr);
						}
					});
					progressDialog.dismiss();
				}
			});
			// Returns at once; the outcome comes back through onStatusChanged or onCardRead.
			huaweiReader.connectDevice(deviceAddress);
		} else if ("2".equals(deviceType)) {// 亿数设备
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("deviceType", "2");
				jsonObject.put("deviceName", "亿数");
				// Code 90 is success, and the fields are read from obj. Codes 2, 41, 42 and 43 get
				// specific retry messages. -1 or any other code gets the generic connection-error
				// reply.
				if (90 == value3) {
					jsonObject.put("retCode", "0");
					jsonObject.put("retMsg", "读取成功");
					jsonObject.put("status", "2");
					jsonObject.put("readName", obj.Name());
					jsonObject.put("readIdNo", obj.CardNo());
					jsonObject.put("readAddress", obj.Address());
				} else if (2 == value3) {
					jsonObject.put("retCode", "1");
					jsonObject.put("retMsg", "接收数据超时,请重新放置身份证");
					jsonObject.put("status", "1");
				} else if (41 == value3) {
					jsonObject.put("retCode", "1");
					jsonObject.put("retMsg", "读卡失败,请重新放置身份证");
					jsonObject.put("status", "1");
				} else if (42 == value3) {
					jsonObject.put("retCode", "1");
					jsonObject.put("retMsg", "没有找到服务器,请重新放置身份证");
					jsonObject.put("status", "1");
				} else if (43 == value3) {
					jsonObject.put("retCode", "1");
					jsonObject.put("retMsg", "服务器忙,请重新放置身份证");
					jsonObject.put("status", "1");
				} else {
					jsonObject.put("retCode", "1");
					jsonObject.put("retMsg", "设备连接错误,请重新放置身份证");
					jsonObject.put("status", "1");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			final String jsStr = "javascript:" + jsCallback + "('" + jsonObject.toString() + "')";
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(jsStr);
				}
			});
			progressDialog.dismiss();
		} else if ("3".equals(deviceType)) {// 华大设备
			String mPagakeNamePath = mContext.getPackageName();
			BluetoothIdCardRequest request = new BluetoothIdCardRequest(mPagakeNamePath, new IdCardCallback() {
				@Override
				public void onStatusChanged(int status, String message) {
					if (status > 3) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("retCode", "1");
							jsonObject.put("retMsg", message + ",请重新放置身份证");
							jsonObject.put("status", "1");
							jsonObject.put("deviceType", "3");
							jsonObject.put("deviceName", "华大");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						final String jsStr = "javascript:" + jsCallback + "('" + jsonObject.toString() + "')";
						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl(jsStr);
							}
						});
					} else if (status == 1 || status == 2) {
						showToast(message);
					}
					progressDialog.dismiss();
				}

				@Override
				public void onCardRead(CardData cardData) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("retCode", "0");
						jsonObject.put("retMsg", "读取成功");
						jsonObject.put("status", "2");
						jsonObject.put("deviceType", "3");
						jsonObject.put("deviceName", "华大");
						jsonObject.put("readName", cardData.name);
						jsonObject.put("readIdNo", cardData.idNumber);
						jsonObject.put("readAddress", cardData.address);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					final String jsStr = "javascript:" + jsCallback + "('" + jsonObject.toString() + "')";
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(jsStr);
						}
					});
					progressDialog.dismiss();
				}
			});
			request.request(deviceAddress);
		} else if ("4".equals(deviceType)) {// 神思设备
			// readCard blocks until it finishes. If it throws, result3 stays null and the page
			// gets the retry reply; only resultCode "90" counts as a successful read.
			BtCardReader btCardReader = new BtCardReader();
			ReadResult result3 = null;
			try {
				result3 = btCardReader.readCard(deviceAddress, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				JSONObject jsonObject = new JSONObject();
				if (result3 != null) {
					if (result3.resultCode.equals("90")) {
						jsonObject.put("retCode", "0");
						jsonObject.put("retMsg", "读取成功");
						jsonObject.put("status", "2");
						jsonObject.put("deviceType", "4");
						jsonObject.put("deviceName", "神思");
						jsonObject.put("readName", result3.name);
						jsonObject.put("readIdNo", result3.idNumber);
						jsonObject.put("readAddress", result3.address);
					} else {
						jsonObject.put("retCode", "1");
						jsonObject.put("retMsg", "请重新放置身份证");
						jsonObject.put("status", "1");
						jsonObject.put("deviceType", "4");
						jsonObject.put("deviceName", "神思");
					}
				} else {
					jsonObject.put("retCode", "1");
					jsonObject.put("retMsg", "请重新放置身份证");
					jsonObject.put("status", "1");
					jsonObject.put("deviceType", "4");
					jsonObject.put("deviceName", "神思");
				}
				final String jsStr = "javascript:" + jsCallback + "('" + jsonObject.toString() + "')";
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(jsStr);
					}
				});
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Reached for type "0" or when no search has set deviceType yet.
			showToast("未知的设备类型,读卡失败！");
			progressDialog.dismiss();
		}
	}

	/**
	 * 开始搜索设备
	 */
	public void beginSearch() {
		// Refreshes the list and starts discovery. In manual mode it then shows the dialog; in
		// auto mode it shows the progress dialog that the five-second check looks for.
		if (bl != null && bl.isEnabled()) {
			loadBondedDevices();
			if (!autoReadMode) {
				showDeviceDialog();
			} else {
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setMessage("蓝牙设备匹配中...");
				progressDialog.show();
				progressDialog.setCancelable(false);
			}
		} else {
			showToast("蓝牙未打开！");
		}
	}

	/**
	 * 显示搜索到的设备
	 */
	public void showDeviceDialog() {
		dl = MessageDialog.create(mContext, "已搜索蓝牙设备,点击连接", "", "取消连接", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dl.cancel();
			}
		}, null, null);
		dl.setContentLayout(R.layout.dialog_bluetooth_detail);
		dl.setCancelable(true);
		dl.setCanceledOnTouchOutside(true);
		dl.show();
		deviceList = (ListView) dl.findViewById(R.id.bluetoothlist);
		// The footer follows the items, so the position of an item row indexes cimmcDevices
		// directly.
		final View footerView = inflater.inflate(R.layout.moredata, null);
		loadMoreButton = (Button) footerView.findViewById(R.id.bt_load);
		deviceList.addFooterView(footerView);
		deviceList.setAdapter(bluetoothadapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String deviceAddress1 = cimmcDevices.get(position);
				// "已配对:Name\nAA:BB" gives "AA:BB" as the address.
				deviceAddress1 = deviceAddress1.split("\\n")[1].trim();
				deviceAddress = deviceAddress1;
				if (deviceAddress == null) {
					Toast.makeText(mContext, "请先连接外部蓝牙设备", Toast.LENGTH_SHORT).show();
					return;
				} else {
					dl.cancel();
					dl.dismiss();
					if (bl.isDiscovering()) {
						bl.cancelDiscovery();
					}
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setMessage("身份信息读取中...");
					progressDialog.show();
					progressDialog.setCancelable(false);
					// The label prefix stays in the first line, but getDeviceType matches
					// substrings, so the prefix does not change the type.
					deviceType = getDeviceType(cimmcDevices.get(position).split("\\n")[0].trim());
					if ("0".equals(deviceType)) {
						progressDialog.dismiss();
						showToast("未识别的厂家设备！");
					} else {
						boolean isPair;
						// The pairing PIN depends on the device type: type "2" uses its own code
						// and all others use the default.
						String code = "0000";
						if ("2".equals(deviceType)) {
							code = "1234";
						}
						boolean pairResult = pairDevice(deviceAddress1, code);// 配对设备
						// A row labelled as bonded counts as paired whatever pairDevice returned;
						// otherwise pairDevice's result decides.
						if (cimmcDevices.get(position).split("\\n")[0].trim().contains("已配对")) {// 已配对设备视为配对成功
							isPair = true;
						} else {
							isPair = pairResult;
						}
						if (isPair) {
							uiHandler.sendEmptyMessage(4);
						} else {
							progressDialog.dismiss();
							showToast("蓝牙配对失败！");
						}
					}
				}
			}
		});
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moves unrecognised devices into the visible list and removes the footer, so this
				// can happen once per dialog; clicking one of these rows still gives type "0" and
				// a toast.
				cimmcDevices.addAll(noCimmcDevices);
				bluetoothadapter.notifyDataSetChanged();
				deviceList.removeFooterView(footerView);
			}
		});
	}

	/**
	 * Its methods are called from the page, and the ones that start work post handler messages
	 * instead of doing the work themselves.
	 */
	final class JsBridge {
		private Context context;

		public JsBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void readIdCard(String callback) {
			// Starts no search: it reads with whatever deviceType and deviceAddress an earlier
			// search left. With none set, the read ends in the unknown-type toast.
			autoReadMode = false;
			jsCallback = callback;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("身份信息读取中...");
			progressDialog.show();
			uiHandler.sendEmptyMessage(4);// 开始读卡
		}

		@JavascriptInterface
		public void getIdNum(String jsonStr, String callback) {
			// jsonStr is not used; this starts a manual search that ends in the selection dialog.
			start2();
			autoReadMode = false;
			jsCallback = callback;
			uiHandler.sendEmptyMessage(0);
		}

		@JavascriptInterface
		public void autoReadDevise(String callback) {
			// If progressDialog is still showing after 5000 ms, no reader was picked, so message 3
			// tells the page with status "0".
			start2();
			autoReadMode = true;
			jsCallback = callback;
			uiHandler.sendEmptyMessage(0);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {// 超过5秒仍未发现设备
						uiHandler.sendEmptyMessage(3);
					}
				}
			}, 5000);
		}

		@JavascriptInterface
		public void callback() {
			// callback is set in onCreateView, and only when the parent fragment implements
			// Callback.
			if (null != callback) {
				callback.onCallback();
			}
		}

		@JavascriptInterface
		public void close() {
		}

		/**
		 * 打开网页
		 */
		@JavascriptInterface
		public void openWebKit(String jsonStr) {
			// Turns the JSON object into a string map (getString converts each value to a string)
			// and passes it with isFirst true. An empty string opens the page without params, and
			// malformed JSON is caught so nothing opens.
			try {
				if (!jsonStr.equals("")) {// json参数不为空
					JSONObject jsonobject = new JSONObject(jsonStr);
					Map<String, String> params = new HashMap<String, String>();
					Iterator<String> it = jsonobject.keys();
					while (it.hasNext()) {
						String key = it.next();
						params.put(key, jsonobject.getString(key));
					}
					Log.e("参数", params + "");
					Intent intent = new Intent(mContext, CustomWebView.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("params", new SerializableMap(params));
					bundle.putBoolean("isFirst", true);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {// 参数Map为空
					Intent intent = new Intent(mContext, CustomWebView.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFirst", true);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 carries a "jsStr" extra, which is run in the page after a "javascript:"
		// prefix.
		if (resultCode == 2) {
			Bundle bundle = data.getExtras();
			final String jsStr = bundle.getString("jsStr");
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:" + jsStr);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		mContext = mActivity;
		rootView = inflater.inflate(R.layout.main_html_frag, null);
		this.inflater = inflater;
		// Without a parent that implements Callback, callback stays null and the bridge's
		// callback() does nothing.
		if (getParentFragment() instanceof Callback) callback = (Callback) getParentFragment();
		return rootView;
	}

	public interface Callback {
		void onCallback();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		testButton = (Button) rootView.findViewById(R.id.testbutton);
		testButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JsBridge jsBridge = new JsBridge(mContext);
				jsBridge.openWebKit("");
			}
		});

		progressBar = (ProgressBar) rootView.findViewById(R.id.htmlPb);
		webView = (WebView) rootView.findViewById(R.id.webview);

		configureWebView();
		// Exposed to the page as "upload", so the page calls for example upload.readIdCard('cb').
		webView.addJavascriptInterface(new JsBridge(mContext), "upload");
		webView.setWebChromeClient(new CustomChromeClient(webView));
		webView.setWebViewClient(new WebViewClient() {
			// Content height stays 0 while nothing is rendered, so the bar is not hidden over a
			// blank page.
			private void hideProgressIfLoaded() {
				if (webView.getContentHeight() != 0) progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgressIfLoaded();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links whose host matches CHECK_SERVER's host, ignoring case, load in this
				// WebView. All other links, including those without a host, go to an external
				// ACTION_VIEW, and a failure to start it is caught. Returning true means the
				// WebView never loads the URL by itself.
				String host = Uri.parse(url).getHost();
				if (host != null && host.equalsIgnoreCase(Uri.parse(RequestUrl.CHECK_SERVER).getHost())) {
					webView.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});

		// 设置 AES 的 Key 为 IPortal HTML5
		AESUtils.setSecretKey(getResources().getString(R.string.iportal_html5_aes_key));
		// encrypt uses the key set just before it, and the original key is restored afterwards for
		// later AESUtils callers, so encryption must stay between the two setSecretKey calls.
		String userInfoParam = buildUserInfoParam();
		if (userInfoParam != null) {
			userInfoParam = AESUtils.encrypt(userInfoParam);
			// The user_info value is the encrypted form of the renamed user-info string.
			String url = RequestUrl.CHECK_SERVER + "/iportal/app/index.do?user_info=" + userInfoParam; // the address as set, like CustomWebView
			webView.loadUrl(url);
		}
		// 重新设置 AES 的 Key 为 原始的 AES Key
		AESUtils.setSecretKey(getResources().getString(R.string.iportal_aes_key));
	}

	/**
	 * Shares the fragment's progressBar and keeps its own reference to the page WebView.
	 */
	private class CustomChromeClient extends WebChromeClient {
		private WebView webView;

		public CustomChromeClient(WebView webView) {
			this.webView = webView;
		}

		@Override
		public void onCloseWindow(WebView window) {
			// A page closing a window goes back one step in history.
			window.goBack();
		}

		// 新窗口请求在当前 WebView 中打开
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// Returns the same WebView through the transport, so a page that opens a new window
			// loads in place.
			webView.setWebChromeClient(this);
			((WebView.WebViewTransport) resultMsg.obj).setWebView(webView);
			resultMsg.sendToTarget();
			return true;
		}

		// 开启定位功能
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Grants geolocation to every origin that asks, without saving the grant.
			callback.invoke(origin, true, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			progressBar.setProgress(newProgress);
			// Hidden at 100 percent and shown for any lower value, so each new page load shows the
			// bar again.
			if (newProgress >= 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

}
