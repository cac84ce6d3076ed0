/*
 * Main screen that hosts two fragments in a sliding menu: MainFragment in the content area and
 * MenuFragment behind it. Besides building that layout, onCreate installs a bundled APK when no
 * package with a certain label is found. It also starts a service, registers an exit receiver and
 * fills AppState.actionAppIds. onStop records in IportolApplicationLike.backTime when the app
 * leaves the foreground, and onStart opens GestureCheckOutActivity if more than a day has passed.
 * onResume returns to WelcomeActivity when AppState.sessionId is empty, and key presses and some
 * activity results go to the fragments or a registered listener.
 */
package cn.oblarex.portol;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.oblarex.portol.download.CommentApi;
import cn.oblarex.portol.download.DownloadTask;
import cn.oblarex.portol.download.FloatViews;
import cn.oblarex.portol.download.PortolDbHelper;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.service.ApplicationResultService;
import cn.oblarex.portol.ui.activity.init.GestureCheckOutActivity;
import cn.oblarex.portol.ui.activity.init.WelcomeActivity;
import cn.oblarex.portol.ui.fragment.HomeFragment;
import cn.oblarex.portol.ui.fragment.MainFragment;
import cn.oblarex.portol.ui.fragment.MenuFragment;
import cn.oblarex.portol.ui.slidingmenu.SlidingMenu;
import cn.oblarex.portol.util.SyncSerUtil;
import com.c.a.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：应用主界面，存放menu和Fragment集合
 * 
 */
public class MainActivity extends PortolBaseActivity {
	protected Fragment menuFragment;
	protected SlidingMenu slidingMenu;
	/**
	 * Receives results only for request codes 20 and 123; a later setResultListener call replaces
	 * the earlier listener.
	 */
	private ActivityResultListener resultListener;
	/**
	 * Taken from the launching intent's "asmAccount" extra and returned by getAsmAccount; it stays
	 * null when that extra is absent.
	 */
	private String asmAccount;

	public interface ActivityResultListener {
		void handleResult(int requestCode, int resultCode, Intent data);
	}

	public void setResultListener(ActivityResultListener listener) {
		resultListener = listener;
	}
	/**
	 * Created and registered in onCreate, and unregistered in onDestroy.
	 */
	private BroadcastReceiver exitReceiver = null;

	/**
	 * Looks for this app's process among the running processes at IMPORTANCE_FOREGROUND; a null
	 * process list counts as not in the foreground.
	 */
	private boolean isAppInForeground2() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance
					== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	private void loadActionMap() {
		// The static map is reused when it already exists, so entries from an earlier instance are
		// cleared before it is refilled.
		if (AppState.actionAppIds == null) {
			AppState.actionAppIds = new HashMap<String, String>();
		} else {
			AppState.actionAppIds.clear();
		}
		String[] actionConfinArray = {"ActionIcrm,com.nl.icrm"};
		if (actionConfinArray == null || actionConfinArray.length <= 0) {
			return;
		}
		for (String action : actionConfinArray) {
			// Each entry is "name,appId": "ActionIcrm,com.nl.icrm" maps key ActionIcrm to
			// com.nl.icrm, and an entry without a comma is skipped.
			final String[] nameAppId = action.split(",");
			if (nameAppId.length >= 2) {
				AppState.actionAppIds.put(nameAppId[0], nameAppId[1]);
			}
		}
	}

	// 是否已安装读卡器驱动程序
	public boolean isAppInForeground() {
		// Returns true when any listed package's label equals "IdCardBackground"; the
		// GET_UNINSTALLED_PACKAGES flag also lists packages removed with their data kept.
		PackageManager pkgMgr = getPackageManager();
		List<PackageInfo> gitPackages = pkgMgr.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		if (gitPackages != null) {
			for (PackageInfo pi : gitPackages) {
				if ("IdCardBackground".equals(pi.applicationInfo.loadLabel(pkgMgr).toString())) {

					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setSecondaryLayout(R.layout.menu_frame);
		Log.d("ddddddddddddddd  zhu", Integer.toString((int) Thread.currentThread().getId()));
		if (!isAppInForeground()) {
			String apkname = "JSCM.apk";
			String apkpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + apkname;
			if (copyAssetToFile(this, apkname, apkpath)) {
				showToast("安装读卡器驱动程序。");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + apkname),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		}
		// Marks the portal as logged in; onDestroy sets it back to false.
		SyncSerUtil.isPortolLogingSuccessed = true;

		if (getIntent().hasExtra("asmAccount")) {
			asmAccount = getIntent().getStringExtra("asmAccount");
		}
		// 滑动菜单
		slidingMenu = createSlidingMenu();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment mainFragment = new MainFragment(slidingMenu);
		menuFragment = new MenuFragment(slidingMenu);
		// The tags "main" and "menu" are how onKeyDown and the back-stack listener find these
		// fragments again.
		ft.add(R.id.content, mainFragment, "main");
		ft.add(R.id.menu_frame, menuFragment, "menu");
		ft.commit();
		slidingMenu.setMode(0);
		// The content keeps width/6.5 pixels visible while the menu is open; a 1080 px wide
		// display gives round(166.15) = 166.
		slidingMenu.setBehindOffset(Math.round(getWindowManager().getDefaultDisplay().getWidth() / 6.5f));
		slidingMenu.setFadeEnabled(true);
		slidingMenu.setFadeDegree(0.4f);
		slidingMenu.setBehindScrollScale(0.0f);
		slidingMenu.setTouchModeAbove(2);
		DownloadTask.init(this);// 初始化文件下载模块
		CommentApi.setup(this, getWindowManager().getDefaultDisplay());
		// 初始化一级页面标题
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Acts only when the back stack becomes empty, clearing the menu selection with
				// index -1.
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					MenuFragment menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag("menu");
					// 初始化菜单标题
					if (menuFragment != null) {
						menuFragment.setSelectedIndex(-1);
					}
					// 初始化首页标题
					MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("main");
					if (mainFragment != null) {
						HomeFragment homeFragment = (HomeFragment) mainFragment.getFragmentByName("HomeFragment");
						if (homeFragment != null) {
						}
					}
				}
			}
		});

