package com.nl.base.task;

import java.util.HashMap;

/**
 * Named arguments handed to a GenericTask, e.g. put("reqType", "login").
 */
public class TaskParams {
	private final HashMap<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}
}
