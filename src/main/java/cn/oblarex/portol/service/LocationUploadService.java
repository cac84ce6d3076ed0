package cn.oblarex.portol.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cn.oblarex.portol.util.RequestUrl;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nl.base.http.HttpUtil;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Position reports after clock-in: every few minutes one fix is posted with the clock-in
 * sequence (pref "uploacinfo"/"signSequnce") to the position-upload endpoint; a successful
 * report stores its time as "uploadPot". Stops at 22:00 or when there is no clock-in sequence.
 */
public class LocationUploadService extends Service implements AMapLocationListener {

	static final long INTERVAL = 5 * 60 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClient locationClient;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!keepRunning()) {
				stopSelf();
				return;
			}
			requestFix();
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(tick);
		handler.post(tick);
		return START_STICKY;
	}

	private SharedPreferences prefs() {
		return getSharedPreferences("uploacinfo", Context.MODE_PRIVATE);
	}

	/** Clocked in today and before 22:00. */
	protected boolean keepRunning() {
		Calendar cutoff = Calendar.getInstance();
		cutoff.set(Calendar.HOUR_OF_DAY, 22);
		cutoff.set(Calendar.MINUTE, 0);
		cutoff.set(Calendar.SECOND, 0);
		return prefs().getString("signSequnce", null) != null
				&& System.currentTimeMillis() < cutoff.getTimeInMillis();
	}

	private void requestFix() {
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationClient.a(this);
		}
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.a(true);
		option.b(true);
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationOption(option);
		locationClient.a();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location == null || location.c() != 0) {
			Log.e("LocationUpload", "no fix: " + (location == null ? null : location.c() + " " + location.d()));
			return;
		}
		final Map<String, String> params = uploadParams(location);
		new Thread("position-upload") {
			@Override
			public void run() {
				try {
					String result = HttpUtil.postRequest(RequestUrl.CHECK_SERVER + RequestUrl.autoUploadPosition, params, false);
					Log.i("LocationUpload", "position sent: " + result);
					if ("0".equals(new JSONObject(result).optString("retCode"))) {
						onUploaded();
					}
				} catch (Exception e) {
					Log.e("LocationUpload", "position not sent", e);
				}
			}
		}.start();
	}

	/** The fields of one report: x longitude, y latitude. */
	protected Map<String, String> uploadParams(AMapLocation location) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("seq", prefs().getString("signSequnce", ""));
		params.put("x", "" + location.getLongitude());
		params.put("y", "" + location.getLatitude());
		params.put("clientType", "android");
		return params;
	}

	/** Called on the upload thread after the server accepted a report. */
	protected void onUploaded() {
		prefs().edit().putLong("uploadPot", System.currentTimeMillis()).commit();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		if (locationClient != null) {
			locationClient.b();
		}
		super.onDestroy();
	}
}
