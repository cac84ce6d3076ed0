package cn.oblarex.portol.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.SessionInfo;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.RequestUrl;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nl.base.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Catches up the login location when login went ahead without a fix
 * ({@link Constants#loginWithNoPosition}): one fix is kept as the position of the login and sent
 * to the sign-in position endpoint, then the flag is cleared and the service stops.
 */
public class AutoPostionService extends Service implements AMapLocationListener {

	private AMapLocationClient locationClient;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!Constants.loginWithNoPosition) {
			stopSelf();
			return START_NOT_STICKY;
		}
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
		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location == null || location.c() != 0) {
			Log.e("AutoPostionService", "no fix: " + (location == null ? null : location.c() + " " + location.d()));
			stopSelf();
			return;
		}
		final String latitude = "" + location.getLatitude();
		final String longitude = "" + location.getLongitude();
		final String address = location.g();
		SessionInfo position = new SessionInfo();
		position.setLatitude(latitude);
		position.setLongitude(longitude);
		position.setAddress(address);
		Constants.setPositionInfo(position);
		new Thread("login-position") {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userNo", AppState.loginAccount);
				map.put("weiDegree", latitude);
				map.put("jinDegree", longitude);
				map.put("address", address);
				try {
					String result = HttpUtil.postRequest(RequestUrl.CHECK_SERVER + RequestUrl.SIGNIN_LOCALPOSITION_URL, map, true);
					Log.i("AutoPostionService", "login position sent: " + result);
				} catch (RuntimeException e) {
					Log.e("AutoPostionService", "login position not sent", e);
				}
				Constants.loginWithNoPosition = false;
				stopSelf();
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		if (locationClient != null) {
			locationClient.b();
		}
		super.onDestroy();
	}
}
