/*
 * Startup screen that prepares global app state and routes the user onward. onCreate runs initApp,
 * which sets the crypto keys, adds a shortcut, opens the database, clears the cache hourly, loads
 * saved launch values and checks the network. It then decrypts an optional "ams_account" extra and
 * may start the location upload service. When permission request 1 is answered, each granted
 * result leads to checkVersion, which posts the version code and either shows an update dialog or
 * calls navigateNext. navigateNext picks a password-free login, an automatic login from the saved
 * user file, or the login screen; each of its routes starts one activity and finishes this one.
 */
package cn.oblarex.portol.ui.activity.init;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.PortolDao;
import cn.oblarex.portol.download.PortolDbHelper;
import cn.oblarex.portol.download.PreferenceStore;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.ArticleInfo;
import cn.oblarex.portol.service.LocationUploadService;
import cn.oblarex.portol.util.CommonMethod;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.DESPlus;
import cn.oblarex.portol.util.FileUtils;
import cn.oblarex.portol.util.INetCallBack;
import cn.oblarex.portol.util.LoadAppHelper;
import cn.oblarex.portol.util.NetWork;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.util.UpdateManager;
import cn.oblarex.portol.widget.MessageDialog;

import com.google.gson.Gson;
import com.nl.base.task.GenericTask;
import com.nl.base.task.TaskAdapter;
import com.nl.base.task.TaskListener;
import com.nl.base.task.TaskResult;
import com.nl.base.utils.sec.AESUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面
 */

public class WelcomeActivity extends Activity
{
	
	private Context context;
	private RelativeLayout welcomeLayout;

	private NetWork netWork;
	private MessageDialog tipDialog = null;
	private ArticleInfo updateInfo = null;
	boolean forceUpdate=false;
    private String amsAccount;
    private boolean initialized=true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		context = this;
		initApp();

		// If decryption fails, amsAccount stays null and navigateNext treats it as absent, falling
		// back to the normal login paths.
		if(getIntent().hasExtra("ams_account")){
            String str = getIntent().getStringExtra("ams_account");
            Log.e("***免密用户信息***", "ams_account received");
            try {
                amsAccount = AESUtils.decrypt(str);
                Log.e("***解密后用户信息***", "ams_account decrypted");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("***密码登录***", "用户信息解密异常");
            }
        }

