/*
 * Static helpers that keep app settings in a single shared-preferences file named "SPManager".
 * Every getter and setter opens that file through getSharedPrefs. On SDK 11 and later,
 * getSharedPrefs looks up the multi-process open mode by reflection and caches it in a static
 * field, so later opens skip the lookup. Setters write with commit, which blocks until the values
 * are stored. Getters return the caller's default, or true for the upgrade flag, when a key was
 * never written.
 */
package cn.oblarex.portol.download;

import android.content.Context;
import android.content.SharedPreferences;

import cn.oblarex.common.SdkInfo;
import cn.oblarex.util.LogManager;

import java.lang.reflect.Field;

public final class PreferenceStore {
	/**
	 * Open mode passed to getSharedPreferences. It is 0, the private mode, until the reflective
	 * lookup succeeds, and while it stays 0 the lookup runs again on each open.
	 */
	private static int multiProcessMode = 0;

	/**
	 * Not instantiable; every member is static.
	 */
	private PreferenceStore() {
	}

	public static void setClearCacheDate(Context context, long date) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		sp.edit().putLong("PREV_CLEARCACHE_DATE", date).commit();
	}

	public static void setChannelId(Context context, String channelId) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		sp.edit().putString("APPS_CHANNELID", channelId).commit();
	}

	/**
	 * All three server values go into one editor and one commit, so they are stored together.
	 */
	public static void saveRemoteServer(Context context, String addr, String host, String appName) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("SER_REMOTE_ADDR", addr);
		ed.putString("SER_REMOTE_HOST", host);
		ed.putString("SER_REMOTE_APP_NAME", appName);
		ed.commit();
	}

	public static void setUpgradeEnabled(Context context, boolean enabled) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		sp.edit().putBoolean("APPS_UPGRADE", enabled).commit();
	}

	/**
	 * Returns true when the flag was never saved.
	 */
	public static boolean isUpgradeEnabled(Context context) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		return sp.getBoolean("APPS_UPGRADE", true);
	}

	public static long getClearCacheDate(Context context, long defaultValue) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		return sp.getLong("PREV_CLEARCACHE_DATE", defaultValue);
	}

	/**
	 * Written only together with host and app name by saveRemoteServer.
	 */
	public static String getRemoteAddr(Context context, String defaultValue) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		return sp.getString("SER_REMOTE_ADDR", defaultValue);
	}

	public static void setAutoMessageEnabled(Context context, boolean enabled) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		sp.edit().putBoolean("APPS_AUTOMESSAGE", enabled).commit();
	}

	public static String getRemoteHost(Context context, String defaultValue) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		return sp.getString("SER_REMOTE_HOST", defaultValue);
	}

	/**
	 * The key string must match the one read in getAutoUpPositionTime exactly, or the time is
	 * never found.
	 */
	public static void setAutoUpPositionTime(Context context, long time) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		sp.edit().putLong("AUTO_UP_POSITON_TIME", time).commit();
	}

	public static void setSelfFontUsed(Context context, boolean used) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("SER_USED_SELF_FONT", used);
		ed.commit();
	}

	public static long getAutoUpPositionTime(Context context, long defaultValue) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		return sp.getLong("AUTO_UP_POSITON_TIME", defaultValue);
	}

	public static String getRemoteAppName(Context context, String defaultValue) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		return sp.getString("SER_REMOTE_APP_NAME", defaultValue);
	}

	public static boolean isSelfFontUsed(Context context, boolean defaultValue) {
		SharedPreferences sp = getSharedPrefs(context, "SPManager");
		return sp.getBoolean("SER_USED_SELF_FONT", defaultValue);
	}

	/**
	 * Every accessor opens the file here, so the mode lookup happens on the first open after start
	 * rather than at class load.
	 */
	private static SharedPreferences getSharedPrefs(Context ctx, String prefsName) {
		// On API 11 and later, look up MODE_MULTI_PROCESS reflectively once and use it as the open mode
		if (multiProcessMode == 0 && SdkInfo.getSdkVersion() >= 11) {
			try {
				@SuppressWarnings("rawtypes")
				Class cls = Context.class;
				Field declaredField = cls.getDeclaredField("MODE_MULTI_PROCESS");
				declaredField.setAccessible(true);
				// getInt(null) reads the value of a static field, which needs no instance.
				multiProcessMode = declaredField.getInt(null);
			} catch (NoSuchFieldException e) {
				// On failure the mode stays 0, so this open uses private mode and the next call
				// tries the lookup again.
				LogManager.logE(PreferenceStore.class, "reflect MODE_MULTI_PROCESS failed.", e);
			} catch (IllegalAccessException e) {
				LogManager.logE(PreferenceStore.class, "reflect MODE_MULTI_PROCESS failed.", e);
			}
		}
		// Below SDK 11, or when the lookup failed, this passes 0.
		return ctx.getSharedPreferences(prefsName, multiProcessMode);
	}
}
