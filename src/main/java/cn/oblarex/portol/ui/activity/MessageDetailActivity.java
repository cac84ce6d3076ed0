/*
 * Displays one message received as a serializable "msg" extra and fills in its title, time,
 * content and sender. If the message's read flag is "0", it starts a background task that posts
 * the user number and notice id to the set-read URL. The back button and the back key return
 * RESULT_OK with the launching intent, but only for such unread messages. onStop and onStart share
 * the static IportolApplicationLike.backTime. They use it to send the user to
 * GestureCheckOutActivity after more than a day in the background.
 */
package cn.oblarex.portol.ui.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.oblarex.portol.IportolApplicationLike;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.PostalAddress;
import cn.oblarex.portol.ui.activity.init.GestureCheckOutActivity;
import cn.oblarex.portol.util.RequestUrl;

import com.nl.base.app.BaseActivity;
import com.nl.base.http.HttpUtil;
import com.nl.base.task.GenericTask;
import com.nl.base.task.TaskAdapter;
import com.nl.base.task.TaskListener;
import com.nl.base.task.TaskParams;
import com.nl.base.task.TaskResult;
import com.nl.base.utils.sec.AESUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息详情页面
 */
public class MessageDetailActivity extends BaseActivity
{
    /**
     * 返回键
     */
    private Button backButton;
    
    /**
     * 消息标题
     */
    private TextView msgTitleView;
    
    /**
     * 消息内容
     */
    private TextView contentView;
    
    /**
     * 发送时间
     */
    private TextView timeView;
    
    /**
     * 发送人
     */
    private TextView senderView;
    
    /**
     * 标题对象
     */
    private TextView titleView;
    
    /**
     * 偏好配置对象
     */
    private SharedPreferences prefs;
    
    /**
     * 消息对象
     */
    private PostalAddress message;
    
