/*
 * A WebView that is set up to run chart pages: scripts, zoom, wide viewport, DOM storage, and no
 * cache. It hands a string to page scripts. The host calls setData, and the page reads the value
 * through an object named "android" by calling its getData method.
 */
package com.nl.base.utils.hightchart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 生成图表 之 显示图表视图
 */
@SuppressLint("SetJavaScriptEnabled")
public class ChartWebView extends WebView {

	private Context context=null;
	/**
	 * Holds the payload returned to the page. It stays null until setData is called, and the page
	 * sees whatever value is current when it calls getData.
	 */
	private String data;
	
	public void setData(String data) {
		this.data = data;
	}

	public ChartWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initSetting();
	}

	public ChartWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initSetting();
	}

	
	public ChartWebView(Context context) {
		super(context);
		this.context=context;
		initSetting();
	}
	
	/**
	 * Each of the three constructors calls this, so a view built in code and one inflated from a
	 * layout get the same settings.
	 */
	private void initSetting(){
		WebSettings webSettings = this.getSettings();
		/**
		 * 设置支持多窗口。如果设置为true，主程序要实现onCreateWindow(WebView,boolean,boolean,Message)
		 * 默认false
		 */
		webSettings.setSupportMultipleWindows(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		this.setScrollBarStyle(0);
		
		// Page scripts reach this object as window.android, and only its @JavascriptInterface
		// methods can be called.
		this.addJavascriptInterface(new DateJSInterface(), "android");
		
	}
	
	/**
	 * Because this is an inner class, getData reads the outer data field at call time instead of a
	 * value copied at registration.
	 */
	final class DateJSInterface {
		@JavascriptInterface
		public String getData() {
			return data;
		}
	}

}
