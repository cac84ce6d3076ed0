package cn.oblarex.portol.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NoticeService extends Service {

    public Notification notification = null;
    public static NotificationManager notificationManager = null;
    
    public static int notificationCount = 0;

    private Thread worker = null;
    private static int notifyIdBase = 100;
    private static int notifyIdStep = 1;

 
    public NoticeService() {

    }

    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        
    }

    @Override
    public void onDestroy() {

        if (worker != null) {
            worker.interrupt();
        }
        super.onDestroy();
        // 被销毁时重新启动自身，然后结束进程
        startService(new Intent(this, NoticeService.class));

        System.exit(0);
    }
}