    /**
     * Shows one message passed in under the "msg" extra and, when its read flag is "0", marks
     * it read on the server once per creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.msgdetail);
        // prefs must be assigned before markAsRead runs, because MarkReadTask reads the encrypted
        // "userId" value from it; mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences("iportal", 0);
        // Views are looked up here, before the message is shown, because the setText calls below
        // depend on them being assigned.
        initViews();
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
        {
            // The extra is cast to PostalAddress; if it is absent, message stays null, the views
            // keep their layout text and no read call is made.
            message = (PostalAddress)intent.getExtras().getSerializable("msg");
            if (message != null)
            {
                msgTitleView.setText(message.getTitle());
                String time = message.getPushTime();
                timeView.setText("时间：" + time);
                contentView.setText(message.getContent());
                senderView.setText("发送人：" + message.getSender());
            }
        }
        // "0" in the read flag is treated as unread; any other value, or no message, skips the
        // server call.
        if (message != null && "0".equals(message.getReadFlag()))
        {
            markAsRead();
        }
    }
    
    /**
     * 初始化页面控件
     */
    private void initViews()
    {
        titleView = (TextView)findViewById(R.id.tvTitle);
        this.backButton = (Button)findViewById(R.id.btnBack);
        
        this.msgTitleView = (TextView)findViewById(R.id.msgTitle);
        this.contentView = (TextView)findViewById(R.id.msgContent);
        this.timeView = (TextView)findViewById(R.id.time);
        this.senderView = (TextView)findViewById(R.id.sender);
        
        // The result is set only when the message was unread ("0"); for other messages the
        // activity finishes without calling setResult, so the caller keeps Android's default
        // result.
        backButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (message != null && "0".equals(message.getReadFlag()))
                {
                    Intent intent = getIntent();
                    setResult(RESULT_OK, intent);
                }
                MessageDetailActivity.this.finish();
            }
        });
        titleView.setText("消息详情");
    }
    
    /**
     * 标记为已读
     */
    private void markAsRead()
    {
        // The listener's callbacks are all empty, so whether the task succeeds or fails is not
        // shown on the page; the message object's read flag is not changed here.
        MarkReadTask task = new MarkReadTask();
        task.setListener(mTaskListener);
        TaskParams params = new TaskParams();
        task.execute(params);
    }
    
    /**
     * Returns OK once the post request has been made without throwing, and FAILED if message is
     * null or any step throws, including account decryption or the request itself.
     */
    private class MarkReadTask extends GenericTask
    {
        @Override
        protected TaskResult _doInBackground(TaskParams... params)
        {
            TaskParams myParams = params[0];
            TaskResult result = TaskResult.FAILED;
            try
            {
                // The account is taken from AppState.staffId when it is non-empty, and otherwise
                // from the decrypted "userId" preference.
                String account = "";
                if (!TextUtils.isEmpty(AppState.staffId))
                {
                    account = AppState.staffId;
                }
                else
                {
                    account = AESUtils.decrypt(prefs.getString("userId", null));
                }
            
                // Both request parameters are strings: "userNo" is the account chosen above and
                // "noticeId" is the message's info id.
                if (message != null)
                {
                    Map<String,String> paras=new HashMap<String,String>();
                        paras.put("userNo", account);
                        paras.put("noticeId", message.getInfoId());
                        HttpUtil.postRequest(RequestUrl.CHECK_SERVER+RequestUrl.MESSAGECENTER_SETREAD_URL, paras, true);
                    String url = RequestUrl.CHECK_SERVER + RequestUrl.MESSAGECENTER_SETREAD_URL;
                    for(Object key:paras.keySet())  
                    {  
                    	url=url+ "&"+ key + "="+paras.get(key);  
                    }
					Log.e("url",url);
                    result = TaskResult.OK;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = TaskResult.FAILED;
            }
            return result;
        }
    }
    
    /**
     * Every callback is a no-op and getName returns an empty string; the task result is not acted
     * on.
     */
    private TaskListener mTaskListener = new TaskAdapter()
    {
        @Override
        public void onPreExecute(GenericTask task)
        {
        }
        
        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
        }
        
        @Override
        public void onCancelled(GenericTask task)
        {
        }
        
        @Override
        public String getName()
        {
            return "";
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For an unread message, the back key sets RESULT_OK and finishes; super.onKeyDown is
        // still called afterwards. For read or missing messages, only super handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (message != null && "0".equals(message.getReadFlag()))
            {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                MessageDetailActivity.this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Returns true only if a running process whose name equals this package name is marked
     * IMPORTANCE_FOREGROUND.
     */
    private boolean isAppInForeground()
    {
        ActivityManager activityManager =
            (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> appProcesses =
            activityManager.getRunningAppProcesses();
        // A null process list is treated as "not in foreground".
        if (appProcesses == null)
        {
            return false;
        }
        
        for (RunningAppProcessInfo appProcess : appProcesses)
        {
            if (appProcess.processName.equals(packageName)
                && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected void onStart()
    {
        // backTime of 0 means no background period is recorded. Example: backTime 1,000,000 and
        // now 87,500,000 gives a difference of 86,500,000 ms, which is more than 86,400,000 (24
        // h), so the gesture screen opens with from="overtime".
        if (IportolApplicationLike.backTime != 0
            && (SystemClock.elapsedRealtime() - IportolApplicationLike.backTime) > 24 * 60 * 60 * 1000)
        {
            Intent i = new Intent(this, GestureCheckOutActivity.class);
            i.putExtra("from", "overtime");
            startActivity(i);
        }
        // This is cleared on every start, so the next check only measures a background period
        // recorded by a later onStop.
        IportolApplicationLike.backTime = 0;
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        // The time is recorded only when no process of this package is in the foreground, so
        // switching between the app's own screens does not start the timer.
        if (!isAppInForeground())
        {
            IportolApplicationLike.backTime = SystemClock.elapsedRealtime();
        }
        super.onStop();
    }
}
