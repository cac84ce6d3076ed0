package com.nl.iportalsdk.cx.ui.buletooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nl.iportalsdk.utils.SDKConstants;

import java.io.IOException;
import java.util.UUID;

/**
 * 建立与POS终端的蓝牙串口(SPP)连接; 连接成功后套接字放在SDKConstants中供打印界面使用
 */
public class BluetoothChatService {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final int STATE_CONNECTED = 4;

	private final Handler mHandler;
	private BluetoothSocket mSocket;

	public BluetoothChatService(Context context, Handler handler) {
		mHandler = handler;
	}

	public void connect(final BluetoothDevice device) {
		new Thread() {
			@Override
			public void run() {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter != null) {
					adapter.cancelDiscovery();
				}
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
				} catch (IOException | SecurityException e) {
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException ignored) {
						}
					}
					Message msg = mHandler.obtainMessage(SDKConstants.MESSAGE_TOAST);
					Bundle bundle = new Bundle();
					bundle.putString(SDKConstants.TOAST, "无法连接设备");
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					return;
				}
				synchronized (BluetoothChatService.this) {
					mSocket = socket;
				}
				SDKConstants.mmSocket = socket;
				SDKConstants.mmDevice = device;
				mHandler.obtainMessage(SDKConstants.MESSAGE_STATE_CHANGE, STATE_CONNECTED, -1).sendToTarget();
				Message msg = mHandler.obtainMessage(SDKConstants.MESSAGE_DEVICE_NAME);
				Bundle bundle = new Bundle();
				bundle.putString(SDKConstants.DEVICE_NAME, device.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	public synchronized void stop() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (SDKConstants.mmSocket == mSocket) {
				SDKConstants.mmSocket = null;
				SDKConstants.mmDevice = null;
			}
			mSocket = null;
		}
	}
}
