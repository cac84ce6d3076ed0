package cn.oblarex.portol.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;
import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.util.SerializableMap;
import cn.oblarex.portol.util.SyncSerUtil;
import cn.oblarex.portol.widget.LoadingDialog;
import cn.oblarex.portol.widget.MessageDialog;

import com.a.a.f;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import yishu.nfc.YSnfcCardReader.NFCardReader;

/**
 * 自定义WebView界面
 */
public class CustomWebView extends PortolBaseActivity implements View.OnClickListener {

    /**调试模式*/
    public static boolean debugMode = false;

    /**通用网页调试标识*/
    public boolean debugEnabled = false;

    /** WebView */
    public WebView webView;
    
    public LoadingDialog loadingDialog;

    private boolean discoveryRequested = false;
    
    public String nfcCallback2;
    
    public NfcAdapter nfcAdapter = null;  

    public boolean locationPending = false;
    
    public Handler mainHandler;

    private Runnable scanTimeoutTask;  // 保存超时任务的引用

    private boolean nfcReading;

    private NFCardReader cardReader;

    private String idCardCallback;

    private String bluetoothAddress;

    private String applicationType;

    public Handler handler;

    Intent intent;
	
	final class JsBridge{
		private CustomWebView mContext;
		
		public JsBridge(CustomWebView context) {
            this.mContext = context;
        }

		@JavascriptInterface
		public void readIdCard(String callfunc) {
			Log.e("身份证信息开始读取", new Date().toString());
			final String callbackfunc = callfunc;  
			new AsyncTask(){
				@Override
				protected Object doInBackground(Object... params) {
					readIdCard2(applicationType,bluetoothAddress);
					return null;
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
			          discoveryRequested = false;
			          // 弹出进度条
			          idCardCallback = callbackfunc;
			          loadingDialog.show("身份证信息读取中...");
			          loadingDialog.dialog.setCanceledOnTouchOutside(false);
			          
			          final Handler handler = new Handler();
			          
			          long delay;
			          // 根据应用场景设置超时时间
			          if ("2".equals(applicationType)) {
			              delay = 20000;
			          } else {
			              delay = 15000;
			          }
			          // 创建超时任务
			          handler.postDelayed(new Runnable() {
			              @Override
			              public void run() {
			                  cancel(true);
			                  loadingDialog.dismiss();
			              }
			          }, delay);
				}
				
			}.execute();
		}

        @JavascriptInterface
		public void closeCallBack(String func){
			final String callback = func;
			
            if (mContext.locationPending) {
                if (debugEnabled){
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(SyncSerUtil.CHANGE_APPVERSION, 0).edit();
                    editor.putBoolean(SyncSerUtil.isChangeToOldPortal, true);
                    editor.commit();
                    Intent i = new Intent(CustomWebView.this, MainActivity.class);
                    startActivity(i);
                    CustomWebView.this.finish();
                }
                else {
                    Intent i = new Intent();
                    i.putExtra("jsStr", callback);
                    mContext.setResult(2, i);
                    mContext.finish();
                }
                return;
            }

            mContext.webView.post(new Runnable() {
				@Override
				public void run() {
					mContext.webView.loadUrl("javascript:" + callback);
				}
	        });
		}
		
		/***
		 * 是否支持NFC读卡
		 * @param func
		 */
		@JavascriptInterface
		public void isSupportNFC(String func){
			final String callfunc = func;
			Map<String, String> map = new HashMap<String, String>();

            if(nfcAdapter != null){
            	map.put("retCode", "0");
            	map.put("phone_type", Build.MODEL);
                if (!nfcAdapter.isEnabled()) {
                    Toast.makeText(CustomWebView.this, "NFC功能未开启！", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                map.put("retCode", "-1");
                map.put("phone_type", Build.MODEL);
            }

			String result = new f().a(map);
			Log.e("是否支持NFC读卡", result);
			final String resultStr = result;
	        webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:" + callfunc + "('" + resultStr + "')");
				}
	        });
		}
		

		@JavascriptInterface
		public void nfcReadIdCard(String callfunc) {
            if (mContext.nfcAdapter != null) {
                if (!cardReader.EnableSystemNFCMessage()){
                    MessageDialog mdialog = MessageDialog.create(mContext, "提示", "NFC初始化失败！");
                    mdialog.show();
                    mdialog.setCancelable(true);
                    mdialog.setCanceledOnTouchOutside(true);
                    return;
                }

                mContext.nfcCallback2 = callfunc;
                nfcReading = true;
                if (!mContext.loadingDialog.isShowing()) {
                    mContext.loadingDialog.show("正在读卡，请勿移动二代证！");
                    mContext.loadingDialog.dialog.setCanceledOnTouchOutside(false);
                }

            }
            else{
                MessageDialog mdialog = MessageDialog.create(mContext, "提示", "该设备不支持NFC功能!");
                mdialog.show();
                mdialog.setCancelable(true);
                mdialog.setCanceledOnTouchOutside(true);
            }
		}


		@JavascriptInterface
		public void autoReadDevise(String func){
			initialize();
			discoveryRequested = true;
			idCardCallback = func;
            bluetoothHandler.sendEmptyMessage(0);
            scanTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog.isShowing() && discoveryRequested) {
                        bluetoothHandler.sendEmptyMessage(3);
                    }
                }
            };
            mainHandler.postDelayed( scanTimeoutTask, 10000);
		}

		@JavascriptInterface
		public void getIdNum(String param, String callfunc) {
			discoveryRequested = false;
			idCardCallback = callfunc;
			loadingDialog.show("身份证信息读取中...");
			loadingDialog.dialog.setCanceledOnTouchOutside(false);
			startIdCardRead();
		}
		
		@JavascriptInterface
		public void openWebKit(String param, String applicationType){
			try {
				if(!param.equals("")){
					JSONObject jsonObject = new JSONObject(param);
					Map<String, String> map = new HashMap<String, String>();
					@SuppressWarnings("unchecked")
					Iterator<String> it = jsonObject.keys();
					while(it.hasNext()){
						String next = it.next();
						map.put(next, jsonObject.getString(next));
					}
					Intent mIntent = new Intent(mContext, CustomWebView.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("params", new SerializableMap(map));
					bundle.putBoolean("mPreContext", true);
					bundle.putString("applicationType", applicationType);
					mIntent.putExtras(bundle);
					mContext.startActivityForResult(mIntent, 1);
				}else{
					Intent mIntent = new Intent(mContext, CustomWebView.class);
					
					Bundle bundle = new Bundle();
					bundle.putBoolean("mPreContext", true);
					bundle.putString("applicationType", applicationType);
					mIntent.putExtras(bundle);
					mContext.startActivityForResult(mIntent, 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
