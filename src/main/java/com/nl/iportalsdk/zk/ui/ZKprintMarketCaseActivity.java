/*
 * Shows a marketing-case receipt passed in the launching Intent under the extra "market", prints
 * it on a Bluetooth barcode printer, and returns the outcome to the caller. onCreate fills the
 * text views from the MarketCase, wires the OK button to printPaper and calls initBluetooth.
 * initBluetooth either asks the system to enable Bluetooth (request 2) or opens
 * SDKDeviceListActivity (request 1). onActivityResult stores the chosen device address, which
 * printPaper hands to OpenPrinter before drawing the receipt through the static BarcodePrinter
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

import com.nl.iportalsdk.bean.MarketCase;
import com.nl.iportalsdk.cx.ui.SDKDeviceListActivity;
import com.nl.iportalsdk.utils.MResource;
import com.nl.iportalsdk.utils.SDKConstants;
import com.nl.iportalsdk.utils.StatusBox;
import com.nl.iportalsdk.utils.ToastUtil;

import printer.bluetooth.BarcodePrinter;

import java.io.Serializable;

public class ZKprintMarketCaseActivity extends Activity{
	private Context mContext;
	private Button mBtnOK;

	/**
	 * Set only in onCreate, when the "market" extra is a MarketCase; initView and printPaper both
	 * read it.
	 */
	private MarketCase case1;
	private TextView ipt_copyright_order_id,ipt_copyright_customer_name,ipt_copyright_telephone,
	ipt_copyright_real_price,ipt_copyright_marketName,ipt_copyright_businessNames,ipt_copyright_deal_time,
	ipt_copyright_deadTime,ipt_copyright_goodsNames,ipt_copyright_receiveAmount;
	
	private StringBuffer mOutStringBuffer = new StringBuffer("");
    public ProgressDialog mProgress = null;

	/**
	 * Starts true and only printPaper sets it to false; it is sent back as "print_res" once a
	 * print gets past the connection step.
	 */
	private boolean printResult = true;
    /**
     * Static, so every OpenPrinter call, in this activity or another, overwrites the same field
     * with the default adapter.
     */
    public static BluetoothAdapter myBluetoothAdapter;						//蓝牙适配器
	BluetoothDevice myDevice;												//远程蓝牙设备
	
	/**
	 * Stays null until the device list returns RESULT_OK; initBluetooth opens that list only while
	 * it is null.
	 */
	private String address;	

	/**
	 * Created at the end of onCreate; printPaper shows it while connecting and closes it on every
	 * exit path after the case check.
	 */
	StatusBox statusBox;
	
    /**
     * 初始化界面
     */
    private void initView() {
    	// Each view id is looked up by its resource name through MResource at run time; this runs
    	// only when case1 is non-null.
    	ipt_copyright_order_id = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_order_id"));
    	ipt_copyright_order_id.setText(case1.getSerialNumber());
    	ipt_copyright_telephone = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_telephone"));
    	ipt_copyright_telephone.setText(case1.getCustomerTel());
    	ipt_copyright_customer_name = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_customer_name"));
    	ipt_copyright_customer_name.setText(case1.getCustomerName());
    	ipt_copyright_deal_time = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_deal_time"));
    	ipt_copyright_deal_time.setText(case1.getDealTime());
    	ipt_copyright_receiveAmount = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_receiveAmount"));
    	// Amounts get a "元" suffix, so a receivable amount of 100 shows as "100元".
    	ipt_copyright_receiveAmount.setText(case1.getReceivableAmount()+"元");
    	ipt_copyright_real_price = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_real_price"));
    	ipt_copyright_real_price.setText(case1.getActualAmount()+"元");
    	ipt_copyright_marketName = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_marketName"));
    	ipt_copyright_marketName.setText(case1.getMarketName());
    	ipt_copyright_businessNames = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_businessNames"));
    	ipt_copyright_businessNames.setText(case1.getMarketPackageName());
    	ipt_copyright_deadTime = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_deadTime"));
    	ipt_copyright_deadTime.setText(case1.getDeadTime());
    	ipt_copyright_goodsNames = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_goodsNames"));
    	ipt_copyright_goodsNames.setText(case1.getGoodsPackageName());
    }
    /**
     * 蓝牙打印机打印
     */
    private void printPaper() {
    	// Returns before the status box is shown, so the screen does not change when there is no
    	// case.
    	if (case1 == null) {
    		return;
    	}
    	statusBox.Show("正在打印...");
    	// OpenPrinter shows its own toast on failure; the shared SDKConstants.mmSocket is then
    	// cleared before device selection is retried.
    	if (!OpenPrinter(address)) {
    		statusBox.Close();
    		SDKConstants.mmSocket = null;
    		// With no printer chosen, the device list opens again.
    		initBluetooth();
    		return;
    	}
    	// The page is 57.0 by 90.0. The fourteen text rows below sit 5.0 apart from y 5.0 to 70.0,
    	// so all of them fall inside the 90.0 height.
    	if (!BarcodePrinter.createPage(57.0, 90.0)) {
    		statusBox.Close();
    		return;
    	}

    	BarcodePrinter.textBelow = false;
    	// Every row uses x 0.0, font "宋体" and size 3.0. Longer fields get a label row followed by
    	// a value row, so the serial label is at y 5.0 and its value at y 10.0.
    	BarcodePrinter.drawText(0.0,  5.0, "营销案流水号:", "宋体", 3.0, 0, false, true, false);
    	// Prefixing with "" turns the value into a String, so a null getter result prints as the
    	// text "null".
    	BarcodePrinter.drawText(0.0, 10.0, "" + case1.getSerialNumber(), "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 15.0, "客户号码：" + case1.getCustomerTel(), "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 20.0, "客户姓名：" + case1.getCustomerName(), "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 25.0, "办理时间：" + case1.getDealTime(), "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 30.0, "营销案应收金额:" + case1.getReceivableAmount() + "元", "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 35.0, "营销案实收金额:" + case1.getActualAmount() + "元", "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 40.0, "营销名称:", "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 45.0, "" + case1.getMarketName(), "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 50.0, "物品包名:", "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 55.0, "" + case1.getGoodsPackageName(), "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 60.0, "业务包名:", "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 65.0, "" + case1.getMarketPackageName(), "宋体", 3.0, 0, false, true, false);
    	BarcodePrinter.drawText(0.0, 70.0, "有效期止:" + case1.getDeadTime(), "宋体", 3.0, 0, false, true, false);
    	// A true result from checkStatus counts as an error. In that case the page is never
    	// printed or released, and errorMessage is shown.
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
		// Checking the status a second time catches an error raised while the bitmap was being
		// sent, even when printBitmap itself returned true.
		if (BarcodePrinter.checkStatus()) {
			Toast.makeText(mContext, BarcodePrinter.errorMessage, Toast.LENGTH_LONG).show();
			printResult = false;
		}
		// Disconnects whatever the outcome and then finishes, so one print attempt ends the
		// activity even when it fails.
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
     * Returns true only when the address passes the check, a default adapter exists, a device is
     * obtained and BarcodePrinter.connect succeeds. Every failing branch shows a toast and leaves
     * the result false.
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
				// getRemoteDevice throws IllegalArgumentException for a string that is not a valid
				// Bluetooth address, and nothing here catches it.
				myDevice = myBluetoothAdapter.getRemoteDevice(txtAddress);							
				if(myDevice == null)
				{
					Toast.makeText(this, "读取蓝牙设备错误", Toast.LENGTH_LONG).show();
				}
				else								
				{
					if(BarcodePrinter.connect(myBluetoothAdapter, myDevice)== false)
					{
						ToastUtil.showToast(this, "创建连接错误，请重新连接");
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
		// Setting the field to null after dismissing makes a second call do nothing. Any exception
		// from dismiss is printed and swallowed.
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
            // Runs only when SDKConstants holds an adapter that is off. If that adapter is null,
            // the branch below, which checks the address, is used instead.
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        } else if (address == null) {
            Intent serverIntent = new Intent(this, SDKDeviceListActivity.class);
            startActivityForResult(serverIntent, 1);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match initBluetooth and showBluetoothDialog: 1 is device selection and 2
        // is enabling Bluetooth. A cancelled selection leaves address unchanged.
        switch (requestCode) {
            case 1: // 选择设备
            	if (resultCode == Activity.RESULT_OK) {
            		address = data.getExtras().getString(SDKConstants.EXTRA_DEVICE_ADDRESS);
            	}
                break;
            // Once Bluetooth is on, the device list opens straight away. If the user refuses to
            // turn it on, the activity finishes without setting a result.
            case 2: // 开启蓝牙
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getApplicationContext(),
                    		MResource.getStringIdByName(mContext, "title_select_bounded"),
                            Toast.LENGTH_SHORT).show();
                    Intent serverIntent = new Intent(this,
                            SDKDeviceListActivity.class);
                    startActivityForResult(serverIntent, 1);
                } else {
                    Toast.makeText(this,
                    		MResource.getStringIdByName(mContext, "bt_not_enabled_leaving"),
                            Toast.LENGTH_SHORT).show();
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
		setContentView(MResource.getLayoutIdByName(mContext, "ipt_activity_marketprint"));
		
		// A missing extra fails the instanceof test, so it ends up in the same else branch as a
		// wrong-typed one.
		Serializable object = getIntent().getSerializableExtra("market");
		mBtnOK = (Button) findViewById(MResource.getViewIdByName(mContext, "copyright_ok"));
		if(object instanceof MarketCase){
			case1 = (MarketCase) getIntent().getSerializableExtra("market");
			if(case1 == null){
				mBtnOK.setClickable(false);
				ToastUtil.showToast(this, "内容为空");
			}else
			Log.i("case", case1.toString());
		}else {
			mBtnOK.setClickable(false);
			ToastUtil.showToast(this, "打印内容不是营销案发票");
		}
		// initView only runs with a case, because it dereferences case1 for every view.
		if (case1 != null) {
			initView();
		}
		setListener();
		initBluetooth();		//获取MAC地址
		// Built last, so a click can only use it after onCreate has returned.
		statusBox = new StatusBox(this, mBtnOK);
	}

/**
 * Builds a dialog with msg as its text; its OK button opens the device list with request 1, and
 * onActivityResult handles the result.
 */
public void showBluetoothDialog(final Context context,String msg){
				AlertDialog.Builder builder = new AlertDialog.Builder(ZKprintMarketCaseActivity.this);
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
