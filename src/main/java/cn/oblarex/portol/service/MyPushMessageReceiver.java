package cn.oblarex.portol.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.oblarex.portol.ui.activity.init.WelcomeActivity;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

/**
 * Push消息处理receiver：处理绑定、解绑、tag操作的回调，
 * 以及透传消息、通知到达和通知点击。
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
    /** TAG to Log */
    public static final String TAG = MyPushMessageReceiver.class
            .getSimpleName();

    /**
     * 绑定请求的回调，结果以广播发出。
     *
     * @param context    BroadcastReceiver的执行Context
     * @param errorCode  绑定接口返回值，0 - 成功
     * @param appId      应用id
     * @param userId     应用user id
     * @param channelId  应用channel id，绑定成功时随广播发出
     * @param requestId  向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appId,
            String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appId + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
        
    	Intent intent = new Intent();
		intent.setAction("nl.android.broadcast.BAIDU_MSG_BIND_SUCSESS");
		intent.putExtra("errorCode", errorCode);
		if(errorCode == 0){
			Log.d(TAG, "\u7ed1\u5b9a\u6210\u529f");//绑定成功
			intent.putExtra("channelId", channelId);
		}else{
			Log.d(TAG, "\u7ed1\u5b9a\u5931\u8d25");//绑定失败
		}

		context.sendBroadcast(intent);
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        String messageString = "\u900f\u4f20\u6d88\u606f message=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容
     */
    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);
    }

    /**
     * 接收通知点击的函数：app未运行则启动，在后台则恢复到最上层。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        String notifyString = "\u901a\u77e5\u70b9\u51fb title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);

        ActivityManager.RunningAppProcessInfo appProcess = findProcessInfo(context, context.getPackageName());
        if (appProcess == null) { //app进程已经被杀死
            Intent launchIntent = new Intent();
            launchIntent.setComponent(new ComponentName(context.getPackageName(), WelcomeActivity.class.getName()));
            context.startActivity(launchIntent);

        } else if (isOtherAppOnTop(context)) {//后台运行中
            bringAppToFront(context);           //恢复到最上层
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param sucessTags 设置成功的tag
     * @param failTags   设置失败的tag
     * @param requestId  请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param sucessTags 成功删除的tag
     * @param failTags   删除失败的tag
     * @param requestId  请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param tags      当前应用设置的所有tag
     * @param requestId 请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d(TAG, responseString);
    }

    /**
     * 解绑的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码，0表示解绑成功
     * @param requestId 请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);

        if (errorCode == 0) {
        	Log.d(TAG, "\u89e3\u7ed1\u6210\u529f");
        }
    }
    /**
     * 查找指定进程名的运行中进程信息，未运行时返回null
     * @param context
     * @param packageName
     * @return
     */
    private ActivityManager.RunningAppProcessInfo findProcessInfo(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo result = null;
        List<ActivityManager.RunningAppProcessInfo> appProcessList = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.processName.equals(packageName)) {
                result = appProcess;
                break;
            }
        }
        return result;
    }

    /**
     * 判断是否在后台（栈顶是其他应用）
     */
    public boolean isOtherAppOnTop(Context context) {
        final String packageName = context.getPackageName();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (!tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * 恢复至最上层
     */
    private void bringAppToFront(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> runningTask = activityManager.getRunningTasks(30);
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningTaskInfo info : runningTask) {
            if (info.topActivity.getPackageName().equals(packageName)) {
                activityManager.moveTaskToFront(info.id, 0);
                return;
            }
        }
        // runningTask 并没有包含目标栈
        Intent i = new Intent(context, WelcomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
