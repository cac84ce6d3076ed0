/*
 * Runs the screen shown while a login is in progress. Once the device location service is on and
 * location permission is held, it calls the location client, and the callback a(AMapLocation)
 * starts either a password login or a password-free login chosen by amsAccount. Each login runs in
 * a LoginTask off the main thread and parses the server reply into the shared AppState fields. On
 * success it chains a second LoginTask that fetches the app list for the user's roles, and that
 * task's listener saves encrypted credentials, starts the heartbeat service and routes to
 * MainActivity or to a gesture create or check screen. Failures show a dialog that returns to
 * LoginActivity or WelcomeActivity, and onDestroy releases the tasks, the broadcast receiver and
 * the location client.
 */
package cn.oblarex.portol.ui.activity.init;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.PreferenceStore;
import cn.oblarex.portol.model.ActionRecord;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.ArticleInfo;
import cn.oblarex.portol.model.DeviceIdentity;
import cn.oblarex.portol.model.SessionInfo;
import cn.oblarex.portol.model.ShareContent;
import cn.oblarex.portol.service.AutoPostionService;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.FileUtils;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.widget.MessageDialog;

import com.google.gson.Gson;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.b_2;
import com.nl.base.app.BaseActivity;
import com.nl.base.http.HttpUtil;
import com.nl.base.task.GenericTask;
import com.nl.base.task.TaskAdapter;
import com.nl.base.task.TaskListener;
import com.nl.base.task.TaskParams;
import com.nl.base.task.TaskResult;
import com.nl.base.utils.sec.AESUtils;
import com.yanzhenjie.permission.c_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录中页面：定位后执行登录并加载应用列表
 */

public class LoginingActivity extends BaseActivity implements b_2 {
    /**
     * Registered in initViews and unregistered in onDestroy; it can also start the login if no
     * task has been created yet.
     */
    private BaiduMsgBindedReceiver receiver;

    // 启动该页面时传递过来的参数
    private String userName = "";
    /**
     * Filled from the launch extras; after a password-free login succeeds it is replaced by an
     * empty string before being saved.
     */
    private String password = "";
    /**
     * A non-empty value selects password-free login everywhere: in startLogin, in the auth-error
     * text, in the saved user name and in skipping the gesture screens.
     */
    private String amsAccount;
    /**
     * Set only by BaiduMsgBindedReceiver; the password login sends it as "channelid", or an empty
     * string while it is still null.
     */
    private String channelId;
    /**
     * Decrypted "gesture" preference; the part before the first "&" is compared with the login
     * account to choose between the gesture check and gesture create screens.
     */
    private String gestureCode;

    /**
     * Preference file "iportal"; LoginTask reads the "4A" flag from it, so initViews must run
     * before any login starts.
     */
    private SharedPreferences prefs;
    /**
     * One editor shared by saveLoginState; its writes reach storage only at the commit at the end
     * of that method.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * 显示加载动化的图片
     **/
    private ImageView loadingImage = null;
    private ArticleInfo articleInfo = null;
    boolean locating = false;

    /**
     * 登录返回的提示信息
     **/
    private String errorMessage = "";
    /**
     * Set in onCreate; each LoginTask branch logs the milliseconds elapsed since this moment.
     */
    private long loginStartTime;
    private long firstLocateTime = 0;
    private long lastLocateTime = 0;
    private boolean hasLocated = false;
    private long lastRetryTime = 0;

    private long lastTaskTime = 0;
    /**
     * Each LoginTask started here is appended and no code here removes one, so onDestroy can
     * cancel them all and the receiver can tell that login has already begun.
     */
    private List<LoginTask> tasks = new ArrayList<LoginTask>();

    /**
     * Kept in a field so the button listener in showErrorDialog can dismiss it; each call replaces
     * it.
     */
    private MessageDialog alertDialog = null;
    /**
     * Created once in initLocation and set to null in onDestroy, which turns stopLocation into a
     * no-op afterwards.
     */
    private com.amap.api.location.a_2 locationClient = null;
    /**
     * Set only by a location callback with code 0; while null, the login requests omit coordinates
     * and the app-list listener starts AutoPostionService after login.
     */
    private SessionInfo position;

