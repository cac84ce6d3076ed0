/*
 * Shows a recharge receipt passed in the launching Intent under the extra "recharge", prints it on
 * a Bluetooth barcode printer, and returns the outcome to the caller. onCreate fills the text
 * views from the RechargeCase, wires the OK button to printPaper and calls initBluetooth.
 * initBluetooth either asks the system to enable Bluetooth (request 2) or opens
 * SDKDeviceListActivity (request 1). onActivityResult stores the chosen device address, which
 * printPaper passes to OpenPrinter before drawing eight text rows with the static BarcodePrinter
 * calls. Once a print gets past the connection step, the activity sets result 302 with the boolean
 * extra "print_res" and finishes.
 */
package com.nl.iportalsdk.zk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nl.iportalsdk.bean.RechargeCase;
import com.nl.iportalsdk.cx.ui.SDKDeviceListActivity;
import com.nl.iportalsdk.utils.MResource;
import com.nl.iportalsdk.utils.SDKConstants;
import com.nl.iportalsdk.utils.StatusBox;
import com.nl.iportalsdk.utils.ToastUtil;

import printer.bluetooth.BarcodePrinter;

import java.io.Serializable;

public class ZKprintRechargeActivity extends Activity {

	private Context mContext;
	private Button mBtnOK;
	
	/**
	 * Set only when the "recharge" extra is a RechargeCase; initView and printPaper both read it.
	 */
	private RechargeCase case1;
	
	private TextView mOrderID;
	private TextView mTelephone,mCustomerName,business_type,
	copyright_recharge_date,copyright_real_price,copyright_dead_time;
	

	private StringBuffer mOutStringBuffer = new StringBuffer("");
    public ProgressDialog mProgress = null;

	/**
	 * Starts true and only printPaper sets it to false; it is returned as "print_res".
	 */
	private boolean printResult = true;
    /**
     * Static, so it is shared across instances, and each OpenPrinter call replaces it.
     */
    public static BluetoothAdapter myBluetoothAdapter;						//蓝牙适配器
	BluetoothDevice myDevice;												//远程蓝牙设备
	
	/**
	 * Null until the device list returns RESULT_OK; while it is null, initBluetooth opens the
	 * list.
	 */
	private String address;	

	StatusBox statusBox;
	
