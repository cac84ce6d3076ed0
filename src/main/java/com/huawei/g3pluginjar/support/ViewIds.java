package com.huawei.g3pluginjar.support;

import android.annotation.SuppressLint;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 由于Android 4.2以下版本还没有提供JellyBean新加的方法android.view.View.generateViewId()，
 * 因此在这里提供一个老版本的替代方法。
 *
 */
public class ViewIds {

	/**
	 * android.view.View.sNextGeneratedId.
	 *
	 */
	private static final AtomicInteger viewIdCounter = new AtomicInteger(1);
	
	@SuppressLint("NewApi")
	public static int generateId(){
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
			 for (;;) {
	            final int result = viewIdCounter.get();
	            // Aapt-generated IDs have the high byte nonzero; clamp to the range under that.
	            int newValue = result + 1;
	            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	            if (viewIdCounter.compareAndSet(result, newValue)) {
	                return result;
	            }
	        }
		}else{
			return View.generateViewId();
		}
	}
	
}
