package cn.oblarex.portol.service;

import android.content.Intent;

import com.amap.api.location.AMapLocation;

import java.util.HashMap;
import java.util.Map;

/**
 * Background positioning switched from the web page: "isFristClick"="true" starts reports every
 * few minutes, each carrying the operator extras with the fix and its address, until a start with
 * "false" stops the service.
 */
public class BackGroudLocationService extends LocationUploadService {

	private static final String[] EXTRAS = { "regionId", "operatorId", "operatorName", "operatorPhone", "systemId" };
	private final Map<String, String> operator = new HashMap<String, String>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || !"true".equals(intent.getStringExtra("isFristClick"))) {
			stopSelf();
			return START_NOT_STICKY;
		}
		for (String key : EXTRAS) {
			operator.put(key, intent.getStringExtra(key));
		}
		super.onStartCommand(intent, flags, startId);
		return START_NOT_STICKY;
	}

	@Override
	protected boolean keepRunning() {
		return true;
	}

	@Override
	protected Map<String, String> uploadParams(AMapLocation location) {
		Map<String, String> params = new HashMap<String, String>(operator);
		params.put("x", "" + location.getLongitude());
		params.put("y", "" + location.getLatitude());
		params.put("address", location.g());
		params.put("clientType", "android");
		return params;
	}

	@Override
	protected void onUploaded() {
	}
}
