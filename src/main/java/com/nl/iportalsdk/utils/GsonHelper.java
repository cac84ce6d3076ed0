package com.nl.iportalsdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonHelper {

	/**
	 * 解析JSON, 格式错误时返回null
	 */
	public static <T> T toType(String json, Class<T> clazz) {
		try {
			return new Gson().fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
