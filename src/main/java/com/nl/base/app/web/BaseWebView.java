/*
 * A WebView that turns on JavaScript, zoom, wide-viewport layout, caching and DOM storage in every
 * constructor, and can expose a bridge object to page scripts under the name AndroidFunction. Each
 * bridge method hands off to BaseUtils or AppUtils. Methods that yield an Intent start it from the
 * Activity given at registration; camera, local image and video use request codes 1, 2 and 3,
 * which come back in that Activity's onActivityResult. The wait view is created lazily and shared
 * by the show and hide calls.
 */
package com.nl.base.app.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.nl.base.utils.AppUtils;
import com.nl.base.widgte.WaitView;

/**
 * Activity--WebView最基本的功能
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class BaseWebView extends WebView {
	private Context context = null;
	// Created on first use by the bridge and reused, so hide acts on the same view that show
	// displayed.
	private WaitView waitView;
	
	public BaseWebView(Context context) {
		super(context);
		this.context =context;
		initSetting();
	}
	
	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context =context;
		initSetting();
	}
	
	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context =context;
		initSetting();
	}
	
	
	/**默认设置*/
	private void initSetting(){
		WebSettings webSettings = getSettings();
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptEnabled(true);
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Lays the page out at its viewport width, then zooms out so the whole width fits the
		// view.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAppCacheEnabled(true);
		// Serves a cached copy whenever one exists, even a stale one, and goes to the network only
		// when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}
	
	// Registers on the WebView passed in, not necessarily this one; the object is visible to pages
	// loaded after the call, so call it before loadUrl.
	public void addJavaScriptInterface(WebView webView,Activity activity){
		webView.addJavascriptInterface(new JavaScriptInterface(this.context,activity), "AndroidFunction");  
	}
	
	/**作为脚本绑定接口*/
	class JavaScriptInterface {  
		Context mContext;
		Activity mActivity;
	      
	    JavaScriptInterface(Context mContext,Activity mActivity) {  
	        this.mContext = mContext; 
	        this.mActivity= mActivity;
	    }  
	      
	    @JavascriptInterface 
		public void showAsToast(String msg) { 
	    	AppUtils.showToast(mContext, msg);
	    } 
	    
	    @JavascriptInterface 
	    public void showNotification(int icon_res,String contentTitle,String contentText){
	    	BaseUtils.showNotification(mContext, icon_res, contentTitle, contentText);
	    }
	    
	    @JavascriptInterface 
	    public void showDialog(String title,String msg){
	    	BaseUtils.showDialog(mContext, title, msg);
	    }
	    
	    /**获取版本号*/
		@JavascriptInterface 
		public int getVersionCode(){
			return AppUtils.getVersionCode(mContext);
		}
		
		/**用系统自带的播放器播放音乐*/
		@JavascriptInterface 
		public void playMusic(String path){
			mActivity.startActivity(BaseUtils.playMusic(path));
		}
		
		/**判断网络是否可用*/
		@JavascriptInterface 
		public boolean isNetworkAvailable(){
			return AppUtils.isNetworkAvailable(mContext);
		}
		
		/**拨打电话*/
		@JavascriptInterface 
		public void call(String phone){
			mActivity.startActivity(BaseUtils.call(phone));
		}
		
		/**发送短信*/
		@JavascriptInterface 
		public void sendMessage(String phone,String message){
			mActivity.startActivity(BaseUtils.sendMessage(phone,message));
		}
		
		/**获取系统通讯录*/
		@JavascriptInterface 
		public String getContacts(){
			// 以JSON数组交给网页：[{"contactsName":..,"phoneNumber":..}]
			return new Gson().toJson(BaseUtils.getContacts(mContext));
		}
		
		/**显示等待框*/
		@JavascriptInterface 
		public void showWaitDialog(int timeOut){
			// Both show and hide create the view if needed, so hide before any show does not hit
			// null.
			if (waitView==null) {
				waitView =new WaitView(mContext);
			}
			waitView.showWaiting(true, timeOut);
		}
		
		/**隐藏等待款*/
		@JavascriptInterface 
		public void hideWaitDialog(){
			if (waitView==null) {
				waitView =new WaitView(mContext);
			}
			waitView.hideWaiting();
		}
		
		/**打开系统自带的相机*/
		@JavascriptInterface 
		public void toCamera(){
			Intent intent = BaseUtils.toCamera(mContext);
			if (intent != null) {
				// A null Intent means storage was not mounted and a toast was already shown, so
				// nothing starts.
				mActivity.startActivityForResult(intent, 1);
			}
		}
		
		/**打开系统自带的视频录像功能*/
		@JavascriptInterface 
		public void toVideo(){
			Intent intent = BaseUtils.toVideo(mContext);
			if (intent != null) {
				// Request code 3 lets onActivityResult tell a recording apart from a photo (1) or
				// a picked image (2).
				mActivity.startActivityForResult(intent, 3);
			}
		}
		
		/**打开本地图片*/
		@JavascriptInterface 
		public void localImage(){
			mActivity.startActivityForResult(BaseUtils.localImage(), 2);
		}
		
		/**用系统自带的播放器播放视频*/
		@JavascriptInterface 
		public void playVideo(String path){
			mActivity.startActivity(BaseUtils.playVideo(path));
		}
		
		/**将字符数据存入sharedp*/
		@JavascriptInterface 
		public void stroageStringToSharedp(String key,String value){
			BaseUtils.stroageStringToSharedp(mContext, key, value);
		}
		
		/**将整数数据存入sharedp*/
		@JavascriptInterface 
		public void stroageIntegerToSharedp(String key,int keyvalue){
			BaseUtils.stroageIntegerToSharedp(mContext, key, keyvalue);
		}
		
		/**从sharedp读取字符串*/
		@JavascriptInterface 
		public String readStringFromSharedp(String key){
			return BaseUtils.readStringFromSharedp(mContext, key);
		}
		
		/**从sharedp读取整数*/
		@JavascriptInterface 
		public int readIntegerFromSharedp(String key){
			return BaseUtils.readIntegerFromSharedp(mContext, key);
		}
	} 
	
}
