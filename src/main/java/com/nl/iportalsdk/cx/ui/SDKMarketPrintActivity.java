/*
 * Shows a marketing-case receipt and prints it on a Bluetooth printer. onCreate reads a MarketCase
 * from the "market" extra, fills the labels and wires the OK button only when that extra is a
 * non-null MarketCase. A click builds the print text in buildPrint, drains the shared
 * ConnectedThread.mmInStream and sends the request through a ConnectedThread bound to mHandler.
 * The handler gathers reply bytes as hex text until a PrintResponseVO can be parsed from them,
 * then ends the activity with the print outcome. onActivityResult covers device selection: it
 * creates the shared chat service and connects, and the handler closes the progress dialog that
 * this opens.
 */
package com.nl.iportalsdk.cx.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nl.iportalsdk.bean.GestureObj;
import com.nl.iportalsdk.bean.MarketCase;
import com.nl.iportalsdk.bean.OrderBean;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SDKMarketPrintActivity extends SDKBaseActivity{

	/**
	 * Static, so another screen can leave a signature here; onResume reads it.
	 */
	public static GestureObj gesture;
	private TextView mSignatureSeal;
	private TextView mBusinessSecondChecker;
	private Button mBtnOK;
	private ConnectedThread mConnectedThread;
	

	private String messageShow = "";
	private static final String TAG = "printActivity";
	private MarketCase marketCase;
		
		/**
		 * Holds the hex text of every reply chunk since the last reset, so a reply split across
		 * several messages is parsed as one.
		 */
		private StringBuffer mOutStringBuffer = new StringBuffer("");
		/**
		 * Sent back under "print_res" when the activity finishes after a parsed reply.
		 */
		private boolean printResult = true;
		
		// The Handler that gets information back from the BluetoothChatService
		private final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Four branches close the progress dialog or show a toast or dialog. Code 2
				// carries reply bytes from the printer link.
				switch (msg.what) {
				case 1:
					switch (msg.arg1) {
					case 4:
						closeProgress();
						Toast.makeText(getApplicationContext(),
								MResource.getStringIdByName(mContext, "title_connecting_to"), Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				case 2:
					
					final byte[] readBuf = (byte[])msg.obj;  
					// Appends rather than replaces, so a partial reply stays in the buffer until a
					// later chunk completes it.
					mOutStringBuffer.append(StringConvertUtils.byte2HexStr(readBuf));
					
					// A reply whose hex text starts with 1020 is answered with
					// requestReturnCommon(true) and is not parsed as a print result. The buffer is
					// then cleared so that the next reply starts fresh.
					if (mOutStringBuffer.toString().startsWith("1020")) {
							mConnectedThread.sendMessage(PosDataControlManager.requestReturnCommon(true), true);
							mOutStringBuffer.setLength(0);
							mOutStringBuffer = new StringBuffer("");
						
					} else {
						
						try {
							if (!"".equals(mOutStringBuffer.toString())) {
								PrintResponseVO data = new PrintResponseVO(mOutStringBuffer.toString());
								// A non-numeric success field throws here and takes the catch
								// path, which also keeps the buffer.
								int success = Integer.valueOf(data.getSuccess());
								// Success is 0 only. Any other number, for example 1, sets
								// printResult to false, but the activity still finishes with
								// result code 302.
								if (success == 0) {
									messageShow = "成功打印信息!";
									printResult = true;
									
									Intent i = new Intent();
									i.putExtra("print_res", printResult);
									setResult(302, i);
									finish();
									
								} else {
									printResult = false;
									messageShow = "打印失败!";
									
									Intent i = new Intent();
									i.putExtra("print_res", printResult);
									setResult(302, i);
									finish();
									
								}
							}
						} catch(Exception e) {
							e.printStackTrace();
							// the reply may still be incomplete; keep the buffer and wait for the rest
							return;
						}
						{
							// drop whatever is still pending on the input stream
							try {
								int available = ConnectedThread.mmInStream.available();
								if (available > 0) {
				        			ConnectedThread.mmInStream.skip(available);
				        		}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
					}
					
					break;
				case 3:
					byte[] toastBuf = (byte[]) msg.obj;
					new String(toastBuf);
					break;
				case 4:
					// Closes the progress dialog that onActivityResult opens before it connects.
					closeProgress();
					Toast.makeText(getApplicationContext(),
							"已经连接到: " + msg.getData().getString(SDKConstants.DEVICE_NAME), Toast.LENGTH_SHORT).show();
					break;
				case 5:
					closeProgress();
					showBluetoothDialog(SDKMarketPrintActivity.this, "连接蓝牙设备出错，请再选择另一设备进行连接！");
					break;
				}
			}

		};

	/**
	 * Builds one line per field, with label and value joined. The market name, goods package and
	 * business package each go on the line after their label. Amounts get 元 added, so a receivable
	 * amount of 50 becomes "营销案应收金额:50元". Every field is read from marketCase, so it must not be
	 * null when this runs.
	 */
	private String buildPrint(){
		String currentDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.SIMPLIFIED_CHINESE).format(new Date());
		String currentDateIdentifer = new SimpleDateFormat("yyyyMMddHHmmss",Locale.SIMPLIFIED_CHINESE).format(new Date());
		
		StringBuffer global_sb = new StringBuffer("");
		global_sb.setLength(0);
		global_sb.append("营销案流水号:").append(marketCase.getSerialNumber()+"\n")
		.append("客户号码：" + marketCase.getCustomerTel() + "\n")
		.append("客户姓名：" + marketCase.getCustomerName() + "\n")
		.append("办理时间：" + marketCase.getDealTime() + "\n")
		.append("营销案应收金额:" + marketCase.getReceivableAmount()+"元" + "\n")
		.append("营销案实收金额:" + marketCase.getActualAmount()+"元" + "\n")
		.append("营销案名称:" +"\n")
		.append(marketCase.getMarketName()+"\n")
		.append("物品包名:" + "\n")
		.append(marketCase.getGoodsPackageName()+"\n")
		.append("业务包名:" + "\n")
		.append(marketCase.getMarketPackageName()+"\n")
		.append("有效期止:" + marketCase.getDeadTime()+"\n");


		return global_sb.toString();
	}
	
	private TextView ipt_copyright_order_id;
	private TextView ipt_copyright_telephone;
	private TextView ipt_copyright_customer_name;
	private TextView ipt_copyright_deal_time;
	private TextView ipt_copyright_receiveAmount;
	private TextView ipt_copyright_real_price;
	private TextView ipt_copyright_marketName;
	private TextView ipt_copyright_businessNames;
	private TextView ipt_copyright_goodsNames;
	private TextView ipt_copyright_deadTime;
	
	private Context mContext;
	/**
	 * Looks up each label by resource name through MResource and fills it from marketCase. The two
	 * amounts are turned into text with 元 appended.
	 */
	private void initComponents() {
		ipt_copyright_order_id = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_order_id"));
		ipt_copyright_order_id.setText(marketCase.getSerialNumber());
		ipt_copyright_telephone = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_telephone"));
		ipt_copyright_telephone.setText(marketCase.getCustomerTel());
		ipt_copyright_customer_name = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_customer_name"));
		ipt_copyright_customer_name.setText(marketCase.getCustomerName());
		ipt_copyright_deal_time = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_deal_time"));
		ipt_copyright_deal_time.setText(marketCase.getDealTime());
		ipt_copyright_receiveAmount = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_receiveAmount"));
		ipt_copyright_receiveAmount.setText(String.valueOf(marketCase.getReceivableAmount())+"元");
		ipt_copyright_real_price = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_real_price"));
		ipt_copyright_real_price.setText(String.valueOf(marketCase.getActualAmount())+"元");
		ipt_copyright_marketName = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_marketName"));
		ipt_copyright_marketName.setText(marketCase.getMarketName());//营销案名称
		ipt_copyright_businessNames = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_businessNames"));
		ipt_copyright_businessNames.setText(marketCase.getMarketPackageName());//业务包 
		ipt_copyright_deadTime = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_deadTime"));
		ipt_copyright_deadTime.setText(marketCase.getDeadTime());
		ipt_copyright_goodsNames = (TextView) findViewById(MResource.getViewIdByName(mContext, "ipt_copyright_goodsNames"));
		ipt_copyright_goodsNames.setText(marketCase.getGoodsPackageName());//物品包名
	}
	
	private void setListener() {
		mBtnOK.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each click makes a new ConnectedThread on the shared socket with mHandler, so
				// replies come back to this activity.
				if (SDKConstants.mChatService != null
						&& SDKConstants.mmSocket != null) {
					mConnectedThread = new ConnectedThread(SDKConstants.mmSocket, mHandler, SDKMarketPrintActivity.this);
				}
				if (SDKConstants.mmSocket != null) {
					
					try {
		       			// Skips any bytes still waiting on the stream, so leftovers from earlier
		       			// exchanges are not read as part of the reply to this print.
		       			int available = ConnectedThread.mmInStream.available();
		       			if (available > 0) {
		         			ConnectedThread.mmInStream.skip(available);
		         		}
		       		} catch (IOException e1) {
		       			e1.printStackTrace();
		       		}
					// Sends the text from buildPrint, wrapped by requestReadPrint, over the
					// current connection.
					mConnectedThread.sendMessage(PosDataControlManager.requestReadPrint(buildPrint(), null), true);
				} else {
					showBluetoothDialog(SDKMarketPrintActivity.this, "未连接蓝牙设备，请选择设备进行连接！");
				}
			}
			
		});
	}
	
	public static OrderBean orderBean;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 1 is the device list. Its result carries the chosen device's address.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// Replaces the shared chat service with one bound to this activity's handler
				// before connecting, so connection outcomes close this activity's progress dialog.
				SDKConstants.mChatService = new BluetoothChatService(this,
						mHandler);
				String address = data.getExtras().getString(
						SDKConstants.EXTRA_DEVICE_ADDRESS);
				System.out.println("address=" + address);
				BluetoothDevice device = SDKConstants.mBluetoothAdapter
						.getRemoteDevice(address);
				mProgress = BaseHelper.showProgress(SDKMarketPrintActivity.this,
						null, getApplicationContext().getResources().getString(
								MResource.getStringIdByName(mContext, "title_connecting_to")), false, true);
				SDKConstants.mChatService.connect(device);
			}
			break;
		// Request 2: when it comes back OK, the device list opens under request 1. Otherwise a
		// toast is shown and the activity ends.
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(getApplicationContext(),
						MResource.getStringIdByName(mContext, "title_select_bounded"), Toast.LENGTH_SHORT)
						.show();

				Intent mIntent = new Intent(this, SDKDeviceListActivity.class);
				startActivityForResult(mIntent, 1);
			} else {
				Toast.makeText(this,
						MResource.getStringIdByName(mContext, "bt_not_enabled_leaving"), Toast.LENGTH_SHORT)
						.show();

				finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getLayoutIdByName(mContext, "ipt_activity_marketprint"));
		
		// Any extra that is not a MarketCase, including a missing one, leaves marketCase null and
		// the OK button unclickable.
		Serializable extra = getIntent().getSerializableExtra("market");
		mBtnOK = (Button)findViewById(MResource.getViewIdByName(mContext, "copyright_ok"));
		if (extra instanceof MarketCase) {
			marketCase = (MarketCase)getIntent().getSerializableExtra("market");
			if (marketCase == null) {
				mBtnOK.setClickable(false);
				ToastUtil.showToast(this, "内容为空");
			} else {
				Log.i("case", marketCase.toString());
			}
		} else {
			mBtnOK.setClickable(false);
			ToastUtil.showToast(this, "打印内容不是营销案发票");
		}
		
		// Adds this activity to the base class's shared activityList.
		activityList.add(this);
		
		// without a market case there is nothing to show or print
		if (marketCase != null) {
			initComponents();
			setListener();
		}
		//蓝牙初始化
		initBluetooth();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 接收签名回传的数据
	 */
	@Override
	protected void onResume() {
		// Both the static gesture and the seal label must be set. The gesture goes into the
		// label's tag, the hint is cleared, and the gesture bitmap is shown as the label's left
		// drawable.
		if (gesture != null && mSignatureSeal != null) {
			mSignatureSeal.setTag(gesture.gesture);
			mSignatureSeal.setHint("");
			mSignatureSeal.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(gesture.bitmap), null, null, null);
		}
		super.onResume();
	}
	
}
