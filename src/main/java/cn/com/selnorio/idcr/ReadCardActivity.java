/*
 * Lets the user pick a bonded Bluetooth device and runs a ReadCardThread against it until the user
 * disconnects or closes the screen, or the activity is destroyed. onConnect asks to enable
 * Bluetooth if needed, and onActivityResult continues with selectDevice once it is on.
 * DeviceListClicked starts the thread for the chosen list item and stores it in mrcThread.
 * stopRead is the one place that ends the thread and resets the buttons and status text.
 */
package cn.com.selnorio.idcr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Set;

public class ReadCardActivity extends Activity {
	final int REQUEST_ENABLE_BT = 2;
	/**
	 * Null when the device has no Bluetooth adapter; in that case the view fields below are never
	 * looked up and onConnect does nothing.
	 */
	BluetoothAdapter mbta = null;
	Button mbtnConnect = null;
	Button mbtnDisconnect = null;
	TextView mtvError = null;
	ReadCardThread mrcThread = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The device list appears only if the user agreed to turn Bluetooth on; a refusal leaves
		// the screen unchanged.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			selectDevice();
		}
	}

	public void onClose(View v) {
		stopRead();
		finish();
	}

	public void onConnect(View v) {
		if (mbta != null) {
			mtvError.setText("");
			if (mbta.isEnabled()) {
				selectDevice();
			} else {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intent, REQUEST_ENABLE_BT);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_card);

		mbta = BluetoothAdapter.getDefaultAdapter();
		if (mbta == null) {
			(new AlertDialog.Builder(this)).setTitle("警告")
					.setMessage("此设备不支持蓝牙").setPositiveButton("确定", null)
					.show();
		} else {
			mbtnConnect = (Button) findViewById(R.id.btnConnect);
			mbtnDisconnect = (Button) findViewById(R.id.btnDisconnect);
			mtvError = (TextView) findViewById(R.id.tvError);

			mbtnDisconnect.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		stopRead();
		super.onDestroy();
	}

	public void onDisconnect(View v) {
		stopRead();
	}

	void selectDevice() {
		Set<BluetoothDevice> devices = mbta.getBondedDevices();
		if (devices.size() > 0) {
			CharSequence[] items = new CharSequence[devices.size()];
			int index = 0;
			// Each item is name, newline, address; DeviceListClicked later splits on the first
			// newline to recover the address, so the order of the two parts matters.
			for (Iterator<BluetoothDevice> it = devices.iterator(); it
					.hasNext(); ++index) {
				BluetoothDevice d = it.next();
				items[index] = d.getName() + "\n" + d.getAddress();
			}
			DeviceListClicked dlc = new DeviceListClicked();
			View view = LayoutInflater.from(this).inflate(R.layout.device_list,
					null);
			(new AlertDialog.Builder(this)).setTitle("选择一个设备")
					.setSingleChoiceItems(items, 0, dlc)
					.setPositiveButton("确定", dlc)
					.setNegativeButton("取消", dlc).setView(view).show();
		} else {
			(new AlertDialog.Builder(this)).setTitle("警告")
					.setMessage("没有找到蓝牙设备").setPositiveButton("确定", null)
					.show();
		}
	}

	void stopRead() {
		// stopReadCard joins the thread, so this blocks until the reader loop exits; the null
		// check makes repeat calls from onDisconnect, onClose and onDestroy do nothing.
		if (mrcThread != null) {
			mrcThread.stopReadCard();
			mrcThread = null;
			mbtnConnect.setEnabled(true);
			mbtnDisconnect.setEnabled(false);
			mtvError.setText("");
		}
	}

	class DeviceListClicked implements DialogInterface.OnClickListener {
		/**
		 * Starts at 0 to match the item preselected by setSingleChoiceItems.
		 */
		int selectedIndex = 0;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (Dialog.BUTTON_POSITIVE == which) {
				
				AlertDialog ad = (AlertDialog) dialog;
				ListView lv = ad.getListView();
				ListAdapter la = lv.getAdapter();
				String s = (String) la.getItem(selectedIndex);
				// list items are "name\naddress"
				int p = s.indexOf('\n');
				// The mrcThread check keeps a second reader from starting while one is running.
				if (p != -1 && mrcThread == null) {
					MessageHandler mh = new MessageHandler(ReadCardActivity.this);
					String address = s.substring(p + 1);
					BluetoothDevice d = mbta.getRemoteDevice(address);
					// A new thread is made for each connection because a Java Thread cannot be
					// started twice; stopRead drops the old one.
					mrcThread = new ReadCardThread(ReadCardActivity.this, mh, d);
					mrcThread.startReadCard();
					mbtnConnect.setEnabled(false);
					mbtnDisconnect.setEnabled(true);
					mtvError.setText("正在初始化...");
				}

			} else if (Dialog.BUTTON_NEGATIVE != which) {
				// List item clicks pass the item's index, while the buttons pass the negative
				// BUTTON_ constants, so any value that is not a button is a selection.
				selectedIndex = which;
			}
		}
	}

}
