package com.nl.iportalsdk.cx.ui.buletooth;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.nl.iportalsdk.utils.SDKConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 在已连接的套接字上收发数据; 读到的字节以MESSAGE_READ发给界面
 */
public class ConnectedThread extends Thread {
	public static InputStream mmInStream;
	private final OutputStream mmOutStream;
	private final Handler mHandler;
	private boolean reading;

	public ConnectedThread(BluetoothSocket socket, Handler handler, Activity activity) {
		mHandler = handler;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mmInStream = in;
		mmOutStream = out;
	}

	@Override
	public void run() {
		InputStream in = mmInStream;
		byte[] buffer = new byte[1024];
		try {
			int n;
			while ((n = in.read(buffer)) != -1) {
				mHandler.obtainMessage(SDKConstants.MESSAGE_READ, n, -1, Arrays.copyOf(buffer, n)).sendToTarget();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送一帧; startReading为true时开始接收应答(只启动一次)
	 */
	public synchronized void sendMessage(byte[] data, boolean startReading) {
		try {
			mmOutStream.write(data);
			mmOutStream.flush();
			mHandler.obtainMessage(SDKConstants.MESSAGE_WRITE, -1, -1, data).sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (startReading && !reading) {
			reading = true;
			start();
		}
	}
}
