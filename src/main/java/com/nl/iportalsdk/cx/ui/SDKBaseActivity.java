package com.nl.iportalsdk.cx.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.nl.iportalsdk.utils.SDKConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK界面的公共部分: 进度框、蓝牙连接提示、退出
 */
public class SDKBaseActivity extends Activity {
	public static List<Activity> activityList = new ArrayList<Activity>();
	public ProgressDialog mProgress = null;

	//关闭进度框
	public void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showBluetoothDialog(final Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent serverIntent = new Intent(context, SDKDeviceListActivity.class);
				startActivityForResult(serverIntent, 1);
			}
		});
		builder.create().show();
	}

	public void exitAppDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("确定退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (Activity activity : new ArrayList<Activity>(activityList)) {
					activity.finish();
				}
				activityList.clear();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * 检查蓝牙是否开启，未连接时选择设备
	 */
	public void initBluetooth() {
		if (SDKConstants.mBluetoothAdapter != null && !SDKConstants.mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2);
		} else if (SDKConstants.mmSocket == null) {
			Intent serverIntent = new Intent(this, SDKDeviceListActivity.class);
			startActivityForResult(serverIntent, 1);
		}
	}
}
