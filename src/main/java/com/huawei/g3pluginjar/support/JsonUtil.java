/*
 * Turns a JSON string into an instance of the given class, using a default Gson built for each
 * call.
 */
package com.huawei.g3pluginjar.support;

import com.google.gson.GsonBuilder;

/**
 * 统一的JSON转换方法。
 *
 */
public class JsonUtil {

	public static <T> T fromJson(String jsonData, Class<T> clazz){
		return new GsonBuilder().create().fromJson(jsonData,clazz);
	}
	
}
