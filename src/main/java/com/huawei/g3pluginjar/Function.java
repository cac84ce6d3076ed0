/*
 * Exposes methods that page scripts in a WebView can call. They show toasts, store a city string,
 * check for and launch another app, place a call, list attachment names, encode images, start
 * payment and verification flows, and launch third-party apps. The constructor casts the context
 * to an Activity and binds the shared PermissionHelper to it. Permission-gated calls either run at
 * once or wait on the helper. For that to work, the host Activity must forward its permission
 * results to onRequestPermissionsResult here. onDestroy releases the helper and drops the cached
 * launcher.
 */
package com.huawei.g3pluginjar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.huawei.g3pluginjar.payment.PayOrder;
import com.huawei.g3pluginjar.storage.AppStorage;
import com.huawei.g3pluginjar.support.ActivityLauncher;
import com.huawei.g3pluginjar.support.EmailLookup;
import com.huawei.g3pluginjar.support.JsonUtil;
import com.huawei.g3pluginjar.support.LaunchInfo;
import com.huawei.g3pluginjar.support.MposData;
import com.huawei.g3pluginjar.support.SerializableBean;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

public class Function {
    /**
     * Package-private so that ConsumePaymentTask and StartActivityRunnable can reach it.
     */
    Context context;
    private Activity activity;
    private WebView mWebView;
    // 获取用户所在市
    private static String region = "";
    // 接收适配安全的响应码
    private static final int REQCODE_JS_VERIFY = 0x04;


    /**
     * Created on first use by either tryToStartThirdPartyApp overload and then reused; onDestroy
     * sets it back to null.
     */
    private ActivityLauncher activityLauncher;

    public Function(Context context, WebView mWebView) {
        this.context = context;
        // Throws ClassCastException if the context is not an Activity; pullUnifiedVerify and
        // ConsumePaymentTask rely on this Activity.
        this.activity = (Activity) context;
        this.mWebView = mWebView;

        // Binds the process-wide helper to this Activity; a Function created later replaces the
        // binding.
        PermissionHelper.getInstance().init(activity);
    }

    @JavascriptInterface
    public String getUserCurrentCity() {
        return region;
    }

    @JavascriptInterface
    public void saveUserCurrentCity(String str) {
        // The field is static, so every Function instance in the process sees the new value.
        region = str;
    }

    @JavascriptInterface
    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public boolean getApkIsInstal() {
        // The app counts as installed exactly when getPackageInfo succeeds; a
        // NameNotFoundException leaves this null.
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.fiberhome.exmobi.client.adminjiangsuyidong4827135960195387501_4", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    @JavascriptInterface
    public void startAPK(String user) {
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // entry, and then nothing is started.
        Intent intent = packageManager.getLaunchIntentForPackage("com.fiberhome.exmobi.client.adminjiangsuyidong4827135960195387501_4");
        if (intent != null) {
            // The caller's user string travels under the phone extra.
            intent.putExtra("phone", user);
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void phoneTo(String phone) {
        // ACTION_CALL dials directly and needs CALL_PHONE, so the runnable starts this intent only
        // once that permission is held or has been granted.
        final Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));

        // 申请权限
        PermissionHelper.getInstance().requestPermissions(
                new String[]{
                        Manifest.permission.CALL_PHONE
                },
                new StartActivityRunnable(this, phoneIntent)
        );
    }


    @JavascriptInterface
    public String getFileString() {

        String returnFileNames = "";

        // The method returns at once in both branches. Without permission it asks for it and
        // returns the empty result, so the page must call again after the user grants access.
        if (PermissionHelper.getInstance().hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Paths are initialized on each call, before basePath is read.
            AppStorage.initPaths(context);
            returnFileNames = AppStorage.listFileNames(context, AppStorage.basePath + "attach/");
        } else {
            // No callback is passed, so a grant triggers nothing and the page has to retry.
            PermissionHelper.getInstance().requestPermissions(
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    null
            );

            showToast("申请权限中, 确认后重试");
        }

        return returnFileNames;
    }

    @JavascriptInterface
    public String getPictureBase64(String imagePath) {

        String imageDatas = "";
        Bitmap bitmap = null;

        if (PermissionHelper.getInstance().hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // decodeFile returns null for a missing or undecodable file, which leaves the result
            // empty.
            bitmap = BitmapFactory.decodeFile(imagePath);

            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
                byte[] imgBytes = baos.toByteArray();
                // Base64.DEFAULT wraps its output, so the returned string contains line breaks.
                byte[] base64Imgbytes = Base64.encode(imgBytes, Base64.DEFAULT);
                imageDatas = new String(base64Imgbytes);
            }
        } else {
            PermissionHelper.getInstance().requestPermissions(
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    null
            );

            showToast("申请权限中, 确认后重试");
        }

        return imageDatas;
    }


