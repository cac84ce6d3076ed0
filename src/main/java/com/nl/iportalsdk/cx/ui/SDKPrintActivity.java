package com.nl.iportalsdk.cx.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nl.iportalsdk.bean.RechargeCase;
import com.nl.iportalsdk.cx.ui.buletooth.BluetoothChatService;
import com.nl.iportalsdk.cx.ui.buletooth.ConnectedThread;
import com.nl.iportalsdk.utils.BaseHelper;
import com.nl.iportalsdk.utils.MResource;
import com.nl.iportalsdk.utils.SDKConstants;
import com.nl.iportalsdk.utils.StringConvertUtils;
import com.nl.iportalsdk.utils.ToastUtil;
import com.sunrise.businesstransaction.service.PosDataControlManager;
import com.sunrise.businesstransaction.service.vo.PrintResponseVO;

import java.io.IOException;
import java.io.Serializable;

/**
 * 话费充值回单: 经POS终端的蓝牙链路打印 "recharge" 中的RechargeCase
 */
public class SDKPrintActivity extends SDKBaseActivity {

	private RechargeCase rechargeCase;
	private Button mBtnOK;
	private ConnectedThread mConnectedThread;
	private StringBuffer mOutStringBuffer = new StringBuffer("");

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDKConstants.MESSAGE_STATE_CHANGE:
				if (msg.arg1 == BluetoothChatService.STATE_CONNECTED) {
					closeProgress();
				}
				break;
			case SDKConstants.MESSAGE_READ:
				mOutStringBuffer.append(StringConvertUtils.byte2HexStr((byte[]) msg.obj));
				if (mOutStringBuffer.toString().startsWith("1020")) {
					mConnectedThread.sendMessage(PosDataControlManager.requestReturnCommon(true), true);
					mOutStringBuffer = new StringBuffer("");
				} else {
					try {
						int success = Integer.valueOf(new PrintResponseVO(mOutStringBuffer.toString()).getSuccess());
						Intent i = new Intent();
						i.putExtra(SDKConstants.PRINT_RESULT, success == 0);
						setResult(SDKConstants.REQUEST_PRINT_RESULT, i);
						finish();
					} catch (Exception e) {
						// 应答未收全, 等待后续数据
						e.printStackTrace();
					}
				}
				break;
			case SDKConstants.MESSAGE_DEVICE_NAME:
				closeProgress();
				Toast.makeText(getApplicationContext(),
						"已经连接到: " + msg.getData().getString(SDKConstants.DEVICE_NAME), Toast.LENGTH_SHORT).show();
				break;
			case SDKConstants.MESSAGE_TOAST:
				closeProgress();
				showBluetoothDialog(SDKPrintActivity.this, "连接蓝牙设备出错，请再选择另一设备进行连接！");
				break;
			}
		}
	};

	private String buildPrint() {
		return "流水号：" + rechargeCase.getSerialNumber() + "\n"
				+ "充值号码:" + rechargeCase.getCustomerTel() + "\n"
				+ "客户姓名:" + rechargeCase.getCustomerName() + "\n"
				+ "充值时间：" + rechargeCase.getDealTime() + "\n"
				+ "实收金额：" + rechargeCase.getMoney() + "元" + "\n"
				+ "有效期止：" + rechargeCase.getDeadTime() + "\n"
				+ "付款类型:" + rechargeCase.getPaymentType() + "\n";
	}

	private void setText(String id, String text) {
		((TextView) findViewById(MResource.getViewIdByName(this, id))).setText(text);
	}

	private void initComponents() {
		setText("copyright_telephone", rechargeCase.getCustomerTel());
		setText("copyright_customer_name", rechargeCase.getCustomerName());
		setText("copyright_order_id", rechargeCase.getSerialNumber());
		setText("copyright_business_type", rechargeCase.getPaymentType());
		setText("copyright_recharge_date", rechargeCase.getDealTime());
		setText("copyright_real_price", rechargeCase.getMoney() + "元");
		setText("copyright_dead_time", rechargeCase.getDeadTime());
	}

	private void print() {
		if (SDKConstants.mmSocket == null) {
			showBluetoothDialog(this, "未连接蓝牙设备，请选择设备进行连接！");
			return;
		}
		if (mConnectedThread == null) {
			mConnectedThread = new ConnectedThread(SDKConstants.mmSocket, mHandler, this);
		}
		try {
			int available = ConnectedThread.mmInStream.available();
			if (available > 0) {
				ConnectedThread.mmInStream.skip(available);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mOutStringBuffer = new StringBuffer("");
		mConnectedThread.sendMessage(PosDataControlManager.requestReadPrint(buildPrint(), null), true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SDKConstants.REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				SDKConstants.mChatService = new BluetoothChatService(this, mHandler);
				String address = data.getExtras().getString(SDKConstants.EXTRA_DEVICE_ADDRESS);
				BluetoothDevice device = SDKConstants.mBluetoothAdapter.getRemoteDevice(address);
				mProgress = BaseHelper.showProgress(this, null,
						getResources().getString(MResource.getStringIdByName(this, "title_connecting_to")), false, true);
				SDKConstants.mChatService.connect(device);
			}
			break;
		case SDKConstants.REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(getApplicationContext(), MResource.getStringIdByName(this, "title_select_bounded"),
						Toast.LENGTH_SHORT).show();
				startActivityForResult(new Intent(this, SDKDeviceListActivity.class), SDKConstants.REQUEST_CONNECT_DEVICE);
			} else {
				Toast.makeText(this, MResource.getStringIdByName(this, "bt_not_enabled_leaving"), Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getLayoutIdByName(this, "ipt_activity_recharge"));
		activityList.add(this);
		mBtnOK = (Button) findViewById(MResource.getViewIdByName(this, "copyright_ok"));
		Serializable extra = getIntent().getSerializableExtra("recharge");
		if (extra instanceof RechargeCase) {
			rechargeCase = (RechargeCase) extra;
			initComponents();
			mBtnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					print();
				}
			});
		} else {
			mBtnOK.setEnabled(false);
			ToastUtil.showToast(this, "打印内容不是充值发票");
		}
		initBluetooth();
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		super.onDestroy();
	}
}
