/*
 * Sets up process-wide services when the app starts and holds state that the rest of the app
 * shares. onCreate stores the application context and the singleton, resolves the server address
 * from stored encrypted preferences, and starts crash reporting, logging, image loading and the
 * location client. It also registers a screen on/off receiver and an activity counter that detects
 * a return to the foreground. When that start is a WelcomeActivity, checkVersion queries the
 * resolved server and either shows an update dialog or lets the welcome screen continue.
 * requestLocationInfo asks for a location fix whose result is cached in a static field and
 * announced by broadcast.
 */
package cn.oblarex.portol;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.oblarex.portol.download.PreferenceStore;
import cn.oblarex.portol.model.ArticleInfo;
import cn.oblarex.portol.ui.activity.init.WelcomeActivity;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.FileUtils;
import cn.oblarex.portol.util.LogcatHelper;
import cn.oblarex.portol.util.OKHttp3Tool;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.util.SyncSerUtil;
import cn.oblarex.portol.util.UpdateManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nl.base.utils.sec.AESUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.yanzhenjie.permission.c_2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IportolApplicationLike extends DefaultApplicationLike {

	public static String TAG = "Tinker.IportolApplicationLike";
	/**
	 * Action of the broadcast sent after each location callback; receivers read its boolean extra
	 * "sucessed".
	 */
	public static String POSITIONCHANGEBRODCAST = "com.iportol.position.change";
	private static IportolApplicationLike mInstance = null;
	/**
	 * Set in onCreate; before that, getAppContext returns null.
	 */
	private static Context mAppContext;
	/*
	 * 返回app的上下文，这个context的生命周期是Application的生命周期，而不是Activity等的生命周期
	 */
	public static Context getAppContext() {
		return mAppContext != null ? mAppContext : null;
	}

	public static IportolApplicationLike getInstance() {
		return mInstance;
	}

	/**
	 * Elapsed-realtime moment the app went to the background, or 0 when none is pending;
	 * MainActivity.onStart compares it with the current time and then resets it.
	 */
	public static long backTime = 0;

	/**
	 * Held in a static field so the receiver registered in onCreate stays referenced for the life
	 * of the process.
	 */
	private static ShutReceiver shutReceiver;
	public LocationClient mLocationClient = null;// 百度地图
	public LocationCallback myListener = new LocationCallback();
	/**
	 * Number of started but not yet stopped activities, raised in onActivityStarted and lowered in
	 * onActivityStopped; 0 means no activity is visible.
	 */
	public int count = 0;// 记录运行状态的栈

	/**
	 * Static, so the last fix is readable through any instance until the next non-null callback
	 * replaces it.
	 */
	private static BDLocation curLocation;

	// 获取百度地图获取的经纬度
	public BDLocation getCurLocation() {
		if (curLocation == null)
			return null;
		return curLocation;
	}

	// 百度地图回调
	public class LocationCallback implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix still produces a broadcast, with false, so listeners get an answer for
			// every callback.
			if (location == null) {
				sendBroadCast(false);
				return;
			}
			curLocation = location;
			Log.i("############jingdu", curLocation.getLongitude() + "");
			Log.i("############weigdu", curLocation.getLatitude() + "");
			Log.i("############address", curLocation.getAddrStr() + "");
			sendBroadCast(true);

		}
	}

	// 发送回调广播
	public void sendBroadCast(boolean issucess) {
		// Stopping here makes each request end after one callback, even though the options set a
		// 10000 ms scan span.
		stopLocationClient();
		Intent intent = new Intent(POSITIONCHANGEBRODCAST);

		intent.putExtra("sucessed", issucess);
		// Sent through the Application, so it does not depend on which activity asked for the
		// location.
		getApplication().sendBroadcast(intent);

	}

	public IportolApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
			long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
		super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime,
				tinkerResultIntent);

	}

	/**
	 * Install tinker after load multidex
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onBaseContextAttached(Context base) {
		super.onBaseContextAttached(base);

		MultiDex.install(base);
		Beta.installTinker(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Must come first: every later step in this method, and the static getAppContext, read
		// this context.
		mAppContext = getApplication().getApplicationContext();
		// Constants.USERINFO is then given the same directory plus "/UserInfo.txt", so other code
		// works on the file created here.
		FileUtils.createFile(mAppContext.getExternalFilesDir("XSMH").getAbsolutePath(), "UserInfo.txt");// 存放登录用户信息的文件
		Constants.USERINFO = mAppContext.getExternalFilesDir("XSMH").getAbsolutePath() + "/UserInfo.txt";
		// Assigned only after the context and file path are ready, so getInstance callers see
		// those fields set.
		mInstance = this;

		// 6.0以上权限动态申请
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Runs only on API 23 and above; the log tags label the two logged values as the
			// phone-state and storage checks.
			Log.e("是否开启电话读取权限", "" + com.yanzhenjie.permission.a_2.a(mAppContext, c_2.f));
			Log.e("是否开启SD卡读取权限", "" + com.yanzhenjie.permission.a_2.a(mAppContext, c_2.i));

			com.yanzhenjie.permission.a_2.a(mAppContext).a(c_2.f).a();
			com.yanzhenjie.permission.a_2.a(mAppContext).a(c_2.i).a();

		}

		// 通过设备IMEI号标记bugly中的开发设备
		String IMEI_number = null;
		try {
			// getDeviceId throws SecurityException without the phone permission; the catch leaves
			// IMEI_number null, which is then logged as "null".
			IMEI_number = ((TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			Log.e("设备IMEI号", "未获得电话读取权限");
		}
		Log.e("设备IMEI号", "" + IMEI_number);

		// 小米5，暂时将这个手机作为开发设备
		if ("860000000000001".equals(IMEI_number)) {
			Bugly.setIsDevelopmentDevice(mAppContext, true);
			Log.e("Bugly开发设备", "小米5开发设备");
		}

		// 启动日志收集
		LogcatHelper.getInstance(mAppContext).start();
		// 初始化Bugly
		Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", false);

		// 解析动态获取的ip地址和端口地址
		initServiceAddress();

		SystemClock.elapsedRealtime();

		// 申请百度定位
		mLocationClient = new LocationClient(mAppContext);
		// This one listener receives every fix; the client itself is started only later, by
		// requestLocationInfo.
		mLocationClient.registerLocationListener(myListener);

		Fresco.initialize(mAppContext);// facebook在这里初始化

		// 屏幕开关广播事件

		IntentFilter filter = new IntentFilter();
		// The receiver is registered on the Application context for both screen-off and screen-on.
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		shutReceiver = new ShutReceiver();
		getApplication().registerReceiver(shutReceiver, filter);

		// 屏幕适配
		initDisplayOpinion();

		registerActivityLifecycleCallback(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStopped(Activity arg0) {
				count--;
				// Reaching 0 means the last visible activity has stopped, so the app is now in the
				// background.
				if (count == 0) {
					Log.e("onActivityStopped", "进入后台");
				}
			}

			@Override
			public void onActivityStarted(Activity arg0) {
				// count is tested before it is raised, so 0 here means this start takes the app
				// from no visible activity to one, as on a cold launch or a return from the
				// background.
				if (count == 0) {
					// 切换到前台
					Log.e("@@##onActivityStarted", "进入前台");
					if (arg0 instanceof WelcomeActivity) {
						Log.e("@@##", "检查版本");
						// checkVersion later advances the WelcomeActivity itself, through
						// navigateNext, when no update is needed or the dialog ends without
						// forcing an exit.
						checkVersion(arg0);
					}
				} else {
					// 已切换到旧版门户时直接进入下一步
					if (arg0 instanceof WelcomeActivity) {
						// A welcome screen started while other activities are visible is advanced
						// at once only if the old-portal flag in the CHANGE_APPVERSION preferences
						// is true; if the flag is false or absent, the screen is left as it is.
						SharedPreferences shareSetting = mAppContext
								.getSharedPreferences(SyncSerUtil.CHANGE_APPVERSION, Context.MODE_PRIVATE);
						if (shareSetting.getBoolean(SyncSerUtil.isChangeToOldPortal, false)) {
							((WelcomeActivity) arg0).navigateNext();
						}
					}
				}
				count++;
			}

			@Override
			public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
			}

			@Override
			public void onActivityResumed(Activity arg0) {
			}

			@Override
			public void onActivityPaused(Activity arg0) {
			}

			@Override
			public void onActivityDestroyed(Activity arg0) {
			}

			@Override
			public void onActivityCreated(Activity arg0, Bundle arg1) {
			}
		});

	}

	// 为二维码扫描库设置屏幕参数
	private void initDisplayOpinion() {
		// Copies density, densityDpi and the pixel width and height into static fields of the QR
		// scanning library, then stores two results of a_2.a computed from that width and height.
		DisplayMetrics displayMetrics = mAppContext.getResources().getDisplayMetrics();
		com.uuzuche.lib_zxing.a_2.c = displayMetrics.density;
		com.uuzuche.lib_zxing.a_2.d = displayMetrics.densityDpi;
		com.uuzuche.lib_zxing.a_2.a = displayMetrics.widthPixels;
		com.uuzuche.lib_zxing.a_2.b = displayMetrics.heightPixels;
		com.uuzuche.lib_zxing.a_2.e = com.uuzuche.lib_zxing.a_2.a(mAppContext, displayMetrics.widthPixels);
		com.uuzuche.lib_zxing.a_2.f = com.uuzuche.lib_zxing.a_2.a(mAppContext, displayMetrics.heightPixels);
	}

	private void initServiceAddress() {

		// 解密动态配置的服务端地址

		String ip = PreferenceStore.getRemoteAddr(mAppContext, "");
		String host = PreferenceStore.getRemoteHost(mAppContext, "");
		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(host)) {
			Log.e("--服务端配置信息--", "未动态配置服务器地址信息");
			return;
		}
		String serverApp = PreferenceStore.getRemoteAppName(mAppContext, "");
		try {
			// The AES key and second parameter come from string resources, with UTF-8 as the
			// charset; they must be set before decrypt, and checkVersion sets the same values
			// again.
			AESUtils.setAESParmas(mAppContext.getResources().getString(R.string.iportal_aes_key),
					mAppContext.getResources().getString(R.string.iportal_aes_xl), "utf-8");
			RequestUrl.ip = AESUtils.decrypt(ip);
			RequestUrl.host = AESUtils.decrypt(host);
			RequestUrl.CHECK_SERVER = RequestUrl.ip + ":" + RequestUrl.host;
			RequestUrl.server = AESUtils.decrypt(serverApp);

			Log.e("--服务端配置信息--", "服务端ip: " + RequestUrl.ip + "服务端口号: " + RequestUrl.host + "应用名称: " + RequestUrl.server);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("--服务端配置信息--", "配置异常");
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
		// Registers on the real Application, so the callbacks in onCreate see the activities of
		// the whole app.
		getApplication().registerActivityLifecycleCallbacks(callback);
	}

	/**
	 * 设置定位参数
	 */

	private void setLocationOption() {
		// Applies options to the client created in onCreate, so it needs onCreate to have run;
		// requestLocationInfo calls it before every start.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setProdName("com.baidu.location.service_v2.9"); // 设置产品线名称
		// A 10000 ms periodic interval; in practice sendBroadCast stops the client after the first
		// callback.
		option.setScanSpan(10000);
		mLocationClient.setLocOption(option);
	}

	/**
	 * Filled by handleVersionUpdate and read in checkVersion; it stays null until a non-empty
	 * array is parsed, and later calls overwrite it.
	 */
	private ArticleInfo versionBean = null;

	// 版本更新处理
	private void handleVersionUpdate(JSONArray jsonArray) {

		try {
			// Each pass builds a new ArticleInfo from the element at index 0, so after the loop
			// versionBean holds that element's values.
			for (int i = 0; i < jsonArray.length(); i++) {
				versionBean = new ArticleInfo();
				JSONObject json = jsonArray.getJSONObject(0);
				versionBean.setDownloadFileName(json.optString("downloadFileName"));// 下载文件
				// 名字
				versionBean.setDownloadFilePath(json.optString("downloadFilePath"));// 下载文件路径
				versionBean.setDownloadRootPath(json.optString("downloadRootPath"));// 下载根目录

				versionBean.setUpdateRule(json.optString("updateRule"));// '9',
				// //是否强制更新
				versionBean.setVersionCode(json.optInt("versionCode"));// 版本号
				versionBean.setVersionDate(json.optString("versionDate"));// 发布版本日期
				versionBean.setVersionDesc(json.optString("versionDesc"));// 版本描述
				versionBean.setVersionName(json.optString("versionName"));// 版本名字
				versionBean.setVersionSize(json.optString("versionSize"));// 版本大小
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Set from the update rule each time a newer version is found; "9" means the update is forced.
	 */
	boolean isForceUpdate = false;// 版本状态，是否是强制更新

	public void checkVersion(final Activity activity) {
		// The same key is given to AESUtils and to OKHttp3Tool, which receives it with the request
		// map.
		String aesKey = IportolApplicationLike.getAppContext().getResources().getString(R.string.iportal_aes_key);
		AESUtils.setAESParmas(aesKey, mAppContext.getResources().getString(R.string.iportal_aes_xl), "utf-8");
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends the version code from Constants; the check below compares against the installed
		// package's versionCode instead.
		map.put("versioncode", Integer.toString(Constants.APP_VERSION_CODE));//
		// Relies on initServiceAddress having filled CHECK_SERVER; with no stored configuration,
		// the existing RequestUrl.CHECK_SERVER value is used.
		final String url = RequestUrl.CHECK_SERVER + RequestUrl.versionUrl;
		new OKHttp3Tool(url, map, true, aesKey).setOkHttpCallBack(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("APP升级版本信息", "请求失败！");
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				// OkHttp calls onResponse off the UI thread, which is why the dialog below is
				// posted with runOnUiThread.
				String temp = response.body().string();
				Log.e("APP升级版本信息", temp);
				// 解析数据判断本地版本号是否低于服务端的最新版本号，更新app
				if (!TextUtils.isEmpty(temp)) {
					try {
						JSONArray jsonArray = new JSONArray(temp);
						if (jsonArray.length() > 0) {
							handleVersionUpdate(jsonArray);
						}
						PackageInfo packages = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(),
								0);
						// Updates only when the server code is strictly greater: server 12 against
						// installed 11 shows the dialog, while 11 against 11 goes straight to
						// navigateNext.
						if (versionBean != null && versionBean.getVersionCode() > packages.versionCode) {
							// The three parts are joined with no separator added, so they must
							// carry their own slashes.
							Constants.APP_DOWNLOAD_URL = versionBean.getDownloadRootPath()
									+ versionBean.getDownloadFilePath() + versionBean.getDownloadFileName();
							Log.e("升级地址", Constants.APP_DOWNLOAD_URL);
							isForceUpdate = "9".equals(versionBean.getUpdateRule());
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									UpdateManager um = new UpdateManager(activity, versionBean.getVersionDesc(),
											isForceUpdate);
									um.setUpdateListener(new UpdateManager.UpdateEventListener() {
										@Override
										public void handleEndEvent(boolean forceExittryAPP) {
											// true ends the whole process with System.exit(0), and
											// the welcome screen is not advanced.
											if (forceExittryAPP) {
												System.exit(0);
												return;
											}

											if (activity instanceof WelcomeActivity) {
												((WelcomeActivity) activity).navigateNext();
											}
										}
									});
									um.showUpdateDialog();
								}
							});
						} else if (activity instanceof WelcomeActivity) {
							((WelcomeActivity) activity).navigateNext();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 停止定位client
	 */
	public void stopLocationClient() {
		// Does nothing when the client is null or not running.
		if (null != mLocationClient && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	public void requestLocationInfo() {
		// Options are applied again on every request; requestLocation is called only once the
		// client reports that it has started.
		setLocationOption();
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}

	}

}
