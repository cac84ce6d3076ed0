package cn.oblarex.portol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Screen switched off: from now on the app counts as away, as when it goes to the background,
 * so a long absence asks for the gesture again.
 */
public class ShutReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && IportolApplicationLike.backTime == 0) {
			IportolApplicationLike.backTime = SystemClock.elapsedRealtime();
		}
	}
}
