/*
 * Main menu screen with a grid of two entries that open the invoice and marketing-case print
 * activities. onCreate copies two asset files into a "wltlib" folder on external storage and
 * initialises the ID-card reader library once per process. onActivityResult chains the Bluetooth
 * flow: request 2 (Bluetooth enabled) opens the device list as request 1, and request 1 builds a
 * BluetoothChatService and connects. That service reports back through mHandler, which closes the
 * progress dialog and shows toasts. Back and home close the shared socket and disable Bluetooth,
 * and onDestroy ends the whole process.
 */
package com.nl.iportalsdk.cx.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ivsign.android.IDCReader.IDCReaderSDK;
import com.nl.iportalsdk.bean.MarketCase;
import com.nl.iportalsdk.bean.Menu;
import com.nl.iportalsdk.cx.adapter.GridAdapter;
import com.nl.iportalsdk.cx.ui.buletooth.BluetoothChatService;
import com.nl.iportalsdk.utils.BaseHelper;
import com.nl.iportalsdk.utils.MResource;
import com.nl.iportalsdk.utils.SDKConstants;
import com.nl.iportalsdk.zk.ui.ZKprintMarketCaseActivity;
import com.sunrise.businesstransaction.utils.IDCardUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SDKMainActivity extends SDKBaseActivity implements View.OnClickListener {
	private Context mContext;
	private GridView gridView;
	private GridAdapter gridAdapter;
	private ArrayList<Menu> mainMenuList;
	/**
	 * Static, so the flag outlives this activity within the process. It is cleared after the first
	 * wltInit call, whatever code that call returns.
	 */
	private static boolean isInitIdCardLib = true;
	private MarketCase marketCase;
	HandlerThread localHandlerThread;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getLayoutIdByName(mContext, "ipt_activitymain"));
		activityList.add(this);
		gridView = (GridView) findViewById(MResource.getViewIdByName(mContext, "grid"));
		mainMenuList = new ArrayList<Menu>();
		mainMenuList.add(new Menu(MResource.getDrawableIdByName(mContext, "icon_newpages"), "发票打印"));
		mainMenuList.add(new Menu(MResource.getDrawableIdByName(mContext, "icon_newpages1"), "营销案打印"));
		gridAdapter = new GridAdapter(this, mainMenuList);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(onItemClickListener);

		 
		initICCardSetup();

	}

	/**
	 * Creates a looper thread and a Handler bound to it, so work posted to handler runs off the
	 * main thread.
	 */
	private void startBackgroundHandler() {

		localHandlerThread = new HandlerThread("BusinessTransactionPos");
		localHandlerThread.start();
		handler = new Handler(localHandlerThread.getLooper());

	}

	private void initICCardSetup() {
		try {

			// Path of the library folder at the external storage root, shared through
			// SDKConstants.
			SDKConstants.photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ "wltlib";
			File file = new File(SDKConstants.photoPath);
			if (!file.exists()) {
				// mkdir creates only the last path segment.
				file.mkdir();
			}
			// Both assets are opened even when the copies on disk already exist.
			InputStream t = getAssets().open("base.dat");

			InputStream s = getAssets().open("license.lic");

			File f = new File(SDKConstants.photoPath + File.separator + "base.dat");
			// Each file is copied only when absent, so an existing copy is never overwritten.
			if (!f.exists()) {
				IDCardUtils.copy(t, SDKConstants.photoPath + File.separator + "base.dat");
			}

			File f1 = new File(SDKConstants.photoPath + File.separator + "license.lic");
			if (!f1.exists()) {
				IDCardUtils.copy(s, SDKConstants.photoPath + File.separator + "license.lic");
			}

			if (isInitIdCardLib) {
				System.out.println("" + file.toString());
				// The folder holding the copied files is passed in. A return of 0 is logged as
				// success; any other value is only printed.
				int ret = IDCReaderSDK.wltInit(file.toString());
				if (ret == 0) {
					Log.i("", "Main wltInit success");

				}
				System.out.println("" + file.toString() + ret);
				isInitIdCardLib = false;
			}

		} catch (Exception e) {
			// Any failure, such as a missing asset, skips the remaining steps. If that happens
			// before wltInit, isInitIdCardLib stays true, so the next onCreate retries.
			e.printStackTrace();
		}

	}

	private void stop() {
		// Acts only when a socket exists. If close throws IOException, stopping the service and
		// disabling the adapter are both skipped.
		if (SDKConstants.mmSocket != null) {
			try {
				SDKConstants.mmSocket.close();
				if (SDKConstants.mChatService != null) {
					SDKConstants.mChatService.stop();
				}

				// 需要断开蓝牙
				SDKConstants.mBluetoothAdapter.disable();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// A branch runs only when the tapped cell's view id equals the drawable id of that
			// icon, so the adapter's cells must carry those ids.
			if (v.getId() == MResource.getDrawableIdByName(mContext, "icon_newpages")) {
				Intent printTicket = new Intent(SDKMainActivity.this, SDKPrintActivity.class);
				startActivityForResult(printTicket, 100);
			} else if (v.getId() == MResource.getDrawableIdByName(mContext, "icon_newpages1")) {
				Intent printTicket = new Intent(SDKMainActivity.this, ZKprintMarketCaseActivity.class);
				// The marketing case is filled with fixed sample values and passed under the
				// "market" extra.
				MarketCase mar = new MarketCase();
				mar.setActualAmount("100");
				mar.setCustomerName("张三");
				mar.setCustomerTel("13800000000");
				mar.setDeadTime("2016-11-12");
				mar.setDealTime("2014-11-13");
				mar.setGoodsPackageName("包名1");
				mar.setMarketName("营销案1");
				mar.setReceivableAmount("100");
				mar.setSerialNumber("SO1238792342387");
				printTicket.putExtra("market", mar);
				startActivityForResult(printTicket, 100);
			}
			else if (v.getId() == MResource.getDrawableIdByName(mContext, "icon_gthreemachine")) {
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// Only result code 101 counts as printed; anything else, including RESULT_CANCELED,
			// shows the not-printed toast.
			if (resultCode == 101) {
				Toast.makeText(getApplicationContext(), "打印成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "发票未打印", Toast.LENGTH_SHORT).show();
			}
			break;
		// 选择设备后连接
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// A new service is created for each selection and reports its state through
				// mHandler.
				SDKConstants.mChatService = new BluetoothChatService(this, mHandler);
				String address = data.getExtras().getString(SDKConstants.EXTRA_DEVICE_ADDRESS);
				BluetoothDevice device = SDKConstants.mBluetoothAdapter.getRemoteDevice(address);
				// The progress dialog stays up until mHandler calls closeProgress on a connected,
				// named or error message.
				mProgress = BaseHelper.showProgress(this, null,
						getApplicationContext().getResources()
								.getString(MResource.getStringIdByName(mContext, "title_connecting_to")),
						false, true);
				SDKConstants.mChatService.connect(device);
			}
			break;
		// 蓝牙开启后选择设备
		case 2:
			// Once Bluetooth is enabled, the device list is opened with request code 1, which
			// leads into the connect case above.
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(getApplicationContext(),
						MResource.getStringIdByName(mContext, "title_select_bounded"),
						Toast.LENGTH_SHORT).show();
				Intent serverIntent = new Intent(this, SDKDeviceListActivity.class);
				startActivityForResult(serverIntent, 1);
			} else {
				Toast.makeText(this, MResource.getStringIdByName(mContext, "bt_not_enabled_leaving"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both keys tear down Bluetooth before the exit dialog appears, and the event still goes
		// on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			System.out.println("11关闭蓝牙dfadfsadfdasfsd");
			stop();
			exitAppDialog(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Shows the exit dialog instead of finishing directly.
		exitAppDialog(this);
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries a state in arg1, where 3 and 4 close the progress dialog; what 4
			// carries the device name; what 5 reports a connection error.
			switch (msg.what) {
			// 连接状态变化
			case 1:

				switch (msg.arg1) {
				case 3:
					closeProgress();
					break;
				case 4:
					closeProgress();
					Toast.makeText(getApplicationContext(),
							getApplicationContext().getResources()
									.getString(MResource.getStringIdByName(mContext, "title_bounded_to")),
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			// 已连接的设备名
			case 4:
				closeProgress();
				Toast.makeText(getApplicationContext(), "已经连接到: " + msg.getData().getString(SDKConstants.DEVICE_NAME),
						Toast.LENGTH_SHORT).show();
				break;
			// 连接出错
			case 5:
				closeProgress();
				String str = "连接蓝牙设备出错，请再选择另一设备进行连接！";
				showBluetoothDialog(SDKMainActivity.this, str);
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Bluetooth is torn down first, because the lines after it end the process.
		stop();
		ActivityManager localActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		localActivityManager.restartPackage("com.sunrise.businesstransaction");
		Process.killProcess(Process.myPid());
		System.exit(0);

	}

	@Override
	public synchronized void onResume() {
		super.onResume();

	}

}