		// Started each time this activity is created.
		startService(new Intent(this, ApplicationResultService.class));

		// 退出广播接收
		exitReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				MainActivity.this.finish();

			}
		};

		IntentFilter filter = new IntentFilter();
		// Any broadcast of this action finishes this activity.
		filter.addAction("android.intent.action.EXIT_PROTOL_ACTION");
		registerReceiver(exitReceiver, filter);

		Intent intent = new Intent();
		intent.setAction("cn.oblarex.portol.ActionKill");
		// Sent only after the exit receiver is registered.
		this.sendBroadcast(intent);

		loadActionMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All cleanup runs in one try block, so an exception from any step is logged and the steps
		// after it are skipped.
		try {
			SyncSerUtil.isPortolLogingSuccessed = false;
			if (exitReceiver != null) {
				unregisterReceiver(exitReceiver);
			}
			FloatViews.hideFloatPanel(getApplicationContext());
			FloatViews.hideFloatBall(getApplicationContext());
			Intent intent = new Intent();
			intent.setAction("cn.oblarex.portol.floatWindowService");
			PortolDbHelper.getInstance().close();
			stopService(intent);
		} catch (Exception e) {
			Log.e("停止服务异常！", "", e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The menu key toggles the sliding menu and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !slidingMenu.isMenuShowing()) {
			// Back with the menu hidden goes to MainFragment, whose return value decides whether
			// the key is consumed; with the menu showing, back goes to the base class.
			MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("main");
			result = mainFragment.handleKeyDown(keyCode, event);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void onResume() {
		// With no session id, the welcome screen is opened and this activity is finished, though
		// super.onResume still runs afterwards.
		if (TextUtils.isEmpty(AppState.sessionId)) {
			Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
			startActivity(intent);
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理扫一扫、语音识别的回调
		if ((requestCode == 20 || requestCode == 123) && resultListener != null) {
			resultListener.handleResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onStart() {
		if (IportolApplicationLike.backTime != 0) {
			// 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms: returning 25 hours after backTime was set
			// opens GestureCheckOutActivity with from=overtime, while 23 hours does not.
			if (SystemClock.elapsedRealtime() - IportolApplicationLike.backTime > 1 * 24 * 60 * 60 * 1000) {
				Intent tent = new Intent(MainActivity.this, GestureCheckOutActivity.class);
				tent.putExtra("from", "overtime");
				startActivity(tent);
			}
		}
		// Reset on every start, so each background period is checked only once.
		IportolApplicationLike.backTime = 0;
		super.onStart();
	}
	
	protected void onStop() {
	//判断当前应用程序处于后台
	if (!isAppInForeground2()) {
		// Recorded only when no process of this app is in the foreground, so stops caused by
		// moving between this app's screens leave backTime at 0.
		IportolApplicationLike.backTime = SystemClock.elapsedRealtime();
	}
	super.onStop();
}

	/**
	 * 将assets文件夹下的某个文件拷贝到外部存储区 in 要拷贝的文件名 out 拷贝到本地文件路径
	 **/
	public boolean copyAssetToFile(Context context, String in, String out) {
		// Returns true once the whole asset is written; any IOException, such as a missing asset
		// or an unwritable path, returns false.
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open(in);
			File fi = new File(out);
			// createNewFile returns false for an existing file; the stream then overwrites that
			// file from the start.
			fi.createNewFile();
			fos = new FileOutputStream(fi);
			byte[] buffer = new byte[1024];
			int count;
			// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The finally block passes both streams to StreamUtils.closeSilently, which covers the
			// path where an exception skips the explicit close calls.
			StreamUtils.closeSilently(fos);
			StreamUtils.closeSilently(is);
		}
	}

	public String getAsmAccount() {
		return asmAccount;
	}
}
