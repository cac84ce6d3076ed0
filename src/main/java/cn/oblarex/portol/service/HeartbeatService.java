package cn.oblarex.portol.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.util.RequestUrl;

import com.nl.base.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the portal session alive after login: every minute it posts the session (session id,
 * token id, region) to the server's session endpoint, until a logout sets
 * {@link #stopRequested} or the service is destroyed.
 */
public class HeartbeatService extends Service {

	public static final long INTERVAL = 60 * 1000;
	public static boolean stopRequested = false;

	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopRequested = false;
		if (worker == null || !worker.isAlive()) {
			worker = new Thread("heartbeat") {
				@Override
				public void run() {
					while (!stopRequested && !isInterrupted()) {
						beat();
						try {
							Thread.sleep(INTERVAL);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			worker.start();
		}
		return START_STICKY;
	}

	private void beat() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", AppState.sessionId);
		params.put("tokenId", AppState.tokenId);
		params.put("region_id", AppState.regionId);
		try {
			String result = HttpUtil.postRequest(RequestUrl.CHECK_SERVER + RequestUrl.ADDSESSIONID, params, true);
			Log.i("HeartbeatService", "heartbeat: " + result);
		} catch (RuntimeException e) {
			Log.e("HeartbeatService", "heartbeat failed", e);
		}
	}

	@Override
	public void onDestroy() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		super.onDestroy();
	}
}
