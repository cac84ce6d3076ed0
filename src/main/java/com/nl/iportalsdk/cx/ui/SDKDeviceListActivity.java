/*
 * Shows the Bluetooth devices already bonded to the shared SDKConstants.mBluetoothAdapter and,
 * after the scan button is pressed, devices found by discovery that are not yet bonded. Every list
 * row is the device name and its address joined by a newline. The BroadcastReceiver fills the
 * new-device list and resets the title when discovery ends. Tapping a row that holds an address
 * ends the activity with RESULT_OK and that address in the result Intent; leaving any other way
 * keeps RESULT_CANCELED. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.nl.iportalsdk.cx.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nl.iportalsdk.utils.MResource;
import com.nl.iportalsdk.utils.SDKConstants;
import com.nl.iportalsdk.utils.ToastUtil;

import java.util.List;
import java.util.Set;

/**
 * 这是一个独立的Activity，显示配对的设备列表或发现设备。用户决定哪一个设备要连接，它发送此活动的
 * <code>MAC</code>地址结果Intent
 * 这个Activity返回服务。
 */
public class SDKDeviceListActivity extends SDKBaseActivity{
	// 调试
	private static final String TAG = "DeviceListActivity";
	/**
	 * Switch for the debug logging in doDiscovery.
	 */
	private static final boolean D = true;
	private Context mContext;
	private List<BluetoothDevice> _devices;
	// 成员字段
	
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	/**
	 * Filled only by the receiver's ACTION_FOUND branch while a scan runs.
	 */
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	/**
	 * 当此Activity呈现时的初始调用。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Kept for the MResource lookups, which resolve layout, view and string ids by name at
		 // runtime.
		 mContext=this;
		// 设置窗口的内容，
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// The window feature request just above has to come before setContentView, because Android
		// rejects feature requests once content is set.
		setContentView(MResource.getLayoutIdByName(mContext, "ipt_device_list"));
		activityList.add(this);
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// One receiver handles found devices, bond changes and the end of discovery; it stays
		// registered until onDestroy.
		this.registerReceiver(mReceiver, filter);
        // 初始化返回码
        setResult(Activity.RESULT_CANCELED);
		// 初始化设备上的按钮进行扫描
		Button scanButton = (Button) findViewById(MResource.getViewIdByName(
				mContext, "button_scan"));
		// Because the result was set to RESULT_CANCELED just above, backing out without a pick
		// reports a cancel. Scanning hides the button, so only one scan can be started from this
		// screen.
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				v.setVisibility(View.GONE);
			}
		});

		// 初始化已配对和新发现的设备Adapter的阵列
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
				MResource.getLayoutIdByName(mContext,"ipt_device_name"));
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this,
				MResource.getLayoutIdByName(mContext,"ipt_device_name"));

		// 找到和设置配对的设备ListView Adapter
		ListView pairedListView = (ListView) findViewById(MResource.getViewIdByName(mContext,"paired_devices"));
		// Both lists share one click listener, because their rows use the same
		// name-newline-address format.
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		// 找到和设置新设备的ListView Adapter
		ListView newDevicesListView = (ListView) findViewById(MResource.getViewIdByName(mContext,"new_devices"));
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// 注册广播时发现完成
		IntentFilter filter2 = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter2);

		// 获取本地配对设备
		Set<BluetoothDevice> pairedDevices = SDKConstants.mBluetoothAdapter
				.getBondedDevices();

		// 增加当前配对设备中的数据到阵列
		System.out.println("pairedDevices.size()=" + pairedDevices.size());
		// With no bonded devices, a placeholder text row is added instead. It holds no colon, so
		// the click listener rejects it.
		if (pairedDevices.size() > 0) {
			findViewById(MResource.getViewIdByName(mContext,"title_paired_devices")).setVisibility(
					View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				// The address must stay last, because the click listener takes the final 17
				// characters as the MAC address.
				mPairedDevicesArrayAdapter.add(device.getName() + "\n"
						+ device.getAddress());
			}
		} else {
			String noDevices = getResources().getText(MResource.getStringIdByName(mContext,"none_paired")).toString();
			mPairedDevicesArrayAdapter.add(noDevices);
		}
		mPairedDevicesArrayAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 关闭蓝牙设备扫描
		if (SDKConstants.mBluetoothAdapter != null) {
			// Discovery runs on the shared adapter, so it is cancelled here so that it does not
			// keep running after this screen is gone.
			SDKConstants.mBluetoothAdapter.cancelDiscovery();
		}

		// 注销广播
		this.unregisterReceiver(mReceiver);
	}

	/**
	 * 启动设备发现
	 */
	private void doDiscovery() {
		if (D)
			Log.d(TAG, "doDiscovery()");

		setProgressBarIndeterminateVisibility(true);
		setTitle(MResource.getStringIdByName(mContext, "scanning"));

		findViewById(MResource.getViewIdByName(mContext, "title_new_devices")).setVisibility(View.VISIBLE);

		// Any scan already in progress is cancelled first, so that startDiscovery begins a fresh
		// one.
		if (SDKConstants.mBluetoothAdapter.isDiscovering()) {
			SDKConstants.mBluetoothAdapter.cancelDiscovery();
		}

		SDKConstants.mBluetoothAdapter.startDiscovery();
	}

	// 适配器设备单击侦听器
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
			// Scanning is stopped on every tap, whether or not the row turns out to be a device.
			SDKConstants.mBluetoothAdapter.cancelDiscovery();

			// 获取设备MAC地址，这是最后17个字符的字符串。
			String info = ((TextView) v).getText().toString();
			// A colon marks a real device row. For example, "Printer\nAA:BB:CC:DD:EE:FF" yields
			// substring(length - 17) = "AA:BB:CC:DD:EE:FF".
			if(info.contains(":")){
				String address = info.substring(info.length() - 17);

				// 设置返回的数据包含MAC Action , 返回设备地址给intent并且关闭蓝牙设备选择的活动
				Intent intent = new Intent();
				intent.putExtra(SDKConstants.EXTRA_DEVICE_ADDRESS, address);
				System.out.println("*******************************************************");
				System.out.println("address = "+address);
				System.out.println("info = "+info);
				System.out.println("*******************************************************");
				// The address travels under EXTRA_DEVICE_ADDRESS, and SDKMainActivity reads it for
				// request code 1 to open the connection.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				// Placeholder rows only show a toast, and the activity stays open.
				ToastUtil.showToast(mContext, "请先选择设备配对！");
			}
		}
	};

	/**
	 * 蓝牙发现时将接收到的广播
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// 当发现一个设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 从Intent获取蓝牙设备对象
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				System.out.println(device.getAddress()+ device.getName());
				// 如果它已经配对，跳过它，因为它已经被列出来了
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					 
					// Bonded devices are skipped because they already appear in the paired list.
					mNewDevicesArrayAdapter.add(device.getName() + "\n"
							+ device.getAddress());
				}
				
			}
			// 当发现时完成
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// The end of discovery hides the spinner and swaps the "scanning" title for
				// "select device".
				setProgressBarIndeterminateVisibility(false);
				setTitle(MResource.getStringIdByName(mContext, "select_device"));
				if (mNewDevicesArrayAdapter.getCount() == 0) {
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bond transitions are only logged; neither list is updated.
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_BONDING:
					Log.d("BlueToothTestActivity", "正在配对......");
					break;
				case BluetoothDevice.BOND_BONDED:
					Log.d("BlueToothTestActivity", "完成配对");
					break;
				case BluetoothDevice.BOND_NONE:
					Log.d("BlueToothTestActivity", "取消配对");
				default:
					break;
				}
			}
		}
	};

}