    /**
     * 初始化界面
     */
    private void initView() {
    	// View ids are resolved by name through MResource; this runs only when case1 is non-null.
    	mTelephone = (TextView) findViewById(MResource.getViewIdByName(mContext, "copyright_telephone"));
    	mTelephone.setText(case1.getCustomerTel());
    	mCustomerName = (TextView) findViewById(MResource.getViewIdByName(mContext, "copyright_customer_name"));
    	mCustomerName.setText(case1.getCustomerName());
    	mOrderID = (TextView) findViewById(MResource.getViewIdByName(mContext, "copyright_order_id"));
    	mOrderID.setText(case1.getSerialNumber());
    	business_type = (TextView) findViewById(MResource.getViewIdByName(mContext, "copyright_business_type"));
    	business_type.setText(case1.getPaymentType());
    	copyright_recharge_date = (TextView) findViewById(MResource.getViewIdByName(mContext, "copyright_recharge_date"));
    	copyright_recharge_date.setText(case1.getDealTime());
    	copyright_real_price = (TextView) findViewById(MResource.getViewIdByName(mContext, "copyright_real_price"));
    	// The amount gets a "元" suffix, so 50 shows as "50元".
    	copyright_real_price.setText(case1.getMoney() + "元");
    	copyright_dead_time = (TextView) findViewById(MResource.getViewIdByName(mContext, "copyright_dead_time"));
    	copyright_dead_time.setText(case1.getDeadTime());
    }
    /**
     * 蓝牙打印机打印
     */
    private void printPaper() {
    	if (case1 == null) {
    		return;
    	}
    	statusBox.Show("正在打印...");
    	// OpenPrinter shows the failure toast itself. This step then only closes the status box
    	// and retries device selection.
    	if (!OpenPrinter(address)) {
    		statusBox.Close();
    		// With no printer chosen, the device list opens again.
    		initBluetooth();
    		return;
    	}
    	// The page is 57.0 by 60.0, and the eight rows below run from y 5.0 to 40.0 in steps of
    	// 5.0. The connection is closed if the page cannot be created.
    	if (!BarcodePrinter.createPage(57.0, 60.0)) {
    		BarcodePrinter.disconnect();
    		statusBox.Close();
    		return;
    	}

    	BarcodePrinter.textBelow = false;
    	// The serial number gets a label row and a value row. All other fields share one row with
    	// their label, and "" + value prints a null field as "null".
    	BarcodePrinter.drawText(0.0,  5.0, "流水号：", "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 10.0, "" + case1.getSerialNumber(), "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 15.0, "充值号码:" + case1.getCustomerTel(), "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 20.0, "客户姓名:" + case1.getCustomerName(), "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 25.0, "充值时间：" + case1.getDealTime(), "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 30.0, "实收金额：" + case1.getMoney() + "元", "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 35.0, "有效期止：" + case1.getDeadTime(), "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 40.0, "付款类型:" + case1.getPaymentType(), "宋体", 3.0, 0, false, true, false);
    	// A true result from checkStatus counts as an error, so the bitmap is printed and the page
    	// released only when it returns false.
    	if (BarcodePrinter.checkStatus()) {
			Toast.makeText(mContext, BarcodePrinter.errorMessage, Toast.LENGTH_LONG).show();
			printResult = false;
		} else {
			if (!BarcodePrinter.printBitmap(false)) {
				Toast.makeText(mContext, BarcodePrinter.errorMessage, Toast.LENGTH_LONG).show();
				printResult = false;
			}
			BarcodePrinter.releasePage();
		}
		// A second status check after printing records errors that printBitmap did not report.
		if (BarcodePrinter.checkStatus()) {
			Toast.makeText(mContext, BarcodePrinter.errorMessage, Toast.LENGTH_LONG).show();
			printResult = false;
		}
		// Always disconnects and finishes after this point, so the caller receives exactly one
		// "print_res" value per attempt.
		BarcodePrinter.disconnect();
		statusBox.Close();
		Intent mIntent = new Intent();
        mIntent.putExtra("print_res", printResult);
        setResult(302, mIntent);
		finish();
    }

    private void setListener() {
    	mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printPaper();
			}
		});
    }
    
    
    /**
     * Returns true only when the address passes the check, the default adapter exists, a device is
     * obtained and connect succeeds. A connect failure shows BarcodePrinter.errorMessage instead
     * of a fixed text.
     */
    public boolean OpenPrinter(String txtAddress)
	{
		boolean bConnected = false;
		
		//判断是否有连接地址
		if((txtAddress!="")&&(txtAddress!=null))
		{
			myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();	

			if (myBluetoothAdapter == null)
			{
				Toast.makeText(this, "读取蓝牙设备错误", Toast.LENGTH_LONG).show();
			}
			else
			{
				// getRemoteDevice throws IllegalArgumentException for a malformed address string.
				myDevice = myBluetoothAdapter.getRemoteDevice(txtAddress);							
				if(myDevice == null)
				{
					Toast.makeText(this, "读取蓝牙设备错误", Toast.LENGTH_LONG).show();
				}
				else								
				{
					if(BarcodePrinter.connect(myBluetoothAdapter, myDevice)== false)
					{
						Toast.makeText(this, BarcodePrinter.errorMessage, Toast.LENGTH_LONG).show();
					}						
					else
						bConnected = true;
				}
			}
						 
		}
		else
		{
			Toast.makeText(this, "没有选择打印机", Toast.LENGTH_LONG).show();	
		}
		
		return bConnected;
	}
	
	//关闭打印进度
	public void closeProgress(){
		// Nulling the field after dismissing makes repeated calls harmless. Exceptions are printed
		// and swallowed.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * 检查蓝牙是否开启，未连接时选择打印机
     */
    public void initBluetooth() {
        // 检查蓝牙是否开启
        if (SDKConstants.mBluetoothAdapter != null
                && !SDKConstants.mBluetoothAdapter.isEnabled()) {
            // Requests Bluetooth only when SDKConstants holds an adapter that is off. The device
            // list waits for request 2 to come back.
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        } else if (address == null) {
            Intent serverIntent = new Intent(ZKprintRechargeActivity.this, SDKDeviceListActivity.class);
            startActivityForResult(serverIntent, 1);
        }
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 carries the chosen device address; a cancel keeps the previous address.
		// Request 2 reports whether Bluetooth was enabled.
		switch (requestCode) {
		case 1: // 选择设备
			if (resultCode == Activity.RESULT_OK) {
				address = data.getExtras().getString(SDKConstants.EXTRA_DEVICE_ADDRESS);
			}
			break;
		case 2: // 开启蓝牙
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(getApplicationContext(), MResource.getStringIdByName(mContext, "title_select_bounded"),
						Toast.LENGTH_SHORT).show();
				Intent serverIntent = new Intent(this, SDKDeviceListActivity.class);
				startActivityForResult(serverIntent, 1);
			} else {
				Toast.makeText(this, MResource.getStringIdByName(mContext, "bt_not_enabled_leaving"),
						Toast.LENGTH_SHORT).show();
				// Refusing Bluetooth closes the activity without setting a result.
				finish();
			}
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getLayoutIdByName(mContext, "ipt_activity_recharge"));

		mBtnOK = (Button) findViewById(MResource.getViewIdByName(mContext, "copyright_ok"));
		// A missing extra fails the instanceof test, so it gets the same toast as a wrong-typed
		// one.
		Serializable object = getIntent().getSerializableExtra("recharge");
		if(object instanceof RechargeCase){
			case1 = (RechargeCase) getIntent().getSerializableExtra("recharge");
			if(case1 == null){
				ToastUtil.showToast(this, "内容为空");
				mBtnOK.setClickable(false);
			}else
			Log.i("case", case1.toString());
		}else {
			mBtnOK.setClickable(false);
			ToastUtil.showToast(this, "打印内容不是充值发票");
		}
		if (case1 != null) {
			initView();
		}
		setListener();
		// Runs on every creation, so the device picker or the enable prompt appears before the
		// user presses OK.
		initBluetooth();		//获取MAC地址
		statusBox = new StatusBox(this, mBtnOK);
	}


/**
 * Shows msg in a dialog whose OK button opens the device list as request 1, the same path
 * initBluetooth uses.
 */
public void showBluetoothDialog(final Context context,String msg){
				AlertDialog.Builder builder = new AlertDialog.Builder(ZKprintRechargeActivity.this);
				builder.setTitle("提示");
				builder.setMessage(msg);
				//设置确定按钮
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent serverIntent = new Intent(context, SDKDeviceListActivity.class); // 跳转到蓝牙设备选择界面
						startActivityForResult(serverIntent, 1);
					}

				});
				
				AlertDialog ad = builder.create();
				ad.show();
				
	}
	

}
