/*
 * Runs a screen that reads an identity card over one of three links (USB OTG, NFC or Bluetooth)
 * and hands the card fields back to the calling activity as an Intent result. The chosen link is
 * held in connecttype (1 OTG, 2 NFC, 3 Bluetooth). That value, the Bluetooth reader address and
 * three server addresses live as rows of one SQLite table and are loaded in onCreate. Read-button
 * clicks, USB permission broadcasts and NFC tag intents each post a message to uiHandler.
 * uiHandler runs the read through the OTGReadCardAPI object, sets the result and finishes. The
 * device-list and server-address screens are started for a result and reread in onActivityResult.
 */
package com.syrirex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.oblarex.portol.R;

import com.lanvovel.idcard.OTGReadCardAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class idcardinterfaceActivity extends Activity {
	public static String nullstring = "";
	public static String idcardnullstring = "";
	public static String test = "";
	/**
	 * Default ticket. onCreate replaces it with the "loginTicket" extra, which is null when the
	 * caller did not supply one; every read call in uiHandler passes it on.
	 */
	public String logintick = "123456";
	private LinearLayout layout;
	private LinearLayout m_tl;
	private LinearLayout m_whload;
	private LinearLayout m_usb;

	private CheckBox rb_bluetooth;
	private CheckBox rb_USB;
	private CheckBox rb_NFC;
	
	/**
	 * These buttons are static and each onCreate reassigns them, so they point at the views of the
	 * most recently created instance.
	 */
	private static Button bluetoothbt;
	private static Button serverIpButton;
	private TextView m_title;
	private TextView read_tip;
	private static Button cmd_read_bt;
	
	private OTGReadCardAPI connectapi;
	private int screenHeight;
	private int screenWidth;
	private double ratioX;
	private double ratioY;
	private double ratioXY;
	private static ScreenScale screenScale;
	/**
	 * db and hlp are reassigned by each method that touches the table. Each method builds a new
	 * helper, runs its queries, then closes both, so no connection stays open between calls.
	 */
	private static SQLiteDatabase db; // 数据库操作
	private static DbHelper hlp;
	/**
	 * Set only in onCreate, before the first DbHelper is built. DbHelper reads it in its
	 * constructor, so setintegerdata and onActivityResult depend on onCreate having run first.
	 */
	private static String DBName;    //本地数据库文件名
	private static final String DBSetIPTab = "setipconfig";      //IP参数设置表
	/**
	 * One key/value table with every setting stored as text in the IP column: rows 1–3 hold server
	 * addresses, row 4 the Bluetooth reader address, and row 5 the connection type as a decimal
	 * string.
	 */
	public static String CreateSetIPTab = "CREATE TABLE IF NOT EXISTS ["+DBSetIPTab+"] ([ID] INTEGER PRIMARY KEY,[IP] VARCHAR)";
	/**
	 * Filled in onCreate and refilled in place by onActivityResult, always in the order ServerIP1,
	 * ServerIP2, ServerIP3. This same list instance is handed to the reader API constructor.
	 */
	private ArrayList<String> server_IP = null;        //数据服务器IP
	/**
	 * Static, so the last loaded addresses outlive an instance. A missing row leaves the previous
	 * value in place, which starts as empty.
	 */
	public static String ServerIP1 = "";  //数据服务器IP
	public static String ServerIP2 = "";  //数据服务器IP
	public static String ServerIP3 = "";  //数据服务器IP
	public static String BD_address = "";  //蓝牙地址
	private String[][] techList;
	private PendingIntent pendingIntent = null;
	private IntentFilter intentfilter = null;
	private NfcAdapter nfcadapter = null;
	private Context contextx;
	/**
	 * Message codes for uiHandler. Its switch uses the literal values 15, 16 and 17, so the
	 * constants and the case labels must change together.
	 */
	private static final int MESSAGE_READER = 15;
	private static final int MESSAGE_CLEAR_ITEMS = 16;
	private static final int MESSAGE_Bluetooth = 17;
	/**
	 * Action the USB permission receiver filters on; the receiver is registered in onCreate with
	 * this filter.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * Extra key under which the device list screen returns the chosen Bluetooth address.
	 */
	public static String KEY = "device_address";
	/**
	 * Current read link: 1 USB OTG, 2 NFC, 3 Bluetooth. Starts at 3 and is overwritten from row 5
	 * in onCreate when that row exists.
	 */
	private int connecttype = 3;
	/**
	 * Set to 1 while an NFC read is queued or running. onNewIntent drops tags while it is set, and
	 * uiHandler clears it when a read ends.
	 */
	private int nfc_lock = 0;
	private Intent myintent = null;
	private BluetoothAdapter mBtAdapter;
	/**
	 * Request codes matched in onActivityResult. Bluetooth enable requests use the literal 2,
	 * which onActivityResult leaves to the superclass.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 22;
	private static final int REQUEST_SERVER_IP = 11;

	public static String flagti = "1";
	/**
	 * Routes matching tag intents to this activity while it is in the foreground; Android only
	 * accepts this call while the activity is resumed. It needs Nfcsetup to have run, and each
	 * call to it or to Nfcstop sits behind a null check on nfcadapter.
	 */
	private void Nfcinitialize() {
		nfcadapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[] { intentfilter }, techList);
	}

	/**
	 * Counterpart of Nfcinitialize. onPause calls it in NFC mode because dispatch has to be turned
	 * off before the activity leaves the foreground.
	 */
	private void Nfcstop() {
		nfcadapter.disableForegroundDispatch(this);
	}

	private void Nfcsetup() {
		// SINGLE_TOP makes a discovered tag reach the running instance through onNewIntent instead
		// of starting a new copy of this activity.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		intentfilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		intentfilter.addCategory(Intent.CATEGORY_DEFAULT);

		// Only tags exposing NfcB match the tech filter.
		techList = new String[][] { new String[] { NfcB.class.getName() } };
	}

	/**
	 * Returns 1 when the first 17 characters form six letter-or-digit pairs separated by colons,
	 * else 0; characters after index 16 are not checked. Example: "00:1A:7D:DA:71:13" returns 1,
	 * "001A7DDA7113" returns 0 on its length of 12, and "00-1A-7D-DA-71-13" returns 0 at index 2.
	 * A null argument throws at isEmpty.
	 */
	public int checkmac(String checkAdress) {
		if (checkAdress.isEmpty() || checkAdress.length() < 17) {
			return 0;
		} else {
			for (int i = 0; i < 17; i++) {
				// Indices 2, 5, 8, 11 and 14 are the separator slots between the six pairs.
				if (i == 2 || i == 5 || i == 8 || i == 11 || i == 14) {
					if (!(checkAdress.charAt(i) == ':')) {
						return 0;
					}
				} else if (!Character.isLetter(checkAdress.charAt(i)) && !Character.isDigit(checkAdress.charAt(i))) {
					return 0;
				}
			}
			return 1;
		}
	}

	/**
	 * Decodes the stream and closes it in finally, so the stream is closed even when decoding
	 * throws. An IOException from close is ignored.
	 */
	public Bitmap InputStreamToBitmap(InputStream is) {
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public Drawable BitmapToDrawable(Bitmap bm) {
		return new BitmapDrawable(bm);
	}

	/**
	 * Opens the settings table under DBName at schema version 2. onUpgrade is empty, so a database
	 * stored at an older version is opened without schema changes.
	 */
	private static class DbHelper extends SQLiteOpenHelper {  //自定义数据库类以及表结构
		DbHelper(Context context) {
			// DBName is read here, at construction, so it must already be set.
			super(context, DBName, null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.e("ERROR", "test here DBOperation this channel onCreate");
			// IF NOT EXISTS leaves an existing table untouched.
			db.execSQL(CreateSetIPTab);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	//设置连接方式值
	public void setintegerdata(int intinitilize) {    
		// Upserts row 5 with the connection type: it queries for the row first, then inserts when
		// it is absent and updates it otherwise. Example: a first click on the OTG box inserts
		// (5,'1'), and a later Bluetooth click updates it to '3'. onCreate reads the value back on
		// the next start.
		hlp = new DbHelper(idcardinterfaceActivity.this); 
		db = hlp.getWritableDatabase();
		
		String sql;
		Cursor sqliteSEL = db.rawQuery("select IP from " + DBSetIPTab + " where ID=5;", null);   //最后设置连接方式
		boolean isOKAS = false;
		if (sqliteSEL.moveToFirst() && !sqliteSEL.isAfterLast()) {
			isOKAS = true;
		}
		sqliteSEL.close();
		if (isOKAS == false) {
			sql = "insert into " + DBSetIPTab + " (ID,IP) values(5,'" + String.valueOf(intinitilize) + "');";
			db.execSQL(sql);
		} else {
			sql = "update setipconfig set IP='" + String.valueOf(intinitilize) + "' where ID=5;";
			db.execSQL(sql);
		}	
		db.close();
		hlp.close();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result of the device list screen. The Bluetooth button was disabled when the list
		// opened, so its image and enabled state are restored before the result code is checked,
		// which covers a cancelled list as well.
		if (requestCode == REQUEST_CONNECT_DEVICE) {
			Bitmap bitmap = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_hd_3.jpg"));
			bluetoothbt.setBackgroundDrawable(BitmapToDrawable(bitmap));
			bluetoothbt.setEnabled(true);
			// On any result other than RESULT_OK the method returns here, skipping the save and
			// the superclass call.
			if (resultCode != Activity.RESULT_OK)
				return;
			// The address returned under KEY is saved as row 4, becomes BD_address and is pushed
			// to the reader API through setmac.
			String address = data.getStringExtra(idcardinterfaceActivity.KEY);

			// Same check-then-insert-or-update pattern as setintegerdata, applied to row 4 with
			// bound arguments.
			hlp = new DbHelper(idcardinterfaceActivity.this); 
			db = hlp.getWritableDatabase();
			String sql;
			Cursor sqliteSELDB = db.rawQuery("select IP from " + DBSetIPTab + " where ID=4;", null);// 蓝牙mac
			boolean isOK = false;
			if (sqliteSELDB.moveToFirst() && !sqliteSELDB.isAfterLast()) {
				isOK = true;
			}
			sqliteSELDB.close();
			if (isOK == false) {
				sql = "insert into " + DBSetIPTab + " (ID,IP) values(4,?);";
				db.execSQL(sql, new Object[] { String.valueOf(address) });
			} else {
				sql = "update setipconfig set IP=? where ID=4;";
				db.execSQL(sql, new Object[] { String.valueOf(address) });
			}
			db.close();
			hlp.close();
			BD_address = address;
			connectapi.setmac(BD_address);

		}
		// Result of the server address screen. Rows 1–3 are reread into the static addresses and
		// server_IP is rebuilt in place, whatever the result code.
		if (requestCode == REQUEST_SERVER_IP) {

			// Cleared first so the list ends with exactly three entries after the adds below.
			server_IP.clear();

			hlp = new DbHelper(idcardinterfaceActivity.this); 
			db = hlp.getWritableDatabase();
			
			Cursor sqliteSEL_1 = db.rawQuery("select IP from " + DBSetIPTab + " where ID=1;", null);
			if (sqliteSEL_1.moveToFirst() && !sqliteSEL_1.isAfterLast()) {
				// trim drops surrounding whitespace. When the row is missing, the old value stays.
				ServerIP1 = sqliteSEL_1.getString(0).trim();
			}
			sqliteSEL_1.close();
			 
			
			Cursor sqliteSEL_2 = db.rawQuery("select IP from " + DBSetIPTab + " where ID=2;", null);
			if (sqliteSEL_2.moveToFirst() && !sqliteSEL_2.isAfterLast()) {
				ServerIP2 = sqliteSEL_2.getString(0).trim();
			}
			sqliteSEL_2.close();
			
			Cursor sqliteSEL_3 = db.rawQuery("select IP from " + DBSetIPTab + " where ID=3;", null);
			if (sqliteSEL_3.moveToFirst() && !sqliteSEL_3.isAfterLast()) {
				ServerIP3 = sqliteSEL_3.getString(0).trim();
			}
			sqliteSEL_3.close();
			db.close();
			hlp.close();
			server_IP.add(ServerIP1);
			server_IP.add(ServerIP2);
			server_IP.add(ServerIP3);
			
			// Re-enables the server button, which its click listener disabled.
			Bitmap bitmap = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_hd_2.jpg"));
			serverIpButton.setBackgroundDrawable(BitmapToDrawable(bitmap));
			serverIpButton.setEnabled(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ScreenScale is constructed from this activity before its static getters are read below.
		idcardinterfaceActivity.this.screenScale = new ScreenScale(idcardinterfaceActivity.this);
		screenHeight = ScreenScale.getDisplay().getHeight();
		screenWidth = ScreenScale.getDisplay().getWidth();
		// These ratios scale the m_tl margins. Small screens get fixed values instead, with width
		// and height checked separately. Example: a 240-wide, 320-high screen gets ratioX 0.4 and
		// ratioY 0.4, so the left margin becomes (int)(10*0.4)=4 px and the top margin
		// (int)(15*0.4)=6 px.
		ratioX = ScreenScale.getRatioX();
		ratioY = ScreenScale.getRatioY();
		// 适配小分辨率
		if (screenWidth == 240) {
			ratioX = 0.4;	
		} 
		if(screenHeight == 320) {
			ratioY = 0.4;
		}
		if (screenWidth == 320) {
			ratioX = 0.6;	
		}
		if(screenHeight == 480) {
			ratioY = 0.6;
		}
		ratioXY = ScreenScale.getRatioY();
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, which replaces the default ticket
		// with null.
		logintick = intent.getStringExtra("loginTicket");
		//titlebar颜色
		View titleView = findViewById(android.R.id.title);
		// The window's own title view is looked up before setContentView. Its text turns white and
		// its parent gets the green background.
		TextView titleTextView = (TextView) titleView;
		titleTextView.setTextColor(Color.WHITE);
		View parent = (View)titleView.getParent();
		parent.setBackgroundColor(Color.parseColor("#008000"));
		
		
		contextx = idcardinterfaceActivity.this;
		server_IP = new ArrayList<String>();
		// Receives the answer to a USB permission request; it stays registered until onDestroy.
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		registerReceiver(mUsbReceiver, filter);
		// The reader API is created while server_IP is still empty; the list is filled later in
		// this method.
		connectapi = new com.lanvovel.idcard.OTGReadCardAPI(contextx, server_IP);
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		nfcadapter = NfcAdapter.getDefaultAdapter(this);
		// The NFC pending intent, filter and tech list are prepared only on devices that have an
		// adapter.
		if (nfcadapter != null) {
			Nfcsetup();
		}
	    //垂直布局
		layout = new LinearLayout(this);
		// Root vertical layout holds the title, then m_tl with the mode rows and the read button,
		// then read_tip, which is added after the button listeners.
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams totl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		totl.setMargins(0, 0, 0, 0);
		//垂直布局下TextView
		this.m_title = new TextView(this);
		this.m_title.setText("身份证读取");
		this.m_title.setTextColor(Color.BLACK);
		this.m_title.setTextSize(25);
		this.m_title.setGravity(Gravity.CENTER);
		layout.addView(this.m_title);
		m_title.setLayoutParams(totl);
		
	    //垂直布局下 垂直布局控件
		this.m_tl = new LinearLayout(this);
		LinearLayout.LayoutParams total = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Only these margins follow ratioX and ratioY; the button sizes set further down are fixed
		// pixel values.
		total.setMargins((int) (10.0 * this.ratioX), (int) (15.0 * this.ratioY), (int) (10.0 * this.ratioX), (int) (6.0 * this.ratioY));
		this.m_tl.setOrientation(LinearLayout.VERTICAL);
		this.m_tl.setBackgroundColor(Color.WHITE);
		this.m_tl.setLayoutParams(total);
		layout.addView(this.m_tl);
		
		//水平布局控件1：蓝牙
		this.m_whload = new LinearLayout(this);
		LinearLayout.LayoutParams zlayoutm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.m_whload.setOrientation(LinearLayout.HORIZONTAL);
		this.m_whload.setBackgroundColor(Color.WHITE);
		this.m_whload.setLayoutParams(zlayoutm);
		
		//m_NFC
		rb_NFC = new CheckBox(this);
		rb_NFC.setText("NFC方式读卡");
		rb_NFC.setTextColor(Color.BLACK);
		rb_NFC.setTextSize(18);
		
		
		//m_bt，蓝牙读卡
		rb_bluetooth = new CheckBox(this);
		rb_bluetooth.setText("蓝牙方式读卡");
		rb_bluetooth.setTextColor(Color.BLACK);
		rb_bluetooth.setTextSize(18);
		this.m_whload.addView(rb_bluetooth);
		
		bluetoothbt = new Button(this);
		bluetoothbt.setText("");
		this.m_whload.addView(bluetoothbt);
		this.m_tl.addView(this.m_whload);
		
		
		//水平布局控件2：OTG
		this.m_usb = new LinearLayout(this);
		LinearLayout.LayoutParams layoutm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.m_usb.setOrientation(LinearLayout.HORIZONTAL);
		this.m_usb.setBackgroundColor(Color.WHITE);
		this.m_usb.setLayoutParams(layoutm);
		
				
	    // The NFC box has no row of its own. It goes straight into m_tl, between the Bluetooth row
	    // and the OTG row.
	    this.m_tl.addView(rb_NFC);
		
	
		rb_USB = new CheckBox(this);
		rb_USB.setText("OTG方式读卡");
		rb_USB.setTextColor(Color.BLACK);
		rb_USB.setTextSize(18);
		this.m_usb.addView(rb_USB);
		
		serverIpButton = new Button(this);
		serverIpButton.setText("");
		this.m_usb.addView(serverIpButton);
		this.m_tl.addView(this.m_usb);  //垂直布局下 水平布局控件2
		
		
		cmd_read_bt = new Button(this);
		cmd_read_bt.setText("");
		this.m_tl.addView(cmd_read_bt);
		
			
		setContentView(layout);
		// 设置读卡按钮
		android.view.ViewGroup.LayoutParams params_chb = cmd_read_bt.getLayoutParams();
		// params_chb exists only because addView already ran. A LinearLayout parent gives its
		// children LinearLayout.LayoutParams, a MarginLayoutParams subclass, which is why the cast
		// below holds.
		params_chb.height = 100;
		params_chb.width = 450;
		MarginLayoutParams mar_chb = (MarginLayoutParams) params_chb;
		mar_chb.setMargins(30, 30, 0, 0);
		cmd_read_bt.setLayoutParams(params_chb);
		// The leading slash makes the resource path absolute, so the lookup does not depend on the
		// package of the class it is called on. The anonymous listeners below rely on this when
		// they call this.getClass().
		Bitmap bitmap0 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));
		cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap0));

		// 设置蓝牙连接按钮
		android.view.ViewGroup.LayoutParams params_bt = bluetoothbt.getLayoutParams();
		params_bt.height = 100;
		params_bt.width = 120;
		MarginLayoutParams mar_bt = (MarginLayoutParams) params_bt;
		mar_bt.setMargins(30, 0, 0, 0);
		bluetoothbt.setLayoutParams(params_bt);
		Bitmap bitmap1 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_hd_3.jpg"));
		bluetoothbt.setBackgroundDrawable(BitmapToDrawable(bitmap1));

		// 设置服务器IP按钮
		android.view.ViewGroup.LayoutParams params_wi = serverIpButton.getLayoutParams();
		params_wi.height = 100;
		params_wi.width = 120;
		MarginLayoutParams mar_wi = (MarginLayoutParams) params_wi;
		mar_wi.setMargins(30, 0, 0, 0);
		serverIpButton.setLayoutParams(params_wi);
		Bitmap bitmap2 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_hd_2.jpg"));
		serverIpButton.setBackgroundDrawable(BitmapToDrawable(bitmap2));

		// 居中偏移，未使用
		if (screenWidth > 400) {
			int leftCenter = (screenWidth - 400) / 2;
		}

		// 读卡背景按钮
		this.m_tl.setLayoutParams(total);
		cmd_read_bt.setLayoutParams(params_chb);

		cmd_read_bt.setOnClickListener(new OnClickListener() {       //读卡按钮
			public void onClick(View v) {			
				// NFC reads start from tag intents in onNewIntent, so the button does nothing in
				// mode 2.
				if(connecttype != 2){
					Bitmap bitmap1 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq_c.jpg"));
					cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap1));
					// Stays disabled until a handler branch, the USB receiver or the checks below
					// restore it.
					cmd_read_bt.setEnabled(false);
					
					if(connecttype == 1){
					//OTG读卡
			        read_tip.setText("      \t\t正在读卡，请稍候...");
	    			read_tip.setTextColor(Color.RED);
	    			read_tip.setVisibility(View.VISIBLE);
					// A zero-delay post runs the read in a later pass of the main looper, after
					// this click returns and the tip has been set.
					uiHandler.sendEmptyMessageDelayed(MESSAGE_READER, 0); }
					else if(connecttype == 3){
						// Bluetooth needs a stored reader address. When checkmac rejects
						// BD_address, a dialog shows and the button is restored instead of
						// reading.
						int b = checkmac(BD_address);
						if(b != 1){
							new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("未设置蓝牙读卡设备！").setPositiveButton("确定",null).show();
							cmd_read_bt.setEnabled(true);
							cmd_read_bt.setFocusable(true);
							Bitmap bitmapt = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));

							cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmapt));	
							}else if(BD_address.length() < 10){
							new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("未设置蓝牙读卡设备！").setPositiveButton("确定",null).show();
							cmd_read_bt.setEnabled(true);
							cmd_read_bt.setFocusable(true);
							Bitmap bitmapt = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));

							cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmapt));	
						}
						else{					
						// 蓝牙读卡
						read_tip.setText("      \t\t正在读卡，请稍候...");
		    			read_tip.setTextColor(Color.RED);
		    			read_tip.setVisibility(View.VISIBLE);
						uiHandler.sendEmptyMessageDelayed(MESSAGE_Bluetooth, 0);
					}
					}else {
					// A connecttype outside 1–3 only restores the button.
					Bitmap bitmap = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));
					cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap));
					cmd_read_bt.setEnabled(true);
				}
				}
				
			}
		});

		/**
		 * 设置IP
		 */
		serverIpButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The button keeps the pressed image and stays disabled until onActivityResult
				// handles REQUEST_SERVER_IP.
				Bitmap bitmap = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_hd_20.jpg"));
				serverIpButton.setBackgroundDrawable(BitmapToDrawable(bitmap));
				serverIpButton.setEnabled(false);	
				Intent serverintent = new Intent(contextx, idcardSetServerIPActivity.class);
				startActivityForResult(serverintent, REQUEST_SERVER_IP);
			}
		});

		

		/**
		 * 蓝牙设置按钮
		 */
		bluetoothbt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Switches to Bluetooth in memory only, without rewriting row 5, and turns off NFC
				// dispatch. It asks to enable Bluetooth when it is off, then opens the device
				// list; both screens are started in that order without waiting for each other.
				Bitmap bitmap = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_hd_30.jpg"));
				bluetoothbt.setBackgroundDrawable(BitmapToDrawable(bitmap));
				bluetoothbt.setEnabled(false);
				connecttype = 3;
				if(nfcadapter != null){Nfcstop();} 
				if (!mBtAdapter.isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, 2);
				}
					Intent serverintent = new Intent(contextx, idcardDeviceListActivity.class);
					startActivityForResult(serverintent, REQUEST_CONNECT_DEVICE);

			}
		});

		// read_tip is shown only in NFC mode or while a read is running.
		LinearLayout.LayoutParams diff = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		diff.setMargins(0, 20, 0, 0);
		read_tip = new TextView(this);
		read_tip.setText("NFC方式读卡时请直接将身份证放置手持设备天线处，直到刷卡结束再移开。");
		read_tip.setTextColor(Color.BLACK);
		read_tip.setTextSize(18);
		layout.addView(read_tip);
		read_tip.setLayoutParams(diff);

		/**
		 * 从usingservice.db数据库中读取配置
		 */
		DBName = "usingservice.db";
		hlp = new DbHelper(idcardinterfaceActivity.this);
		db = hlp.getWritableDatabase();
 
		// Rows 1–5 are each read if present. An absent row leaves its static field, or
		// connecttype, unchanged.
		Cursor db_1 = db.rawQuery("select IP from " + DBSetIPTab + " where ID=1;", null);
		if (db_1.moveToFirst() && !db_1.isAfterLast()) {
			ServerIP1 = db_1.getString(0).trim();
		}
		db_1.close();

		Cursor db_2 = db.rawQuery("select IP from " + DBSetIPTab + " where ID=2;", null);
		if (db_2.moveToFirst() && !db_2.isAfterLast()) {
			ServerIP2 = db_2.getString(0).trim();
		}
		db_2.close();

		Cursor db_3 = db.rawQuery("select IP from " + DBSetIPTab + " where ID=3;", null);
		if (db_3.moveToFirst() && !db_3.isAfterLast()) {
			ServerIP3 = db_3.getString(0).trim();
		}
		db_3.close();
		
		Cursor db_4 = db.rawQuery("select IP from " + DBSetIPTab + " where ID=4;", null); // 蓝牙mac
		if (db_4.moveToFirst() && !db_4.isAfterLast()) {
			BD_address = db_4.getString(0).trim();
		}
		db_4.close();
		
		Cursor db_5 = db.rawQuery("select IP from " + DBSetIPTab + " where ID=5;", null); // 最后设置连接方式
		if (db_5.moveToFirst() && !db_5.isAfterLast()) {
			
				// Row 5 is written only by setintegerdata with String.valueOf(int), so it parses
				// back to the same int.
				connecttype = Integer.valueOf(db_5.getString(0).trim());
			}
		db_5.close();
		db.close();
		hlp.close();
		// Index 0–2 follow rows 1–3.
		server_IP.add(ServerIP1);
		server_IP.add(ServerIP2);
		server_IP.add(ServerIP3);      //加入IP地址
	    if(connecttype == 2){
		read_tip.setVisibility(View.VISIBLE);
	    }else {read_tip.setVisibility(View.GONE);}
	    
	    // The checkbox state mirrors the loaded mode. In NFC mode without an adapter only the
	    // dialog shows and no box is checked.
	    if(connecttype == 1){
	    	rb_bluetooth.setChecked(false);
	    	rb_USB.setChecked(true);
	    	rb_NFC.setChecked(false);
		}
		
		if(connecttype == 2){
				if( nfcadapter == null ){
				 new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("设备不支持NFC！").setPositiveButton("确定",null).show();
				 }else {
					 if( !nfcadapter.isEnabled() ){
						 new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("NFC未打开！").setPositiveButton("确定",null).show();
					 }
			    	rb_bluetooth.setChecked(false);
			    	rb_USB.setChecked(false);
			    	rb_NFC.setChecked(true);
				 }
		}
	    if(connecttype == 3){
	    	rb_bluetooth.setChecked(true);
	    	rb_USB.setChecked(false);
	    	rb_NFC.setChecked(false);
			
			// Request code 2 comes back to onActivityResult, which passes it to the superclass.
			if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2);
			}
		}
	    
	    // The three boxes act as one choice. Each click re-checks its own box (a click on a
	    // checked CheckBox would otherwise uncheck it), clears the other two, stores the mode
	    // through setintegerdata and updates read_tip.
	    rb_bluetooth.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				rb_USB.setChecked(false);
		    	rb_bluetooth.setChecked(true);
		    	rb_NFC.setChecked(false);
		    	connecttype = 3;
		    	setintegerdata(connecttype);
		    	read_tip.setVisibility(View.GONE);
		    	if (!mBtAdapter.isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, 2);
				}
			}
		});
	    
	    rb_USB.setOnClickListener(new OnClickListener() {//OTG

			public void onClick(View v) {
				rb_USB.setChecked(true);
		    	rb_bluetooth.setChecked(false);
		    	rb_NFC.setChecked(false);
		    	connecttype = 1;
		    	setintegerdata(connecttype);
		    	read_tip.setVisibility(View.GONE);
			}
		});
	    
	    rb_NFC.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				//设备不支持NFC时取消勾选
				if( nfcadapter == null ){
					rb_NFC.setChecked(false);
				 new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("设备不支持NFC！").setPositiveButton("确定",null).show();
				 }
				else{
					rb_USB.setChecked(false);
			    	rb_bluetooth.setChecked(false);
			    	rb_NFC.setChecked(true);
			    	
			    	connecttype = 2;
			    	setintegerdata(connecttype);
			    	// Enabling dispatch works here because a click only arrives while the activity
			    	// is resumed.
			    	Nfcinitialize();
			    	//显示帮助信息
			    	read_tip.setText("NFC方式读卡时请直接将身份证放置手持设备天线处，直到刷卡结束再移开。");
			    	read_tip.setTextColor(Color.BLACK);
			    	read_tip.setTextSize(18);
			    	read_tip.setVisibility(View.VISIBLE);
				    // NFC未打开时提示
				    if( !nfcadapter.isEnabled() ){
					 new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("NFC未打开！").setPositiveButton("确定",null).show();
				    } 
				}
			}
		});
	    
	    
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mUsbReceiver);
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Tag intents from foreground dispatch arrive here. In OTG or Bluetooth mode they only
		// raise a dialog, and while nfc_lock is 1 they are dropped. Otherwise the intent is kept
		// in myintent for uiHandler case 16, and the lock stays taken until that case ends.
		super.onNewIntent(intent);
		if (connecttype == 1) {
			new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("目前处于OTG模式！").setPositiveButton("确定",null).show();
		}else if (connecttype == 3) {
			new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("目前处于蓝牙模式！").setPositiveButton("确定",null).show();
		}		
		else if (nfc_lock == 1) {
			return;
		} else {
			myintent = intent;
			nfc_lock = 1;
			// The writeFile calls in this class write trace lines through the reader API around
			// the NFC path.
			connectapi.writeFile("come into onNewIntent 2");
			read_tip.setText("      \t\t正在读卡，请稍候...");
			read_tip.setTextColor(Color.RED);
			read_tip.setVisibility(View.VISIBLE);
			uiHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_ITEMS, 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Menu item ids are compared with R.string values. Each branch changes connecttype in
		// memory only, without writing row 5, and returns true to mark the item handled; any other
		// id returns false.
		switch (item.getItemId()) {
		case R.string.strNotificationClickToView: {
			m_title.setText("身份证识别蓝牙模式");
			connecttype = 3;
			if(nfcadapter != null){Nfcstop();}
			if (!mBtAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2);
			}
			// Re-sends the stored address to the reader API for the Bluetooth mode.
			connectapi.setmac(BD_address);

			return true;
		}
		case R.string.strNotificationDownloadError: {

			// Either asks to enable Bluetooth or, when it is already on, opens the device list,
			// never both.
			if (!mBtAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2);
			} else {
				Intent serverintent = new Intent(contextx, idcardDeviceListActivity.class);
				startActivityForResult(serverintent, REQUEST_CONNECT_DEVICE);
			}
			return true;
		}
		case R.string.strNotificationClickToContinue: {
			Intent serverintent = new Intent(contextx, idcardSetServerIPActivity.class);
			startActivityForResult(serverintent, REQUEST_SERVER_IP);
			return true;
		}

		case R.string.strNotificationClickToInstall: {
				m_title.setText("身份证识别OTG模式");
				connecttype = 1;
				if(nfcadapter != null){Nfcstop();}
				return true;
			}
		case R.string.strNotificationClickToRetry: {
			if(nfcadapter != null) {

				m_title.setText("身份证识别NFC模式");
				connecttype = 2;
				if(nfcadapter != null){Nfcinitialize();}
				
				return true;
				} else{
					new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("本机不支持功能！").setPositiveButton("确定",null).show();
					return true;
				}
		}
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only NFC mode, or any value other than 1 and 3, turns dispatch off here.
		if(connecttype == 1 || connecttype == 3 ){
			
		}
		else if(nfcadapter != null){Nfcstop();}
	}

	@Override
	protected void onResume() {
		super.onResume();
		 // Re-enables the dispatch that onPause turned off, in the same modes, with trace lines
		 // written through the reader API.
		 if(connecttype == 1 || connecttype == 3 ){
			
		}
		else{
		connectapi.writeFile("come into onResume 1");
		if(nfcadapter != null){Nfcinitialize();}
		connectapi.writeFile("come into onResume 2");
		connectapi.writeFile("pass onNewIntent 1.111111 action=" + getIntent().getAction());}
	}

	
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() { // usb授权侦听
		// On a grant with a device attached, the OTG read is posted; on refusal, the read button
		// is restored. A grant with no device extra posts nothing and leaves the button as it is.
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				// Locks on the receiver object itself.
				synchronized (this) {
					UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// device 为设备对象，该对象封装了该设备的一些信息 ，如：VerdorID、ProductID等等

					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if ( device != null) {
							uiHandler.sendEmptyMessageDelayed(MESSAGE_READER, 0);
						}

					} else {
						// 监听放弃授权或者授权失败
						cmd_read_bt.setEnabled(true);
						cmd_read_bt.setFocusable(true);
						Bitmap bitmap2 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));
						cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap2));
					}
				}
			}
		}
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that initialises this field, the
	 * one creating the activity, so every read and the dialogs it opens run on the main thread.
	 */
	private final Handler uiHandler = new Handler() { // 主线程接收信息后操作主界面

		@Override
		public void handleMessage(Message msg) {

			
			// Each branch that finishes calls setResult(RESULT_OK) and finish() with all 14 keys
			// present, using empty strings on failure. Callers tell outcomes apart by the "Result"
			// text: 2, 41, 42, 43 or 90.
			switch (msg.what) {
			case 15: { //OTG读卡

				// 查询链接状态
				int connectStatus = connectapi.ConnectStatus();
				Log.e("For Test", " ConnectStatus TT=" + connectStatus);

				if (connectStatus == 0) {  //错误码：0 未连接
					new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("设备未连接！").setPositiveButton("确定",null).show();
					cmd_read_bt.setEnabled(true);
					cmd_read_bt.setFocusable(true);
					Bitmap bitmap2 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));
					cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap2));
					read_tip.setVisibility(View.GONE);
				} else if (connectStatus == 2) {
					read_tip.setVisibility(View.GONE);
					break;
				} else {                  
					// Reads through USB with the login ticket; the switch below maps the returned
					// code.
					int readResult = connectapi.OTGReadCard(logintick);         //读卡
					Log.e("For Test", " ReadCard TT=" + readResult);
					if (readResult == 2) {  //错误码：2 接收数据超时
						new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("接收数据超时！").setPositiveButton("确定",null).show();
						cmd_read_bt.setEnabled(true);
						cmd_read_bt.setFocusable(true);
						Bitmap bitmap2 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));
						cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap2));
						read_tip.setVisibility(View.GONE);
						Intent intent = new Intent();
						intent.putExtra("Result", "2");
						intent.putExtra("Name", "");
						intent.putExtra("SexL", "");
						intent.putExtra("NationL", "");
						intent.putExtra("BornL", "");
						intent.putExtra("Address", "");
						intent.putExtra("CardNo", "");
						intent.putExtra("Police", "");
						intent.putExtra("Activity", "");
						intent.putExtra("bitmap", "");
						intent.putExtra("Keyback", "");
						intent.putExtra("SDKVersion", "");
						intent.putExtra("SDKName", "");
						intent.putExtra("ReadType", "");
						idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
						finish();		
						
					} else if (readResult == 41) {   //错误码：41 读卡失败
						new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("读卡失败！").setPositiveButton("确定",null).show();
						cmd_read_bt.setEnabled(true);
						cmd_read_bt.setFocusable(true);
						Bitmap bitmap2 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));
						cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap2));
						read_tip.setVisibility(View.GONE);
						Intent intent = new Intent();
						intent.putExtra("Result", "41");
						intent.putExtra("Name", "");
						intent.putExtra("SexL", "");
						intent.putExtra("NationL", "");
						intent.putExtra("BornL", "");
						intent.putExtra("Address", "");
						intent.putExtra("CardNo", "");
						intent.putExtra("Police", "");
						intent.putExtra("Activity", "");
						intent.putExtra("bitmap", "");
						intent.putExtra("Keyback", "");
						intent.putExtra("SDKVersion", "");
						intent.putExtra("SDKName", "");
						intent.putExtra("ReadType", "");
						idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
						finish();
						
					} else if (readResult == 42) { //错误码：42 没有找到服务器
						new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("没有找到服务器！").setPositiveButton("确定",null).show();
						cmd_read_bt.setEnabled(true);
						cmd_read_bt.setFocusable(true);
						Bitmap bitmap2 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));
						cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap2));
						read_tip.setVisibility(View.GONE);
						Intent intent = new Intent();
						intent.putExtra("Result", "42");
						intent.putExtra("Name", "");
						intent.putExtra("SexL", "");
						intent.putExtra("NationL", "");
						intent.putExtra("BornL", "");
						intent.putExtra("Address", "");
						intent.putExtra("CardNo", "");
						intent.putExtra("Police", "");
						intent.putExtra("Activity", "");
						intent.putExtra("bitmap", "");
						intent.putExtra("Keyback", "");
						intent.putExtra("SDKVersion", "");
						intent.putExtra("SDKName", "");
						intent.putExtra("ReadType", "");
						idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
						finish();
						
					} else if (readResult == 43) {  //错误码：43 服务器忙
						new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("服务器忙！").setPositiveButton("确定",null).show();
						cmd_read_bt.setEnabled(true);
						cmd_read_bt.setFocusable(true);
						Bitmap bitmap2 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));
						cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap2));
						read_tip.setVisibility(View.GONE);
						Intent intent = new Intent();
						intent.putExtra("Result", "43");
						intent.putExtra("Name", "");
						intent.putExtra("SexL", "");
						intent.putExtra("NationL", "");
						intent.putExtra("BornL", "");
						intent.putExtra("Address", "");
						intent.putExtra("CardNo", "");
						intent.putExtra("Police", "");
						intent.putExtra("Activity", "");
						intent.putExtra("bitmap", "");
						intent.putExtra("Keyback", "");
						intent.putExtra("SDKVersion", "");
						intent.putExtra("SDKName", "");
						intent.putExtra("ReadType", "");
						idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
						finish();
						
					} else if (readResult == 90) {  //错误码：90读卡成功

						cmd_read_bt.setEnabled(true);
						cmd_read_bt.setFocusable(true);
						Bitmap bitmap2 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));
						cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap2));		
						// release is called before the getters below read the card fields.
						connectapi.release();
						read_tip.setVisibility(View.GONE);

						Intent intent = new Intent();
						intent.putExtra("Result", "90");
						intent.putExtra("Name", connectapi.Name());
						intent.putExtra("SexL", connectapi.SexL());
						intent.putExtra("NationL", connectapi.NationL());
						intent.putExtra("BornL", connectapi.BornL());
						intent.putExtra("Address", connectapi.Address());
						intent.putExtra("CardNo", connectapi.CardNo());
						intent.putExtra("Police", connectapi.Police());
						intent.putExtra("Activity", connectapi.Activity());
						intent.putExtra("bitmap", connectapi.GetImage());
						intent.putExtra("Keyback", connectapi.Key());
						intent.putExtra("SDKVersion", connectapi.SDKVersion());
						intent.putExtra("SDKName", connectapi.SDKName());
						intent.putExtra("ReadType", connectapi.ReadType());	
						idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
						finish();
					}

				
				}
				// Read codes other than 2, 41, 42, 43 and 90 leave the tip shown and the button
				// disabled.
				break;
			}

			case 17: { //蓝牙读卡
				// The address is re-sent before each Bluetooth read, so the latest saved one is
				// used.
				connectapi.setmac(BD_address);
				int readResult = connectapi.BtReadCard(mBtAdapter, logintick);
				Log.e("For Test", " ReadCard TT=" + readResult);
				// These checks are separate ifs, not else-if. finish() only schedules closing, so
				// control still reaches the reset after them.
				if (readResult == 2) {  //错误码：2 接收数据超时
					new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("接收数据超时！").setPositiveButton("确定",null).show();
					Intent intent = new Intent();
					intent.putExtra("Result", "2");
					intent.putExtra("Name", "");
					intent.putExtra("SexL", "");
					intent.putExtra("NationL", "");
					intent.putExtra("BornL", "");
					intent.putExtra("Address", "");
					intent.putExtra("CardNo", "");
					intent.putExtra("Police", "");
					intent.putExtra("Activity", "");
					intent.putExtra("bitmap", "");
					intent.putExtra("Keyback", "");
					intent.putExtra("SDKVersion", "");
					intent.putExtra("SDKName", "");
					intent.putExtra("ReadType", "");
					idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
				if (readResult == 41) { //错误码：41 读卡失败
					new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("读卡失败！").setPositiveButton("确定",null).show();
					Intent intent = new Intent();
					intent.putExtra("Result", "41");
					intent.putExtra("Name", "");
					intent.putExtra("SexL", "");
					intent.putExtra("NationL", "");
					intent.putExtra("BornL", "");
					intent.putExtra("Address", "");
					intent.putExtra("CardNo", "");
					intent.putExtra("Police", "");
					intent.putExtra("Activity", "");
					intent.putExtra("bitmap", "");
					intent.putExtra("Keyback", "");
					intent.putExtra("SDKVersion", "");
					intent.putExtra("SDKName", "");
					intent.putExtra("ReadType", "");
					idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
				if (readResult == 42) {  //错误码：42 没有找到服务器
					new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("没有找到服务器！").setPositiveButton("确定",null).show();
					Intent intent = new Intent();
					intent.putExtra("Result", "42");
					intent.putExtra("Name", "");
					intent.putExtra("SexL", "");
					intent.putExtra("NationL", "");
					intent.putExtra("BornL", "");
					intent.putExtra("Address", "");
					intent.putExtra("CardNo", "");
					intent.putExtra("Police", "");
					intent.putExtra("Activity", "");
					intent.putExtra("bitmap", "");
					intent.putExtra("Keyback", "");
					intent.putExtra("SDKVersion", "");
					intent.putExtra("SDKName", "");
					intent.putExtra("ReadType", "");
					idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
				if (readResult == 43) {  //错误码：43 服务器忙
					new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("服务器忙！").setPositiveButton("确定",null).show();
					Intent intent = new Intent();
					intent.putExtra("Result", "43");
					intent.putExtra("Name", "");
					intent.putExtra("SexL", "");
					intent.putExtra("NationL", "");
					intent.putExtra("BornL", "");
					intent.putExtra("Address", "");
					intent.putExtra("CardNo", "");
					intent.putExtra("Police", "");
					intent.putExtra("Activity", "");
					intent.putExtra("bitmap", "");
					intent.putExtra("Keyback", "");
					intent.putExtra("SDKVersion", "");
					intent.putExtra("SDKName", "");
					intent.putExtra("ReadType", "");
					idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
					finish();
				}

				if (readResult == 90) { //错误码：90读卡成功

					cmd_read_bt.setEnabled(true);
					cmd_read_bt.setFocusable(true);
					Bitmap bitmap2 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));
					cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap2));		
					connectapi.release();
					
					Intent intent = new Intent();
					intent.putExtra("Result", "90");
					intent.putExtra("Name", connectapi.Name());
					intent.putExtra("SexL", connectapi.SexL());
					intent.putExtra("NationL", connectapi.NationL());
					intent.putExtra("BornL", connectapi.BornL());
					intent.putExtra("Address", connectapi.Address());
					intent.putExtra("CardNo", connectapi.CardNo());
					intent.putExtra("Police", connectapi.Police());
					intent.putExtra("Activity", connectapi.Activity());
					intent.putExtra("bitmap", connectapi.GetImage());
					intent.putExtra("Keyback", connectapi.Key());
					intent.putExtra("SDKVersion", connectapi.SDKVersion());
					intent.putExtra("SDKName", connectapi.SDKName());
					intent.putExtra("ReadType", connectapi.ReadType());	
					idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
				// Runs for every read code, including after finish(): it restores the read button,
				// clears nfc_lock and hides the tip.
				cmd_read_bt.setEnabled(true);
				cmd_read_bt.setFocusable(true);
				Bitmap bitmap2 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));
				cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap2));
				nfc_lock = 0;
				read_tip.setVisibility(View.GONE);
				break;
			}
			case 16: { //NFC读卡
				// Uses the tag intent saved by onNewIntent when it took the lock.
				Intent m_intent = myintent;
				connectapi.writeFile("come into MESSAGE_CLEAR_ITEMS 1");
				// Reads the card from the saved tag intent with the login ticket.
				int readResult = connectapi.NfcReadCard(m_intent, logintick);
				connectapi.writeFile("come into MESSAGE_CLEAR_ITEMS 2");
				
				Log.e("For Test", " ReadCard TT=" + readResult);
				if (readResult == 2) {  //错误码：2 接收数据超时
					new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("接收数据超时！").setPositiveButton("确定",null).show();
					
					Intent intent = new Intent();
					intent.putExtra("Result", "2");
					intent.putExtra("Name", "");
					intent.putExtra("SexL", "");
					intent.putExtra("NationL", "");
					intent.putExtra("BornL", "");
					intent.putExtra("Address", "");
					intent.putExtra("CardNo", "");
					intent.putExtra("Police", "");
					intent.putExtra("Activity", "");
					intent.putExtra("bitmap", "");
					intent.putExtra("Keyback", "");
					intent.putExtra("SDKVersion", "");
					intent.putExtra("SDKName", "");
					intent.putExtra("ReadType", "");
					idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
					finish();			
					
				}
				if (readResult == 41) {  //错误码：41 读卡失败
					new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("读卡失败！").setPositiveButton("确定",null).show();
					Intent intent = new Intent();
					intent.putExtra("Result", "41");
					intent.putExtra("Name", "");
					intent.putExtra("SexL", "");
					intent.putExtra("NationL", "");
					intent.putExtra("BornL", "");
					intent.putExtra("Address", "");
					intent.putExtra("CardNo", "");
					intent.putExtra("Police", "");
					intent.putExtra("Activity", "");
					intent.putExtra("bitmap", "");
					intent.putExtra("Keyback", "");
					intent.putExtra("SDKVersion", "");
					intent.putExtra("SDKName", "");
					intent.putExtra("ReadType", "");
					idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
				if (readResult == 42) {  //错误码：42 没有找到服务器
					new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("没有找到服务器！").setPositiveButton("确定",null).show();
					Intent intent = new Intent();
					intent.putExtra("Result", "42");
					intent.putExtra("Name", "");
					intent.putExtra("SexL", "");
					intent.putExtra("NationL", "");
					intent.putExtra("BornL", "");
					intent.putExtra("Address", "");
					intent.putExtra("CardNo", "");
					intent.putExtra("Police", "");
					intent.putExtra("Activity", "");
					intent.putExtra("bitmap", "");
					intent.putExtra("Keyback", "");
					intent.putExtra("SDKVersion", "");
					intent.putExtra("SDKName", "");
					intent.putExtra("ReadType", "");
					idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
					finish();
					
				}
				if (readResult == 43) {  //错误码：43 服务器忙
					new AlertDialog.Builder(idcardinterfaceActivity.this).setTitle("提示").setMessage("服务器忙！").setPositiveButton("确定",null).show();
					Intent intent = new Intent();
					intent.putExtra("Result", "43");
					intent.putExtra("Name", "");
					intent.putExtra("SexL", "");
					intent.putExtra("NationL", "");
					intent.putExtra("BornL", "");
					intent.putExtra("Address", "");
					intent.putExtra("CardNo", "");
					intent.putExtra("Police", "");
					intent.putExtra("Activity", "");
					intent.putExtra("bitmap", "");
					intent.putExtra("Keyback", "");
					intent.putExtra("SDKVersion", "");
					intent.putExtra("SDKName", "");
					intent.putExtra("ReadType", "");
					idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
					finish();
				}

				if (readResult == 90) { //错误码：90读卡成功

					cmd_read_bt.setEnabled(true);
					cmd_read_bt.setFocusable(true);
					Bitmap bitmap2 = InputStreamToBitmap(this.getClass().getResourceAsStream("/res/raw/sfz_dq.jpg"));
					cmd_read_bt.setBackgroundDrawable(BitmapToDrawable(bitmap2));		
					connectapi.release();
					

					Intent intent = new Intent();
					intent.putExtra("Result", "90");
					intent.putExtra("Name", connectapi.Name());
					intent.putExtra("SexL", connectapi.SexL());
					intent.putExtra("NationL", connectapi.NationL());
					intent.putExtra("BornL", connectapi.BornL());
					intent.putExtra("Address", connectapi.Address());
					intent.putExtra("CardNo", connectapi.CardNo());
					intent.putExtra("Police", connectapi.Police());
					intent.putExtra("Activity", connectapi.Activity());
					intent.putExtra("bitmap", connectapi.GetImage());
					intent.putExtra("Keyback", connectapi.Key());
					intent.putExtra("SDKVersion", connectapi.SDKVersion());
					intent.putExtra("SDKName", connectapi.SDKName());
					intent.putExtra("ReadType", connectapi.ReadType());	
					idcardinterfaceActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
				// Releases the lock taken in onNewIntent so the next tag can be read, and restores
				// the NFC help text. This also runs after finish() on the branches above.
				nfc_lock = 0;
				read_tip.setText("NFC方式读卡时请直接将身份证放置手持设备天线处，直到刷卡结束再移开。");
				read_tip.setTextColor(Color.BLACK);
				read_tip.setVisibility(View.VISIBLE);
				break;
			}

			// Other message codes are ignored.
			default:
				break;
			}

		}
	};

}