    /**
     * 加载一些界面开始时的处理
     */
    private void initViews() {
        // Runs from onCreate after AESUtils.setAESParmas, so the gesture decrypt below uses those
        // parameters.
        prefs = getSharedPreferences(
                "iportal", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // 获取手势密码是否缓存
        gestureCode = AESUtils.decrypt(prefs.getString("gesture", null));

        loadingImage = (ImageView) findViewById(R.id.loading_run);
        ViewTreeObserver vto1 = loadingImage.getViewTreeObserver();// 加载背景观察者
        // Starts the frame animation from the pre-draw callback; the isRunning check keeps later
        // draws from restarting it, and returning true lets each draw go ahead.
        vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                AnimationDrawable background = (AnimationDrawable) loadingImage.getBackground();
                if (!background.isRunning()) {
                    background.start();
                }
                return true;
            }
        });
        //定位初始化
        initLocation();

        //注册广播
        receiver = new BaiduMsgBindedReceiver();
        // This action string must match the one checked in BaiduMsgBindedReceiver.onReceive, or
        // the broadcast is ignored there.
        registerReceiver(receiver, new IntentFilter("nl.android.broadcast.BAIDU_MSG_BIND_SUCSESS"));
    }

    /**
     * 页面提示信息
     */
    private void showErrorDialog(String postInfo) {
        // The dialog cannot be cancelled by back or an outside touch, so its only exit is the
        // button, which opens LoginActivity and finishes this screen.
        alertDialog = MessageDialog.create(this,
                "温馨提示：", postInfo,
                "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        alertDialog.dismiss();
                        Intent intent = new Intent(LoginingActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    /**
     * Shared by the password and password-free login tasks; the outcome comes from the TaskResult
     * that _doInBackground returns.
     */
    private TaskListener loginListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {

        }

        /**
         *  登录成功后加载应用列表，鉴权失败时提示并返回登录页
         */
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // OK chains the app-list request, which relies on AppState.roles and AppState.regionId
            // filled by parseLoginResult.
            if (result == TaskResult.OK) {
                loadAppList();
            } else if (result == TaskResult.AUTH_ERROR) {
                // errorMessage holds the server's retMsg when parseLoginResult got that far;
                // otherwise the fallback text depends on whether this was a password-free login.
                String msg = errorMessage;
                if (TextUtils.isEmpty(errorMessage)) {
                    if (!TextUtils.isEmpty(amsAccount)) {
                        msg = "用户鉴权失败！";
                    } else {
                        msg = "用户名密码不一致";
                    }
                }
                MessageDialog errorDialog = MessageDialog.create(LoginingActivity.this, "提示", msg, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        Intent intent = new Intent(LoginingActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                errorDialog.setCancelable(false);
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.show();
            } else {
                // FAILED (a "-99" reply or any exception) and any other result restart at
                // WelcomeActivity with CLEAR_TOP and NEW_TASK.
                Intent intent = new Intent(LoginingActivity.this, WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
        }

        @Override
        public void onCancelled(GenericTask task) {
        }

        @Override
        public String getName() {
            return "getWarnData";
        }
    };

    private TaskListener appListListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {

        }

        /**
         *  应用列表加载成功后保存登录信息并跳转
         */
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // Runs only after a successful login followed by an app-list request that parsed
            // without an exception.
            if (result == TaskResult.OK) {
                // For password-free logins the saved account is the servNumber from the login
                // reply and the saved password is empty.
                if (!TextUtils.isEmpty(amsAccount)) {
                    userName = AppState.servNumber;
                    password = "";
                }
                // Credentials are saved before they are copied into AppState, and both use the
                // same possibly replaced values.
                saveLoginState(userName, password);
                AppState.loginAccount = userName;
                AppState.loginPassword = password;
                // A null position means no location callback ever returned code 0, so the flag is
                // raised and AutoPostionService is started to locate again.
                if (position == null) {
                    Log.e("###补充定位", "登录时等位失败，立即补充一次定位");
                    Constants.loginWithNoPosition = true;
                    Intent intentService = new Intent(LoginingActivity.this, AutoPostionService.class);
                    startService(intentService);
                }
                // An implicit action limited to this package through setPackage.
                Intent service = new Intent();
                service.setAction("com.heartbeat.service");
                service.setPackage(getPackageName());
                startService(service);
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String device_id = tm.getDeviceId();
                String aaa = "860000000000000";
                // When the device id equals this fixed value, all gesture logic is skipped and
                // MainActivity opens directly.
                if (aaa.equals(device_id)) {
                    Intent intent = new Intent(LoginingActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    SharedPreferences preferences = getSharedPreferences("shoushimima", MODE_PRIVATE);

                    if (!TextUtils.isEmpty(amsAccount)) {
                        Intent intent = new Intent(LoginingActivity.this, MainActivity.class);
                        intent.putExtra("asmAccount", amsAccount);
                        startActivity(intent);
                        finish();
                    } else {
                        // Only the exact string "false" skips the gesture screens; a missing key
                        // reads as "none" and falls through to the gesture check.
                        if (preferences.getString("state", "none").equals("false")) {
                            Intent intent = new Intent(LoginingActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {

                            if (gestureCode != null) {

                                String gestureAppKey = null;
                                // Example: gestureCode "u01&abc" gives the key "u01"; if
                                // AppState.loginAccount is "u01" the check page opens, otherwise
                                // the create page. With no "&" the key stays null and the create
                                // page opens.
                                int x = gestureCode.indexOf("&");
                                if (x >= 0) {
                                    gestureAppKey = gestureCode.substring(0, x);
                                }
                                if (gestureAppKey != null && gestureAppKey.equals(AppState.loginAccount)) {
                                    openGestureCheck();
                                } else {
                                    openGestureCreate();
                                }

                            } else {
                                openGestureCreate();
                            }
                        }
                    }
                }

            } else if (result == TaskResult.CANCELLED) {
                // CANCELLED is the task's starting value and is only returned when reqType matched
                // no branch; it is handled the same way as every other failure.
                if (errorMessage.trim().length() == 0) {
                    errorMessage = "服务端异常，请稍后再试！";
                }
                showErrorDialog(errorMessage);
            } else {
                if (errorMessage.trim().length() == 0) {
                    errorMessage = "服务端异常，请稍后再试！";
                }
                showErrorDialog(errorMessage);
            }
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
        }

        @Override
        public void onCancelled(GenericTask task) {
        }

        @Override
        public String getName() {
            return "getWarnData";
        }
    };


    /**
     * Writes a JSON map of the individually encrypted user name and password to
     * Constants.USERINFO, encrypting the whole JSON once more, then records login metadata in the
     * "iportal" preferences.
     */
    private void saveLoginState(String userName, String passWord) {
        String newName = AESUtils.encrypt(userName);
        String newPassWord = AESUtils.encrypt(passWord);

        String userInfoPath = Constants.USERINFO;
        Map<String, String> userInfo = new HashMap<>();

        //用户名密码 加密存储
        userInfo.put("userName", newName);
        userInfo.put("passWord", newPassWord);

        final Gson gson = new Gson();
        //保证为覆盖模式
        FileUtils.cleanFile(userInfoPath);
        //加密后写入
        FileUtils.writeFile(userInfoPath, AESUtils.encrypt(gson.toJson(userInfo)));

        //记录登陆时间
        Date date = new Date();
        // Uses the default locale; the stored text follows the pattern "yyyy/MM/dd HH:mm:ss".
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        String loginTime = sdFormat.format(date);

        prefsEditor.putString("loginTime", loginTime);
        //将AppFirstLanuch设为0，代表非首次登陆
        prefsEditor.putString("AppFirstLanuch", "0");
        // regionId and staffId come from parseLoginResult and are stored encrypted.
        String regionId = AESUtils.encrypt(AppState.regionId);
        String userId = AESUtils.encrypt(AppState.staffId);
        prefsEditor.putString("regionId", regionId);
        prefsEditor.putString("userId", userId);

        // Joins the role ids with commas: roles r1, r2, r3 give "r1,r2,r3", and an empty list
        // gives "", which is still encrypted and stored.
        StringBuffer roleIdBuf = new StringBuffer();
        if (AppState.roles.size() > 0) {
            for (int i = 0; i < AppState.roles.size(); i++) {
                roleIdBuf.append(AppState.roles.get(i).getRoleId());
                if (i != AppState.roles.size() - 1) {
                    roleIdBuf.append(",");
                }
            }
        }
        String oldRoleId = roleIdBuf.toString();
        String roleId = AESUtils.encrypt(oldRoleId);
        prefsEditor.putString("userRoleId", roleId);

        // commit writes synchronously on the calling thread, here the main thread.
        prefsEditor.commit();
    }

    /**
     * 解析请求到的应用列表数据
     *
     * @param jsonArray
     */
    private void parseAppList(JSONArray jsonArray) {
        // The list is cleared first and then appended to; a JSONException stops the loop and
        // leaves the items parsed so far.
        try {
            // The caller skips this method for an empty array, so an empty reply keeps the
            // previous AppState.apps contents.
            if (AppState.apps != null) {
                AppState.apps.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                ActionRecord item = new ActionRecord();
                JSONObject obj = jsonArray.getJSONObject(i);
                // optString yields "" for a missing key, so absent fields never throw here.
                item.setAppId(obj.optString("appId"));//应用Id
                item.setAppName(obj.optString("appName"));//应用名称
                item.setAppVersion(obj.optString("appVersion"));//应用版本号
                item.setAppUrl(obj.optString("appUrl"));//下载地址
                item.setPackageName(obj.optString("appPkgName"));//包名
                item.setIconUrl(obj.optString("appImgUrl"));//图标地址
                item.setUpdateInfo(obj.optString("appUpdInfo"));//更新信息
                item.setAppSize(obj.optString("appSize"));//应用大小
                item.setDownloadNum(obj.optString("downloadNum"));//下载次数
                item.setClientId(obj.optString("clientId"));//客户端Id
                item.setAppType(obj.optString("appType"));//应用类型

                AppState.apps.add(item);
                // Logs the running size after each item is added.
                Log.e("appList", AppState.apps.size() + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析用户返回的数据，返回错误代码
     */
    private String parseLoginResult(String ret) throws JSONException {
        // Only the first array element is read; retCode stays "" when there is no userInfo, and
        // the caller treats any value other than "0" as AUTH_ERROR.
        String retCode = "";
        JSONArray jsonArray = new JSONArray(ret);
        if (jsonArray.length() > 0) {
            JSONObject jsObect = jsonArray.getJSONObject(0);
            String downNum = jsObect.optString("downNum");
            if(!TextUtils.isEmpty(downNum)) {
                // A non-numeric downNum throws NumberFormatException, which the task's catch turns
                // into FAILED.
                AppState.downNum = Integer.valueOf(downNum);
            }
            JSONObject jsonObject = jsObect
                    .optJSONObject("userInfo");

            //记录登录返回的用户信息
            if (jsonObject != null) {
                AppState.userInfo = jsonObject.toString();
            }
            // optString on a nested object returns its JSON text, so jo2 parses the same userInfo
            // object read above.
            String str = jsObect.optString("userInfo");
            if (!TextUtils.isEmpty(str)) {
                JSONObject jo2 = new JSONObject(str);
                // errorMessage is set first, so the server message survives even if a later
                // getString throws on a missing key and the task ends as FAILED.
                errorMessage = jo2.getString("retMsg");
                retCode = jo2.getString("retCode");
                AppState.staffId = jo2.getString("stafferid");
                AppState.nickname = jo2.getString("operatorName");
                AppState.servNumber = jo2.getString("servNumber");
                AppState.sessionId = jo2.getString("sessionId");
                AppState.regionId = jo2.getString("region");
                AppState.orgName = jo2.getString("orgName");
                // getString throws when "roleList" is absent; an empty list leaves the previous
                // AppState.roles in place.
                String roleList = jo2.getString("roleList");
                JSONArray jsonArray1 = new JSONArray(roleList);
                if (jsonArray1.length() > 0) {
                    parseRoleList(jsonArray1);
                }
            }
            // The life and job app lists are parsed only on a successful login, and each list is
            // replaced only when its key is present and non-empty.
            if (retCode != null && "0".equals(retCode)) {
                String lifeList = jsObect.optString("lifeList");
                if (!TextUtils.isEmpty(lifeList)) {
                    if (AppState.lifeApps != null) {
                        AppState.lifeApps.clear();
                    }
                    JSONArray jsonArray2 = new JSONArray(lifeList);
                    for (int j = 0; j < jsonArray2.length(); j++) {
                        ActionRecord item = new ActionRecord();
                        JSONObject obj = jsonArray2.getJSONObject(j);
                        item.setAppId(obj.optString("appId"));//应用Id
                        item.setAppName(obj.optString("appName"));//应用名称
                        item.setAppVersion(obj.optString("appVersion"));//应用版本号
                        item.setAppUrl(obj.optString("appUrl"));//下载地址
                        item.setPackageName(obj.optString("appPkgName"));//包名
                        item.setIconUrl(obj.optString("appImgUrl"));//应用图标
                        item.setUpdateInfo(obj.optString("appUpdInfo"));//更新信息
                        item.setAppSize(obj.optString("appSize"));//应用大小
                        // Reads the download count from "DownloadNum", while parseAppList reads
                        // "downloadNum"; the job list below uses "DownloadNum" as well.
                        item.setDownloadNum(obj.optString("DownloadNum"));//下载次数
                        item.setClientId(obj.optString("clientId"));//客户端Id

                        AppState.lifeApps.add(item);
                    }
                }
                String jobList = jsObect.optString("jobList");
                if (!TextUtils.isEmpty(jobList)) {
                    if (AppState.jobApps != null) {
                        AppState.jobApps.clear();
                    }
                    JSONArray jsonArray3 = new JSONArray(jobList);
                    for (int k = 0; k < jsonArray3.length(); k++) {
                        ActionRecord item = new ActionRecord();
                        JSONObject obj = jsonArray3.getJSONObject(k);
                        item.setAppId(obj.optString("appId"));//应用Id
                        item.setAppName(obj.optString("appName"));//应用名字
                        item.setAppVersion(obj.optString("appVersion"));// 版本号
                        item.setAppUrl(obj.optString("appUrl"));//下载地址
                        item.setPackageName(obj.optString("appPkgName"));//包名
                        item.setIconUrl(obj.optString("appImgUrl"));//应用图标
                        item.setUpdateInfo(obj.optString("appUpdInfo"));//更新信息
                        item.setAppSize(obj.optString("appSize"));//应用大小
                        item.setDownloadNum(obj.optString("DownloadNum"));//下载数

                        AppState.jobApps.add(item);
                    }
                }
            }
        }
        return retCode;
    }

    /**
     * 解析角色列表
     */
    private void parseRoleList(JSONArray jsonArray) {
        // Cleared before parsing; a JSONException mid-loop leaves only the roles parsed up to that
        // point.
        AppState.roles.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                ShareContent item = new ShareContent();
                JSONObject obj = jsonArray.getJSONObject(i);
                item.setAreaId(obj.optString("areaId"));//区域id
                item.setAreaName(obj.optString("areaName"));//区域Name
                item.setMenuList(obj.optString("menulist"));//菜单列表
                item.setRoleId(obj.optString("roleId"));//角色Id
                item.setRoleName(obj.optString("roleName"));//角色名称
                AppState.roles.add(item);
                Log.e("RoleList", AppState.roles.size() + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the location callback and from the receiver; a non-empty amsAccount picks the
     * password-free request.
     */
    private void startLogin() {
        if (!TextUtils.isEmpty(amsAccount)) {
            Log.i("**免密登录**", amsAccount);
            loginWithoutPassword();
        } else {
            loginWithPassword();
        }
    }

    /**
     * 登录异步任务
     */
    private class LoginTask extends GenericTask {

        /**
         * 加载提示信息
         */
        private String loadingMessage = "数据加载中...";

        /**
         * One task class serves three requests chosen by "reqType": "login", "app" and
         * "noPasswordLogin". The result starts as CANCELLED, becomes OK, AUTH_ERROR or FAILED in a
         * matching branch, and any exception turns it into FAILED.
         */
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];
            String taskType = (String) param.get("reqType");
            TaskResult _taskResult = TaskResult.CANCELLED;
            try {
                // 登录数据请求
                if (taskType != null && taskType.equals("login")) {
                    Map<String, String> params2 = new HashMap<>();
                    params2.put("userNo", userName);
                    params2.put("userPwd", password);
                    params2.put("imei", DeviceIdentity.getInstance()
                            .getDeviceId());
                    params2.put("imsi", DeviceIdentity.getInstance()
                            .getSubscriberId());
                    //版本信息
                    params2.put("versionId", Constants.APP_VERSION_NAME);
                    //版本号
                    params2.put("versionCode", Integer.toString(Constants.APP_VERSION_CODE));
                    // channelId is still null if the broadcast has not arrived, so an empty value
                    // is sent instead.
                    params2.put("channelid", channelId != null ? channelId : "");
                    if (position != null) {
                        params2.put("latitude", position.getLatitude());
                        params2.put("longitude", position.getLongitude());
                        params2.put("location", position.getAddress());
                    }


                    //是否使用4A认证登录
                    if (prefs.getBoolean("4A", false)) {
                        params2.put("isAAAA", "1");
                    }

                    String result = HttpUtil.postRequest(RequestUrl.CHECK_SERVER
                            + RequestUrl.loginUrl, params2, true);

                    // The address is built only for the log; keys follow HashMap order, for
                    // example base&userNo=u01&userPwd=***&imei=..., with the password masked.
                    String address = RequestUrl.CHECK_SERVER
                            + RequestUrl.loginUrl;

                    // 日志中不输出密码
                    for (String key : params2.keySet()) {
                        address = address + "&" + key + "=" + ("userPwd".equals(key) ? "***" : params2.get(key));
                    }

                    Log.e("url++++++++++++++++++", address);
                    Log.e("ee", result);
                    // A reply of "-99" is mapped to FAILED without parsing; a null reply throws
                    // here and the catch maps it to FAILED too.
                    if (!result.equals("-99")) {
                        String retCode = parseLoginResult(result);
                        if ("0".equals(retCode)) {
                            _taskResult = TaskResult.OK;
                        } else {
                            _taskResult = TaskResult.AUTH_ERROR;
                        }
                    } else {
                        _taskResult = TaskResult.FAILED;
                    }
                    Date date = new Date();
                    long time = date.getTime() - loginStartTime;
                    Log.e("logintime", time + "miao");
                } else if (taskType != null && taskType.equals("app")) {

                    // Builds the same comma list as saveLoginState: with three roles, index 1 and
                    // 2 append a trailing comma and index 3 does not.
                    StringBuffer sBuffer = new StringBuffer();
                    int index = 0;
                    for (ShareContent item : AppState.roles) {
                        index++;
                        String result = item.getRoleId();
                        if (index < AppState.roles.size()) {
                            sBuffer.append(result + ",");
                        } else {
                            sBuffer.append(result);
                        }
                    }
                    Map<String, String> mapUrl = new HashMap<>();
                    Log.e("roleId", sBuffer.toString());
                    mapUrl.put("roleId", sBuffer.toString());
                    mapUrl.put("region_id", AppState.regionId);
                    String result = HttpUtil.postRequest(RequestUrl.CHECK_SERVER
                            + RequestUrl.APP_MARKET_URL, mapUrl, true);
                    String address = RequestUrl.CHECK_SERVER
                            + RequestUrl.APP_MARKET_URL;
                    for (String key : mapUrl.keySet()) {
                        address = address + "&" + key + "=" + mapUrl.get(key);
                    }
                    Log.e("url++++++++++++++++++", address);
                    Log.e("appRet", result);
                    // The reply must be a JSON array or the catch returns FAILED; an empty array
                    // still gives OK and keeps the previous app list.
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        parseAppList(jsonArray);
                    }
                    _taskResult = TaskResult.OK;
                    Date date = new Date();
                    long time = date.getTime() - loginStartTime;
                    Log.e("versiontime", time + "miao");
                } else if (taskType != null && taskType.equals("noPasswordLogin")) {
                    Map<String, String> params2 = new HashMap<>();
                    // The password-free request sends only the account and the location, without
                    // device ids, version or channel id.
                    params2.put("ams_account", amsAccount);
                    if (position != null) {
                        params2.put("latitude", position.getLatitude());
                        params2.put("longitude", position.getLongitude());
                        params2.put("location", position.getAddress());
                    }
                    String result = HttpUtil.postRequest(RequestUrl.CHECK_SERVER
                            + RequestUrl.noPwdLoginUrl, params2, true);

                    String address = RequestUrl.CHECK_SERVER
                            + RequestUrl.noPwdLoginUrl;

                    for (String key : params2.keySet()) {
                        address = address + "&" + key + "=" + params2.get(key);
                    }
                    Log.e("url++++++++++++++++++", address);
                    Log.e("**免密登录请求结果**", result);
                    // Written with the constant first, so a null reply reaches parseLoginResult
                    // and fails there instead, still ending as FAILED.
                    if (!"-99".equals(result)) {
                        String retCode = parseLoginResult(result);
                        if ("0".equals(retCode)) {
                            _taskResult = TaskResult.OK;
                        } else {
                            _taskResult = TaskResult.AUTH_ERROR;
                        }
                    } else {
                        _taskResult = TaskResult.FAILED;
                    }
                    Date date = new Date();
                    long time = date.getTime() - loginStartTime;
                    Log.e("noPwdlogintime", time + "miao");
                }
            } catch (Exception e) {
                e.printStackTrace();
                _taskResult = TaskResult.FAILED;
            }
            return _taskResult;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logining);

        // The AES key and parameter are set before anything encrypts or decrypts, including the
        // gesture decrypt in initViews.
        AESUtils.setAESParmas(this.getResources().getString(
                R.string.iportal_aes_key), this.getResources().getString(
                R.string.iportal_aes_xl), "utf-8");

        Date date = new Date();
        loginStartTime = date.getTime();

        // 获取启动参数
        Intent intent = getIntent();
        // Without extras the empty-string defaults stay; with extras but a missing key, getString
        // returns null.
        if (intent != null && intent.getExtras() != null) {
            userName = intent.getExtras().getString("userName");
            password = intent.getExtras().getString("password");
            amsAccount = intent.getStringExtra("ams_account");
        }

        //加载一些界面开始时的处理
        initViews();
        // If neither GPS nor network location is on, only the settings dialog appears and login is
        // not started from here.
        boolean isLocationServiceEnabled = isLocationEnabled(this);
        if (isLocationServiceEnabled) {
            requestLocationPermission();
        } else {
            showLocationSettingsDialog("手机定位服务未启用，请前往系统设置中打开！");
        }
    }

    /**
     * 请求定位相关权限
     */
    private void requestLocationPermission() {
        // Below API 23 permissions are granted at install, so no runtime request is made.
        int version = Build.VERSION.SDK_INT;
        if (version < 23) {
            // 低于Android 6.0的手机直接执行定位逻辑
            stopLocation();
        } else {
            // 权限列表
            final List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            //判断是否已经有权限
            if (com.yanzhenjie.permission.a_2.a(
                    (Context) this, permissions)) {
                stopLocation();
            } else {
                // 没有权限，申请权限。
                com.yanzhenjie.permission.a_2.a(this).a(
                        new com.yanzhenjie.permission.d_2() {
                            @Override
                            public void a(int requestCode, @NonNull List<String> grantedPermissions) {
                                // 权限申请成功回调。
                                Log.e("@@@@权限", "申请成功");
                                stopLocation();
                            }

                            @Override
                            public void b(int requestCode, @NonNull List<String> deniedPermissions) {
                                // 权限申请失败回调。
                                Log.e("@@@@权限", "申请失败");
                                // When this check passes inside the denied callback, the
                                // app-settings dialog is shown; otherwise the error dialog returns
                                // to LoginActivity.
                                if (com.yanzhenjie.permission.a_2.a(LoginingActivity.this, permissions)) {
                                    showSettingsDialog("应用定位权限未打开，将影响登录。请前往应用设置-权限页面，打开定位权限！");
                                } else {
                                    showErrorDialog("请确认手机定位功能是否打开，应用定位权限是否允许！");
                                }
                            }
                        }).a(c_2.d).a();
            }
        }
    }

    /**
     * 定位初始化
     */
    private void initLocation() {
        // The null check makes repeated calls reuse one client, with this activity passed as its
        // listener.
        if (locationClient == null) {
            locationClient = new com.amap.api.location.a_2(this);
            //设置定位回调监听
            locationClient.a(this);
        }

        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.a(true);
        mLocationOption.d(true);
        //设置定位模式为高精度模式
        mLocationOption.a(AMapLocationClientOption.a_2.Hight_Accuracy);
        mLocationOption.b(true);
        //给定位客户端对象设置定位参数
        locationClient.a(mLocationOption);
    }

    /**
     * 执行定位
     */
    private void stopLocation() {
        // Guarded for a null client, which is its state after onDestroy.
        if (locationClient != null) {
            locationClient.a();
        }
    }

    /**
     * 返回登录页面
     */
    private void openLoginPage() {
        // Each open* method finishes this activity, so back does not return to the loading screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * 打开手势密码创建页面
     */
    private void openGestureCreate() {
        startActivity(new Intent(this, GestureCreatActivity.class));
        finish();
    }

    /**
     * 打开手势密码校验页面
     */
    private void openGestureCheck() {
        startActivity(new Intent(this, GestureCheckOutActivity.class));
        finish();
    }

    //高德定位监听器
    @Override
    public void a(AMapLocation location) {
        // Code 0 builds position from the coordinates as strings (a latitude of 31.2 becomes
        // "31.2"), stores it with Constants.setPositionInfo and starts login.
        if (location != null && location.c() == 0) {
            String x = "" + location.getLatitude();
            String y = "" + location.getLongitude();
            position = new SessionInfo();
            position.setLatitude(x);
            position.setLongitude(y);
            position.setAddress(location.g());
            Constants.setPositionInfo(position);
            Log.e("***当前登陆位置***", x + "-" + y + "-" + location.g());
            startLogin();
        } else {
            // Code 12 shows the permission settings dialog and does not log in; a null location or
            // any other code still logs in, with position left as it was.
            if (location != null && location.c() == 12) {
                Log.e("***登陆定位报错***", location.c() + "--" + location.d());
                showSettingsDialog("应用未获取到定位权限，请前往应用设置-权限页面，打开定位权限！");
            } else {
                Log.e("***登陆定位报错***", location != null ? location.c() + "--" + location.d() : "null");
                startLogin();
            }
        }
    }

    /**
     * 定位服务是否开启
     */
    public boolean isLocationEnabled(Context context) {
        // True when either the GPS or the network provider is enabled; false only when both are
        // off.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGpsProvider || isNetworkProvider;
    }

    /**
     * 显示位置开启提示框
     */
    private void showLocationSettingsDialog(String message) {
        // "Cancel" returns to LoginActivity; "Settings" opens the system location settings with
        // request code 101.
        MessageDialog settingDialog = MessageDialog.create(this, "温馨提示：", message, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        openLoginPage();
                    }
                }, "设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 101);
                    }
                });
        settingDialog.show();
        settingDialog.setCanceledOnTouchOutside(false);
        settingDialog.setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from either settings screen goes back to LoginActivity whatever the result
        // code, rather than retrying location here.
        if (requestCode == 101||requestCode==99) {//从位置服务或应用权限设置页返回
            openLoginPage();
        }
    }

    /**
     * 权限提示设置对话框
     *
     * @param message
     */
    private void showSettingsDialog(String message) {
        // "Settings" opens this app's details page with request code 99, which onActivityResult
        // handles the same way as 101.
        MessageDialog settingDialog = MessageDialog.create(this, "温馨提示：", message, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        openLoginPage();
                    }
                }, "设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 99);
                    }
                });
        settingDialog.show();
        settingDialog.setCanceledOnTouchOutside(false);
        settingDialog.setCancelable(false);
    }

    /**
     * 使用用户名密码登陆
     */
    private void loginWithPassword() {
        // The task is added to tasks after execute, so the receiver sees a non-empty list and does
        // not start a second login.
        LoginTask loginTask = new LoginTask();
        loginTask.setListener(loginListener);
        TaskParams params_http = new TaskParams();
        params_http.put("reqType", "login");
        loginTask.execute(params_http);
        tasks.add(loginTask);
    }

    /**
     * 免密登陆
     */
    private void loginWithoutPassword() {
        // Same flow as loginWithPassword with the "noPasswordLogin" type; both use loginListener.
        LoginTask loginTask = new LoginTask();
        loginTask.setListener(loginListener);
        TaskParams params_http = new TaskParams();
        params_http.put("reqType", "noPasswordLogin");
        loginTask.execute(params_http);
        tasks.add(loginTask);
    }

    // 加载应用列表
    private void loadAppList() {
        // Uses appListListener so the result leads to saving state and navigation instead of
        // another request.
        LoginTask loginTask = new LoginTask();
        loginTask.setListener(appListListener);
        TaskParams params_http = new TaskParams();
        params_http.put("reqType", "app");
        loginTask.execute(params_http);
        tasks.add(loginTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels each started task that is not cancelled yet, with interruption, so no request
        // continues after the screen is gone.
        for (LoginTask task : tasks) {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
        // Balances the registerReceiver call in initViews.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (locationClient != null) {
            // b() is called only while the client reports started, then the reference is dropped.
            if (locationClient.isStarted()) {
                locationClient.b();
            }
            locationClient = null;
        }
    }

    /**
     * 百度绑定微消息接口成功广播
     */
    public class BaiduMsgBindedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //过滤广播
            if (intent.getAction().equals("nl.android.broadcast.BAIDU_MSG_BIND_SUCSESS")) {
                // A missing extra reads as -1, so only an explicit 0 enables auto messages.
                int errorCode = intent.getIntExtra("errorCode", -1);
                // 绑定接口是否成功
                PreferenceStore.setAutoMessageEnabled(context, errorCode == 0);
                // Stored in the field for the password login request and saved to PreferenceStore.
                channelId = intent.getStringExtra("channelId");
                PreferenceStore.setChannelId(LoginingActivity.this, channelId);
                // Login starts here only if no task exists yet; otherwise the new channel id is
                // only saved.
                if (tasks.isEmpty()) {
                    startLogin();
                }
            }
        }
    }
}