		// Runs after initApp, whether or not the network dialog was shown.
		uploadLocationIfNeeded();
	}

	private void startLoginingActivity(String un, String pw)
	{
		// Finishing after the start keeps this screen off the back stack.
		Intent logining_intent = new Intent(context, LoginingActivity.class);
		// 账号
		logining_intent.putExtra("userName", un);
		// 密码
		logining_intent.putExtra("password", pw);
		startActivity(logining_intent);
		finish();
	}
	//解析版本更新信息
	private void parseVersionInfo(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
            	updateInfo = new ArticleInfo();
                JSONObject obj = jsonArray.getJSONObject(0);
                // optString and optInt give "" or 0 for missing keys. A missing versionCode reads
                // as 0, which does not trigger an update over any positive installed version code.
                updateInfo.setDownloadFileName(obj.optString("downloadFileName"));
                updateInfo.setDownloadFilePath(obj.optString("downloadFilePath"));
                updateInfo.setDownloadRootPath(obj.optString("downloadRootPath"));
                updateInfo.setUpdateRule(obj.optString("updateRule"));
                updateInfo.setVersionCode(obj.optInt("versionCode"));
                updateInfo.setVersionDate(obj.optString("versionDate"));
                updateInfo.setVersionDesc(obj.optString("versionDesc"));
                updateInfo.setVersionName(obj.optString("versionName"));
                updateInfo.setVersionSize(obj.optString("versionSize"));
                
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	private void bindViews()
	{
		welcomeLayout = (RelativeLayout) findViewById(R.id.welcome);
	}
	// 初始化
	private void initApp()
	{
		// 设置AES解密
		AESUtils.setAESParmas(getResources().getString(R.string.iportal_aes_key), getResources().getString(R.string.iportal_aes_xl), "utf-8");
		// The AES parameters set above and this DES key are global settings, set first so the
		// later decrypt calls in this activity can use them.
		DESPlus.setPASSWORD_CRYPT_KEY(getResources().getString(R.string.local_jm_key));
        PortolUtils.addDesktopShortcut(context);
		bindViews();
		PortolDbHelper.init(WelcomeActivity.this);
        // A default of 0 means no earlier clearing. On first run the time is only stored. A launch
        // 30 minutes later does nothing, and one 2 hours later clears the cache and stores the new
        // time.
        long timestamp = PreferenceStore.getClearCacheDate(this, 0L);
        long current = new Date().getTime();
        // 距上次清理超过一小时则清理缓存
        if (current - timestamp >= (1000 * 60 * 60)) {
            if (timestamp != 0) {
                PortolDao.clearCacheData();
            }

            PreferenceStore.setClearCacheDate(this, current);
        }
        AppState.clearState();
        SharedPreferences sp = getSharedPreferences("iportal", MODE_PRIVATE);
        // Copied into static Constants for navigateNext and autoLogin; each is null when the key
        // was never saved.
        Constants.APLICATION_FIRSTIN = sp.getString("AppFirstLanuch", null);
        Constants.LASTLOGINTIME = sp.getString("loginTime", null);
        // Rebuilt from RequestUrl.ip and RequestUrl.host, because checkVersion prefixes versionUrl
        // with this value.
        RequestUrl.CHECK_SERVER = (RequestUrl.ip + ":" + RequestUrl.host);
		// Without a network the dialog's button finishes the activity and no navigation happens.
		// Otherwise LoadAppHelper is created only for its side effects and the instance is not
		// kept.
		if (!CommonMethod.NetWorkStatus(context))
		{
			showNetworkDialog();
		}
		else
		{
			//初始化文件的创建
			LoadAppHelper loadApp = new LoadAppHelper(context);
		}
	}
	// 检查版本更新
	private void checkVersion()
    {
    // The request carries Constants.APP_VERSION_CODE as "versioncode". An existing NetWork is
    // passed through closePost and reused; otherwise a new one is created.
    Map<String, String> params = new HashMap<String, String>();
    params.put("versioncode", Integer.toString(Constants.APP_VERSION_CODE));
    if (netWork != null)
    {
        netWork.closePost();
    }
    else
    {
        netWork = new NetWork();
    }
    final String url = RequestUrl.CHECK_SERVER + RequestUrl.versionUrl;

    netWork.startPost(context, url, params, true, new INetCallBack()
    {
        @Override
        public void onComplete(String response)
        {
        	
            // An empty response, or any exception while handling it, leaves the screen as it is
            // without calling navigateNext.
            if (!TextUtils.isEmpty(response))
            {
            	try
                {
                    // 转换为JSONArray，异常进行处理
            		 JSONArray jsArray = new JSONArray(response);
                     // An empty array leaves updateInfo as it was, which is null on a first call,
                     // and so leads straight to navigateNext.
                     if (jsArray.length() > 0)
                     {
                    	 //解析升级
                    	 parseVersionInfo(jsArray);
                     }
                    
                     // With a server versionCode of 12 and an installed 11, the download URL is
                     // the plain concatenation of root, path and file name, and the dialog shows.
                     // With 11 or lower the app navigates on.
                     PackageInfo packageinfo = null;
                     packageinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                     // 判断是否更新版本
                     if (updateInfo != null && updateInfo.getVersionCode() > packageinfo.versionCode)
                     {
                    	 //客户端的新版本
                    	 Constants.APP_DOWNLOAD_URL=updateInfo.getDownloadRootPath()+ updateInfo.getDownloadFilePath()+ updateInfo.getDownloadFileName();
                    	 Log.e("升级地址", Constants.APP_DOWNLOAD_URL);
                         //强制更新的判断产生
                    	 if("9".equals(updateInfo.getUpdateRule())){
                    		 // forceUpdate is only ever set to true, here and in
                    		 // updateTaskListener, and it is passed to UpdateManager.
                    		 forceUpdate=true;
                    		
                    	 }
                    
                        UpdateManager updateManager = new UpdateManager(WelcomeActivity.this,updateInfo.getVersionDesc(),forceUpdate);
                        updateManager.setUpdateListener(new UpdateManager.UpdateEventListener()
                        {
                            @Override
                            public void handleEndEvent(boolean isForceUpdate)
                            {
                                // A forced update that ends this way finishes the activity and
                                // exits the process; otherwise startup continues with
                                // navigateNext.
                                if (isForceUpdate)
                                {
                                    WelcomeActivity.this.finish();
                                    System.exit(0);
                                }
                                else
                                {
                                    navigateNext();
                                }
                            }
                        });
                        updateManager.showUpdateDialog();
                       
                    }
                     else
                     {
                    	//跳转
     					navigateNext();
                     }
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }
            }
        }
    });
}
	//---------------------------版本更新--------------------------
	private TaskListener updateTaskListener = new TaskAdapter()
	{

		@Override
		public String getName()
		{
			return "";
		}

		public void onCancelled(GenericTask task)
		{

		}

		public void onPostExecute(GenericTask task, TaskResult result)
		{
			if (result == TaskResult.OK)
			{
				PackageInfo packageinfo = null;
				try
				{
					packageinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
					// 判断是否更新版本
					if (updateInfo != null && updateInfo.getVersionCode() > packageinfo.versionCode)
					{
						Constants.APP_DOWNLOAD_URL=updateInfo.getDownloadRootPath()+ updateInfo.getDownloadFilePath()+ updateInfo.getDownloadFileName();
						//强制更新的判断产生
                   	    if("9".equals(updateInfo.getUpdateRule())){
                   		    forceUpdate=true;
                   		
                   	    }
						UpdateManager updateManager = new UpdateManager(WelcomeActivity.this,updateInfo.getVersionDesc(),forceUpdate);
						updateManager.setUpdateListener(new UpdateManager.UpdateEventListener()
						{
							@Override
							public void handleEndEvent(boolean isForceUpdate)
							{
								if (isForceUpdate)
								{
									WelcomeActivity.this.finish();
									System.exit(0);
								}
								else
								{
									navigateNext();
								}
							}
						});
						updateManager.showUpdateDialog();
					}
					else
					{
						navigateNext();
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				navigateNext();
			}
		}

		public void onPreExecute(GenericTask task)
		{

		}

	};
	/**
	 * 判断是否登录过，登录过直接使用用户名密码登录，进入到主页
	 * 没有登录过，进入到登录页面
	 */
	private void autoLogin()
	{
		// 读取SharePreferences数据
		SharedPreferences sp = getSharedPreferences("iportal", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// Elapsed time is cut to whole hours. 49 hours gives 49 > 48 and expires, while 48 hours
		// 59 minutes gives 48 and does not.
		if(Constants.LASTLOGINTIME!=null){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
			boolean isExpire=false;
			try {
				Date lastDate = formatter.parse(Constants.LASTLOGINTIME);
				Date currentDate=new Date();
				long diff=currentDate.getTime()-lastDate.getTime();
				long hours=diff/1000/60/60;
				if(hours>48){
					//需要登录
					isExpire=true;
				}
				// On expiry the file is rewritten with only the encrypted userName, inside
				// encrypted JSON. LoginActivity then prefills the account, and its "passWord"
				// lookup throws, leaving the password empty.
				if(isExpire){
					String username="";
					try {
						 String userInfo = FileUtils.readFile(Constants.USERINFO);
				         if (!userInfo.equals("")) {
			                // 解密
				             userInfo = AESUtils.decrypt(userInfo);
				             JSONObject jUserInfo = new JSONObject(userInfo);
				             // 用户名
				             username = jUserInfo.getString("userName");
			                 username = AESUtils.decrypt(username);
			                }
					} catch (JSONException e) {
						e.printStackTrace();
					}		
					
					// 只保留用户名，清除密码
					FileUtils.cleanFile(Constants.USERINFO);
					Map<String,String> userDataMap=new HashMap<String,String>();
					userDataMap.put("userName", AESUtils.encrypt(username));
					Gson gson = new Gson();
					FileUtils.writeFile(Constants.USERINFO, AESUtils.encrypt(gson.toJson(userDataMap)));
					goToLogin();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String un = "";
		String pw = "";
		// 读取用户信息文件
		try {
			 String info = FileUtils.readFile(Constants.USERINFO);
	         if (!info.equals("")) {
               // 解密
	             info = AESUtils.decrypt(info);
	             JSONObject jUserInfo = new JSONObject(info);
	             // 用户名
	             un = jUserInfo.getString("userName");
                 un = AESUtils.decrypt(un);
                 // 密码
                 pw = jUserInfo.getString("passWord");
                 pw = AESUtils.decrypt(pw);
                }
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		// Both values are needed. A file without "passWord" has un set but pw empty, so it goes to
		// the login screen.
		if(!un.equals("") && !pw.equals("")){
			startLoginingActivity(un, pw);
		}
		else{
			goToLogin();
		}
	}

    /**
     * 使用ams_account免密登录
     */
	private void startLoginingWithAmsAccount() {
        Intent logining_intent = new Intent(context, LoginingActivity.class);
        logining_intent.putExtra("ams_account", amsAccount);
        startActivity(logining_intent);
        finish();
	}

	private void goToLogin() {
		Intent i = new Intent(context, LoginActivity.class);
        startActivity(i);
		finish();
	}

	// 无网络提示
	private void showNetworkDialog()
	{
		// The dialog cannot be cancelled by touch or back, so its only exit is the button, which
		// also finishes this activity.
		tipDialog = MessageDialog.createWithButton(context, "温馨提示：", "请确认您已开通手机上网功能，并正确设置了上网方式。", "确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				tipDialog.dismiss();
				WelcomeActivity.this.finish();
			}
		});
		tipDialog.show();
		tipDialog.setCanceledOnTouchOutside(false);
		tipDialog.setCancelable(false);
	}

	// 判断是否需要开启上报位置服务
	private void uploadLocationIfNeeded() {
		Log.i("*******----", "判断是否需要开启上报位置服务");
		// The service starts only when "signSequnce" and "xyMillis" are both saved, xyMillis falls
		// on today's date, and it is not yet 22:00. An unparsable xyMillis becomes 0, whose date
		// does not match today.
		SharedPreferences pref = getSharedPreferences("uploacinfo",
				Context.MODE_PRIVATE);
		String signSequnce = pref.getString("signSequnce", "");
		Log.i("*******----222==", signSequnce);
		if (TextUtils.isEmpty(signSequnce)) {
			return;
		}

		String xyMillis = pref.getString("xyMillis", "");
		Log.i("*******----333==", xyMillis);
		if (TextUtils.isEmpty(xyMillis)) {
			return;
		}

		Calendar datec = Calendar.getInstance();
		long millis = 0L;
		try {
			millis = Long.parseLong(xyMillis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		datec.setTimeInMillis(millis);

		// Both dates are formatted in the default time zone, so the comparison is by local
		// calendar day.
		SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd");
		String savedTime = d.format(datec.getTime());
		String today = d.format(Calendar.getInstance().getTime());
		if (!today.equals(savedTime)) {
			return;
		}

		if (!isPastNightCutoff()) {
			Intent service = new Intent(WelcomeActivity.this,
					LocationUploadService.class);
			context.startService(service);
		}
	}

	// 当前时间是否已过当天22:00
	private boolean isPastNightCutoff() {
		// Builds today at 22:00:00, keeping the current milliseconds, and compares it with now. At
		// 21:59 it returns false and the service starts; from 22:00 on it returns true.
		Calendar c = Calendar.getInstance();
		Date d = new Date();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 22);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);

		long current = Calendar.getInstance().getTimeInMillis();
		long cutline = c.getTimeInMillis();

		return current >= cutline;
	}
	
	public void navigateNext(){
        // amsAccount takes priority. Then a first-launch value of "0" leads to autoLogin, while
        // null or any other value opens the login screen.
        if (!TextUtils.isEmpty(amsAccount)) {//免密登录
            startLoginingWithAmsAccount();
        } else {
            if("0".equals(Constants.APLICATION_FIRSTIN)){
                autoLogin();
            }else{
                goToLogin();
            }
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1 is handled, once per result. Each denial shows a dialog. Each grant
		// creates a LoadAppHelper and calls checkVersion, so two grants run the check twice, with
		// the second call going through closePost.
		switch (requestCode) {
			case 1:
				for(int i=0;i<grantResults.length;i++){
					if(grantResults[i]== PackageManager.PERMISSION_DENIED){
						MessageDialog dialog = MessageDialog.create(this, "提示", "该功能需要读取手机权限，请到设置授予该应用程序定位权限！");
						dialog.show();
						dialog.setCanceledOnTouchOutside(true);
					}else{
						new LoadAppHelper(context);
						//检查版本更新
						checkVersion();
					}
				}
			break;
			default:
			break;
		}
	}
}
