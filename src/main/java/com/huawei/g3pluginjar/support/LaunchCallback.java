package com.huawei.g3pluginjar.support;

/**
 * 启动时使用的回调接口。
 *
 */
public interface LaunchCallback {
	/**
	 * 回调函数
	 */
    public void onComplete();
}
