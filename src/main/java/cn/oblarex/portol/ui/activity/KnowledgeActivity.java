/*
 * Shows the knowledge-base page at RequestUrl.CHECK_SERVER plus RequestUrl.APP_KNOWLEDGE_URL in a
 * WebView, keeping link clicks and the back key inside the page history. onStop and onStart share
 * IportolApplicationLike.backTime. A time is recorded only when the app has left the foreground,
 * and on the next start a gap of more than a day opens GestureCheckOutActivity before the value is
 * reset.
 */
package cn.oblarex.portol.ui.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.oblarex.portol.IportolApplicationLike;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.activity.init.GestureCheckOutActivity;
import cn.oblarex.portol.util.RequestUrl;

import com.nl.base.app.BaseActivity;

import java.util.List;

public class KnowledgeActivity extends BaseActivity{
	private Button backButton;
	private TextView titleView; //标题
	private WebView webView;
	private final String knowledgeUrl = RequestUrl.CHECK_SERVER
			+ RequestUrl.APP_KNOWLEDGE_URL;

	private void configureWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // Webview支持js
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setSavePassword(false);// 不保存密码
		webSettings.setBuiltInZoomControls(true);// 显示缩放按钮
		webSettings.setUseWideViewPort(true);// 使用宽视口
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕大小
		webSettings.setAppCacheEnabled(true);//设置启用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不启用缓存
		webSettings.setDatabaseEnabled(true);// 开启数据库存储
		webSettings.setDomStorageEnabled(true);// 启用DOM存储
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置是否允许JavaScript打开窗口
		//设置网页默认编码
		webSettings.setDefaultTextEncodingName("GBK");
		// 0 is View.SCROLLBARS_INSIDE_OVERLAY, which draws the scroll bars over the content inside
		// its padding.
		webView.setScrollBarStyle(0);
		webView.setWebViewClient(new KnowledgeWebClient());
		
	}
	
	//点击返回按钮
	private void finishWithResult(){
	    // Hands the launching intent back unchanged as the result data with RESULT_OK. Leaving
	    // through the system back key instead goes through onKeyDown, which sets no result.
	    Intent intent = getIntent();
	    setResult(RESULT_OK, intent);
	    finish();
	}

	class KnowledgeWebClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("#####2", "222");
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i("#####1", "111");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
			view.loadUrl(url);
			// Returning true after loadUrl tells the WebView the load is already handled, so it
			// does not also open the URL itself.
			return true;
		}
	}
	
	
	
	@Override
	public void onCreate(Bundle saveInstaceState) {
		super.onCreate(saveInstaceState);
		setContentView(R.layout.knowledge_activity);
		backButton = (Button) findViewById(R.id.btnBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		webView = (WebView) findViewById(R.id.myWebview);
		
		titleView.setText("知识库");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    finishWithResult();
			}
		});
		
		configureWebView();
		webView.loadUrl(knowledgeUrl);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean state = false;
		// Back first walks the page history and consumes the key. Only when no history is left
		// does the default handling close the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			webView.goBack();
			state = true;
		}
		return state || super.onKeyDown(keyCode, event);
	 }
	
	 private boolean isAppInForeground() {   
		 ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		 String packageName = getApplicationContext().getPackageName();
		 List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		 // getRunningAppProcesses can return null, and that counts as not being in the foreground.
		 if (appProcesses == null)
		 	return false;
		 for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
		 	// The name of the process that this object is associated with.
			 if (appProcess.processName.equals(packageName) && appProcess.importance
			 			== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)    {
				 return true;
			 }
		 }
		 return false;
		}   
	
	 @Override   
	 protected void onStart()    {
		 // A backTime of 0 means no background time was recorded. 24*3600*1000 is 86,400,000 ms.
		 // elapsedRealtime keeps counting through deep sleep, so a phone left asleep for over a
		 // day also triggers the check.
		 if(IportolApplicationLike.backTime != 0
				 && (SystemClock.elapsedRealtime() - IportolApplicationLike.backTime > 24*3600*1000)	){
			 Intent intent = new Intent(this, GestureCheckOutActivity.class);
			 intent.putExtra("from", "overtime");
			 startActivity(intent);
		 }
		 // The value is reset even when no check is launched, so each background stay is measured
		 // only once.
		 IportolApplicationLike.backTime = 0;
		 super.onStart();
	 }
	
	 @Override   
	 protected void onStop()    {
		 // When this screen stops because another of the app's own screens opened, the app is
		 // still in the foreground. So a time is recorded only when the app itself is left.
		 if(!isAppInForeground())   { 
			 IportolApplicationLike.backTime = SystemClock.elapsedRealtime();
		 }
		 super.onStop(); 
	 }
}
