package cn.oblarex.portol.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import cn.oblarex.portol.IportolApplicationLike;
import cn.oblarex.portol.download.FloatViews;
import cn.oblarex.portol.util.SyncSerUtil;

/**
 * Float-ball watcher: about once a second, while the user is logged in and another app is in
 * front, the float ball is shown; when the portal itself is in front the ball and its panel are
 * hidden. Stopping the service hides both.
 */
public class ApplicationResultService extends Service {

	private static final long PERIOD = 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			update();
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(check);
		handler.post(check);
		return START_STICKY;
	}

	private void update() {
		IportolApplicationLike app = IportolApplicationLike.getInstance();
		boolean portalInFront = app != null && app.count > 0;
		try {
			if (portalInFront || !SyncSerUtil.isPortolLogingSuccessed) {
				FloatViews.hideFloatPanel(getApplicationContext());
				FloatViews.hideFloatBall(getApplicationContext());
			} else if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)) {
				FloatViews.showFloatBall(getApplicationContext());
			}
		} catch (RuntimeException e) {
			Log.e("ApplicationResult", "float window not changed", e);
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		FloatViews.hideFloatPanel(getApplicationContext());
		FloatViews.hideFloatBall(getApplicationContext());
		super.onDestroy();
	}
}
