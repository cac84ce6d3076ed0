/*
 * Base activity that asks for a gesture check when the app comes back after more than a day in the
 * background. onStop records the elapsed-realtime clock in IportolApplicationLike.backTime, but
 * only when no process of this package is in the foreground. onStart compares that stamp with the
 * current time, opens GestureCheckOutActivity with from set to overtime when the gap is over 24
 * hours, and then clears the stamp. onCreate also builds a configuration through the e_2.a_2
 * builder and passes it to d_2.a().
 */
package cn.oblarex.portol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import cn.oblarex.portol.ui.activity.init.GestureCheckOutActivity;
import cn.oblarex.portol.ui.slidingmenu.SlidingFragmentActivity;
import cn.oblarex.ui.image.PortolImageDownloader;

import com.c.a.a.a.b.c_2;
import com.c.a.b.a.j;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

import java.util.List;

/**
 * 基础界面：应用在后台超过一天后回到前台时要求手势验证
 */
public class PortolBaseActivity extends
        SlidingFragmentActivity {

    /**
     * Returns true only when a running process named exactly like this package has foreground
     * importance; a null process list counts as background.
     */
    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                .getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs on every creation of a subclass, so the configuration is rebuilt and passed again
        // for each new activity of this type.
        com.c.a.b.e_2 config = new e_2.a_2(this)
                .a(3)
                .a(new c_2())
                .a(j.LIFO)
                .c(10 * 1024 * 1024)
                .b(12)
                .a(new PortolImageDownloader(this))
                .a();
        d_2.a().a(config);

    }

    @Override
    protected void onStart() {
        // A backTime of 0 means no background stamp was taken. Example: a stamp of 1,000,000 ms
        // and a current time of 90,000,000 ms give 89,000,000, which is above the 86,400,000 ms
        // limit, so the check screen opens.
        if (IportolApplicationLike.backTime != 0) {
            if ((SystemClock.elapsedRealtime() - IportolApplicationLike.backTime) > 1000 * 60 * 60 * 24) {
                Intent localIntent = new Intent(this,
                        GestureCheckOutActivity.class);
                localIntent.putExtra("from", "overtime");
                startActivity(localIntent);

            }
        }
        // Cleared on every start so that one background period cannot trigger the check twice.
        IportolApplicationLike.backTime = 0;
        super.onStart();
    }

    @Override
    protected void onStop() {
        // A stop caused by moving between this app's own screens leaves the process in the
        // foreground, so it is not stamped.
        if (!isAppInForeground()) {
            IportolApplicationLike.backTime = SystemClock.elapsedRealtime();
        }
        super.onStop();
    }

}
