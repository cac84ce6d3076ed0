package cn.oblarex.portol.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.oblarex.portol.model.DeviceIdentity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Start-up loader: asks for the phone and storage permissions (request code 1) when an Activity
 * lacks them; otherwise loads into {@link Constants} the values that other screens stored under
 * other names (last login time and first-launch flag from the "iportal" preferences, the
 * version from the package), reads the device identity and creates the user-info file.
 */
public class LoadAppHelper {

	public static final int PERMISSION_REQUEST_CODE = 1;
	private static final String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public LoadAppHelper(Context context) {
		List<String> missing = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (!missing.isEmpty() && context instanceof Activity) {
			ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]),
					PERMISSION_REQUEST_CODE);
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences("iportal", Context.MODE_PRIVATE);
		Constants.LASTLOGINTIME = prefs.getString("loginTime", null);
		Constants.APLICATION_FIRSTIN = prefs.getString("AppFirstLanuch", null);

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Constants.APP_VERSION_CODE = info.versionCode;
			Constants.APP_VERSION_NAME = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("LoadAppHelper", "no package info", e);
		}

		if (missing.isEmpty()) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				try {
					DeviceIdentity.updateFromTelephony(tm);
				} catch (RuntimeException e) {
					Log.e("LoadAppHelper", "device identity not readable", e);
				}
			}
		}

		if (Constants.USERINFO != null) {
			File userInfo = new File(Constants.USERINFO);
			FileUtils.createFile(userInfo.getParent(), userInfo.getName());
		}
	}
}