    @JavascriptInterface
    public void sendInfoToServer(String outTradeNo, String name, String amount, String sellerId) {
        PayOrder payOrder = new PayOrder();

        try {
            payOrder.setOutTradeNo(outTradeNo);
            payOrder.setSubject(name);
            // The amount is in hundredths, so "1234" becomes "12.34". A non-numeric amount throws
            // NumberFormatException, which the catch below handles.
            payOrder.setTotalFee(new DecimalFormat("0.00").format(Double.parseDouble(amount) / 100));
            String accountId = EmailLookup.lookup(sellerId);
            payOrder.setSellerId(accountId);
            payOrder.pay(context, mWebView);
        } catch (Exception e) {
            Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
        }

    }


    @JavascriptInterface
    public void pullUnifiedVerify(String content, String random, String phone, String companyAuthsId, String businessId, String authsId, String productId, String channelId, String source, String imgLayout) {
        // The bean's numbered fields are filled out of argument order, so this mapping is the only
        // record of which value goes where.
        SerializableBean serializableBean = new SerializableBean();
        serializableBean.sixth = content;
        serializableBean.fourth = businessId;
        serializableBean.second = authsId;
        serializableBean.third = companyAuthsId;
        serializableBean.fifth = phone;
        serializableBean.first = random;

        Intent intent = new Intent();
        intent.setClassName(context, "com.huawei.jssdk.business.main.VerifyMainActivity");
        intent.putExtra("verfiyInfo", serializableBean);
        // The result goes to the host Activity's onActivityResult under REQCODE_JS_VERIFY;
        // Function has no handler for it.
        activity.startActivityForResult(intent, REQCODE_JS_VERIFY);
    }

    @JavascriptInterface
    public void tryToStartThirdPartyApp(String params) {
        // If parsing yields null, the call does nothing.
        MposData mposData = JsonUtil.fromJson(params, MposData.class);

        if (mposData != null) {
            if (activityLauncher == null) {
                activityLauncher = new ActivityLauncher(context);
            }

            // Only the package, url and name come from the order; the four middle LaunchInfo
            // fields are left empty.
            LaunchInfo launchInfo = new LaunchInfo(mposData.pkg, "", "", "", "", mposData.url, mposData.name);

            // ConsumePaymentTask is the launch callback, so the payment request is sent only after
            // the launcher reports completion.
            activityLauncher.launch(
                    launchInfo,
                    new ConsumePaymentTask(this, mposData)
            );
        }
    }

    @JavascriptInterface
    public void tryToStartThirdPartyApp(String packageName, String action, String category, String data, String type, String clsName, String taskName) {
        if (activityLauncher == null) {
            activityLauncher = new ActivityLauncher(context);
        }

        // All seven strings pass through unchanged; this overload starts no payment.
        activityLauncher.startWithParams(
                packageName,
                action,
                category,
                data,
                type,
                clsName,
                taskName
        );
    }

    public void onDestroy() {
        // Clears pending permission callbacks and unbinds the Activity from the shared helper.
        PermissionHelper.getInstance().release();
        activityLauncher = null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding, deferred runnables such as the phone call never run.
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
