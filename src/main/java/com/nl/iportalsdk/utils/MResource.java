package com.nl.iportalsdk.utils;

import android.content.Context;

/**
 * 按名称查找宿主应用的资源id
 */
public class MResource {

	public static int getLayoutIdByName(Context context, String name) {
		return getIdByName(context, "layout", name);
	}

	public static int getViewIdByName(Context context, String name) {
		return getIdByName(context, "id", name);
	}

	public static int getDrawableIdByName(Context context, String name) {
		return getIdByName(context, "drawable", name);
	}

	public static int getStringIdByName(Context context, String name) {
		return getIdByName(context, "string", name);
	}

	private static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
