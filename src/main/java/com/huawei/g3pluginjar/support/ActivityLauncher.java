/*
 * Starts another app's activity by explicit package and class name, passing session strings in a
 * Bundle. launch either starts the activity a LaunchInfo describes or, when a callback is given,
 * only calls the callback. startWithParams builds its own LaunchInfo and always starts the
 * activity. Both keep the latest LaunchInfo in a field.
 */
package com.huawei.g3pluginjar.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 统一的Activity启动类.
 * 这个类有2个作用:<br>
 * 1. 对外的使用时提供1个简单的调用入口: launch(LaunchInfo, LaunchCallback)<br>
 * 2. Activity间的统一的交互方式定义.
 *
 */
public class ActivityLauncher {
	/**
	 * Android插件上下文对象
	 */
	private Context context;
	private LaunchInfo launchInfo;
	public ActivityLauncher(Context context){
		this.context=context;
	}
	public void launch(LaunchInfo launchInfo, LaunchCallback callback){
		// The LaunchInfo is stored even when the callback path skips starting the activity.
		this.launchInfo = launchInfo;
		
		//如果回调函数参数callback为null，则直接启动指定的Activity；
		if (callback == null){
			startActivity(
					launchInfo.packageName,
					launchInfo.className,
					launchInfo.ssoToken,
					launchInfo.contactphone,
					launchInfo.operId,
					launchInfo.mposData);
			
		//如果显示传入了callback，则直接回调。
		} else {
			callback.onComplete();
		}
	}
	
	/**
	 * 统一以下面的方式启动一个目标Activity，并且传递一些参数（Activity之间的参数传递需要使用约定好的key）。
	 * @param packageName
	 * @param className
	 * @param ssoToken
	 * @param contactphone
	 * @param operId
	 * @param mposData
	 */
	public void startActivity(
			String packageName,
			String className,
			String ssoToken,
			String contactphone,
			String operId,
			String mposData){
		// The target reads the extras under the keys ssotoken, contactphone and operid, so those
		// names must match on both sides.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// G3参数
		bundle.putString("ssotoken", ssoToken);
		bundle.putString("contactphone", contactphone);
		bundle.putString("operid", operId);
		intent.putExtras(bundle);
		intent.setClassName(packageName, className);
		context.startActivity(intent);
	}
	
	public void startWithParams(
			String packageName,
			String className,
			String ssoToken,
			String contactphone,
			String operId,
			String mposData,
			String dataDir){
		// dataDir reaches only this stored LaunchInfo, not the started activity's extras.
		launchInfo = new LaunchInfo(
				packageName,
				className,
				ssoToken,
				contactphone,
				operId,
				mposData,
				dataDir);
		startActivity(
				packageName,
				className,
				ssoToken,
				contactphone,
				operId,
				mposData);
	}

}
