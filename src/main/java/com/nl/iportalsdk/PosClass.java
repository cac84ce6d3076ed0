/*
 * Drives a Bluetooth POS connection and turns its messages into callbacks. connectToDevice builds
 * a BluetoothClient on a new thread that reports to mHandler; the handler records the link state
 * as "0" (message 5), "1" (message 6) or "2" (data starting "1029"), and parses other data by flag
 * as ID card data (1) or a card-swipe reply (2). Results and states reach the single listener set
 * by setGetposMsg; with none set, states are only kept in the state field and data is dropped.
 */
package com.nl.iportalsdk;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sunrise.businesstransaction.bluetooth.BluetoothClient;
import com.sunrise.businesstransaction.service.PosDataControlManager;
import com.sunrise.businesstransaction.service.vo.RecieveDataPacketVO;
import com.sunrise.businesstransaction.service.vo.ShenFenZheng2Data;
import com.sunrise.businesstransaction.service.vo.ShuaKaResponseVO;
import com.nl.iportalsdk.utils.SDKConstants;
import com.nl.iportalsdk.utils.StringConvertUtils;

import java.io.File;

public class PosClass {
	public static StringBuffer mOutStringBuffer = null;
	private static IgetposMsg getposMsg;
	public static BluetoothClient mClient = null;
	public static String state;
	/**
	 * Must be set by the caller before data arrives; values other than 1 and 2 cause ordinary data
	 * packets to be ignored.
	 */
	public static int flag ; 
	public static ProgressDialog progressDialog ; 
	final public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 收到数据
			case 1:
				byte[] readData = (byte[]) msg.obj;
				// The buffer is rebuilt for each packet as the hex text of the received bytes, and
				// the prefixes below are matched against that text.
				mOutStringBuffer = new StringBuffer("");
				mOutStringBuffer.append(StringConvertUtils
						.byte2HexStr(readData));
				if (!TextUtils.isEmpty(mOutStringBuffer.toString())) {
					if (mOutStringBuffer.toString().startsWith("1020")) {
						// Packets starting "1020" are answered with requestReturnCommon(true) and
						// are not passed on.
						mClient.sendMessage(PosDataControlManager
								.requestReturnCommon(true));
					} else if (null != mOutStringBuffer &&
							mOutStringBuffer.toString().startsWith("1029")) {
							state = "2";
						if (null != getposMsg) {
							getposMsg.getState(state);
						}
					}else {
						if (flag == 1) {
							RecieveDataPacketVO rec = new RecieveDataPacketVO(
									readData);
							ShenFenZheng2Data shenFenZheng2Data = ShenFenZheng2Data.convert(
									rec.getData(), false);
							if(null != getposMsg){
								getposMsg.getData(shenFenZheng2Data.getShenfenzhengID());
							}
							BitmapFactory.decodeFile(SDKConstants.photoPath + File.separator + "zp.bmp"); 
							
						} else if (flag == 2) {
							ShuaKaResponseVO shuaka = new ShuaKaResponseVO(
									mOutStringBuffer.toString());
							System.out.println("交易流水号为："
									+ shuaka.getSeq());
							if(null != getposMsg){
								getposMsg.getData(shuaka.getSeq());
							}
							// After the sequence number is reported, the device is sent
							// requestE5Over.
							mClient.sendMessage(PosDataControlManager
									.requestE5Over());
						}
					}
				}
				break;
			// 连接断开
			case 5:
				state = "0";
				if (null != getposMsg) {
					getposMsg.getState(state);
				}
				break;
			// 连接成功
			case 6:
				state = "1";
				if (null != getposMsg) {
					getposMsg.getState(state);
				}
				break;
			default:
				break;
			}
		}
	};

	// 连接蓝牙设备
	public static void connectToDevice(final String address) {
		new Thread() {
			@Override
			public void run() {
				// mClient is assigned on the new thread, so until that thread runs colseConnect
				// sees null and does nothing.
				mClient = new BluetoothClient(mHandler, address);
				mClient.connect(address);
			}
		}.start();
	}
	public static void colseConnect() {
		if (mClient != null && mClient.isConnected()){
			mClient.disconnect();
		}
		
	}
	public static void setGetposMsg(IgetposMsg getposMsg){
		PosClass.getposMsg =  getposMsg;
	}
	
	public interface IgetposMsg {
		void getData(String data);
		void getState(String data);
	}
}
