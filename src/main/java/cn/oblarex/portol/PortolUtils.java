/*
 * Static helpers for the portal screens: grayscale bitmap conversion, image display options,
 * session token creation, a desktop shortcut, and opening either H5 pages or installed Android
 * apps. launchApp reads the shared AppState fields tokenId, sessionId and staffId, so
 * generateSessionId must set tokenId before an app is opened. For Android targets, launchApp
 * starts the app when isPackageRunning finds no process for it. It then broadcasts the session
 * data to that package after a short delay.
 */
package cn.oblarex.portol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import cn.oblarex.common.app.AppQuery;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.ui.activity.init.WelcomeActivity;
import cn.oblarex.portol.util.DESPlus;
import cn.oblarex.ui.ToastUtil;
import cn.oblarex.ui.image.PortolBitmapDisplayer;

import com.c.a.b.c_2;
import com.nl.encryptutil.IportalEncryptUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 工具类
 */
public final class PortolUtils {

    /**
     * 灰度转换
     * @param bitmap 原始图片
     * @param recycled 是否回收
     * @return 处理后图片
     */
    public static Bitmap toGrayscale(Bitmap bitmap, boolean recycled) {

        // Draws the source through a zero-saturation colour matrix onto a new ARGB_8888 bitmap of
        // the same size. The result is always a new bitmap, and when recycled is true the source
        // must not be used afterwards.
        int width, height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);

        if (recycled) {
            bitmap.recycle();
        }

        return bmpGrayscale;

    }

    /**
     * 默认图片展示设置
     * @param resId 图片
     * @return 设置
     */
    public static c_2 buildDefaultDisplayOptions(
            int resId) {

        // Passes true as the roundeCorner flag.
        return buildDisplayOptions(resId, true);

    }

    /**
     * 图片展示设置
     * @param resId 图片
     * @param roundeCorner 显示设置开关
     * @return 设置
     */
    public static c_2 buildDisplayOptions(
            int resId, boolean roundeCorner) {

        // The same resId goes to three builder calls and to the PortolBitmapDisplayer;
        // roundeCorner feeds only the b call.
        return new c_2.a_2().d(0).a(resId).b(resId).c(resId)
                .a(true).b(roundeCorner).c(true)
                .a(Bitmap.Config.ARGB_8888)
                .a(new PortolBitmapDisplayer(resId, 300, true, true, false))
                .a();

    }

    /**
     * 生成随机会话标识
     * @return 会话标识
     */
    public static String generateSessionId() {

        // Keeps the first dash-separated group of a random UUID, which is eight hex characters,
        // and appends a fixed suffix. For example, 1b4e28ba becomes 1b4e28ba followed by
        // iportal12345. The value is also stored in AppState.tokenId, which launchApp later
        // encrypts.
        AppState.tokenId =
                UUID.randomUUID().toString().split("-")[0] + "iportal12345";
        return AppState.tokenId;

    }

    /**
     * 添加到桌面快捷方式
     * @param context 当前类
     */
    public static void addDesktopShortcut(Context context) {

        // Asks the launcher by broadcast to add a shortcut; with duplicate set to false, the
        // launcher is asked not to create a second shortcut with the same name.
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getString(R.string.app_name));

        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));

        addShortcutIntent.putExtra("duplicate", false);
        // The shortcut's target intent opens WelcomeActivity as a launcher main entry.
        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        myIntent.setComponent(new ComponentName(context, WelcomeActivity.class));
        myIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);

        context.sendBroadcast(addShortcutIntent);
    }

    /**
     * 应用打开
     * @param context 上下文
     * @param source h5地址或应用包名
     * @param action 广播动作后缀
     * @param functionId 功能id
     * @param type 安卓 or h5
     * @param title 标题
     * @param params 传递参数
     */
    public static void launchApp(final Context context,
                                 String source, final String action,
                                 final String functionId,
                                 String type, String title, final HashMap<String, String> params) {

        // Type 4 opens source as an H5 page inside GenericActivity; any other type treats source
        // as a package name.
        if ("4".equals(type)) {

            String sessionId = IportalEncryptUtil.encrypt(AppState.tokenId);

            // Parameters are joined with an ampersand only, so source must already contain its own
            // query start. params must be non-null here because size() is called on it.
            String url = source + "&sessionId=" + sessionId;

            if (params.size() > 0) {
                Set<Map.Entry<String, String>> entrys = params.entrySet();

                // HashMap iteration order is not defined, so the order of parameters in the URL
                // can vary. Example: businessId=7 and phone=x append businessId=7 unchanged and
                // phone= followed by the DES-encrypted x.
                for (Map.Entry<String, String> entry : entrys) {

                    if ("businessId".equals(entry.getKey())
                            || "authFlag".equals(entry.getKey())) {
                        url = url + "&" + entry.getKey()
                                + "=" + entry.getValue();
                    } else {
                        url = url + "&" + entry.getKey()
                                + "=" + DESPlus.encrypt("" + entry.getValue());
                    }
                }
            }

            // The URL travels inside a Command tagged Html5, with the title as a separate extra.
            // NEW_TASK is added because context does not have to be an Activity.
            Command command = new Command("Html5", url);
            Intent localIntent = new Intent(context, GenericActivity.class);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.putExtra("android.intent.extra.TITLE_NAME", title);
            localIntent.putExtra("android.intent.extra.ACTION", command);
            context.startActivity(localIntent);

        } else {

            // When the package is absent, the app_uninstalled toast is shown and nothing is
            // launched or broadcast.
            Object installedApp = AppQuery.findPackage(context, source);

            if (installedApp != null) {
                final String sessionId = IportalEncryptUtil.encrypt(AppState.tokenId);
                final String targetPackage = source;

                // Only a target with no running process is started explicitly; a target that is
                // already running just receives the broadcast below.
                if (!isPackageRunning(context, source)) {
                    Log.i("#########", "not running");

                    Intent appLauncher = new Intent(Intent.ACTION_MAIN);

                    appLauncher.addCategory(Intent.CATEGORY_LAUNCHER);

                    // The first resolved launcher activity is used. An empty result shows the
                    // uninstalled toast and also skips the broadcast.
                    List<ResolveInfo> result = AppQuery.queryActivities(context, appLauncher, source, true);

                    if (result.isEmpty()) {
                        ToastUtil.show(context, context.getString(R.string.app_uninstalled));
                        return;
                    }

                    ResolveInfo topAppInfo = result.iterator().next();

                    String className = topAppInfo.activityInfo.name;

                    Intent lightAppIntent = new Intent(Intent.ACTION_MAIN);

                    lightAppIntent.setComponent(new ComponentName(source, className));

                    lightAppIntent.putExtra("iportal", "iportal");

                    // setFlags replaces any earlier flags before NEW_TASK is added. On API 12 and
                    // later, FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach a package in the
                    // stopped state.
                    if (Build.VERSION.SDK_INT >= 12) {
                        lightAppIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    }

                    lightAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(lightAppIntent);
                }

                // The Handler binds to the calling thread's Looper, so launchApp must run on a
                // thread that has one. The 500 ms delay gives a just-started target time to come
                // up before the broadcast, which is sent whether or not the app was started here.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();

                        if (Build.VERSION.SDK_INT >= 12) {
                            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        }

                        // The action is the fixed prefix plus the caller's suffix, so login gives
                        // cn.oblarex.portol.login. setPackage limits delivery to the target
                        // package.
                        intent.setAction("cn.oblarex.portol." + action);

                        intent.setPackage(targetPackage);

                        intent.putExtra("sessionId", sessionId);

                        intent.putExtra("functionId", functionId);

                        intent.putExtra("parmaData", params);

                        final String cfgName = "iportal";
                        SharedPreferences iPortolConfig =
                                context.getSharedPreferences(cfgName, Context.MODE_PRIVATE);

                        // isAAAA carries the 4A flag from the private iportal preferences as 1 or
                        // 0, and is 0 when the flag was never stored.
                        if (iPortolConfig.getBoolean("4A", false)) {
                            intent.putExtra("isAAAA", "1");
                        } else {
                            intent.putExtra("isAAAA", "0");
                        }

                        intent.putExtra("loginId", AppState.sessionId);

                        intent.putExtra("staffId", AppState.staffId);

                        context.sendBroadcast(intent);

                    }
                }, 500);

            } else {
                ToastUtil.show(context, context.getString(R.string.app_uninstalled));
            }

        }

    }

    /**
     * 当前应用是否在运行
     * @param context 上下文
     * @param packageName 包名
     * @return 应用是否在运行
     */
    public static boolean isPackageRunning(Context context, String packageName) {
        // Checks every package hosted by each running process, not only process names, so a
        // package running inside another process still counts. The scan continues after a match,
        // and the result is true if any entry equals packageName.
        boolean isRunning = false;
        android.app.ActivityManager activityManager =
                (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> runningAppInfoList =
                activityManager.getRunningAppProcesses();
        Iterator<android.app.ActivityManager.RunningAppProcessInfo> iter = runningAppInfoList.iterator();
        while (iter.hasNext()) {
            android.app.ActivityManager.RunningAppProcessInfo myOldProcess =
                    iter.next();
            String[] pkgNameList = myOldProcess.pkgList;

            for (String aPkgNameList : pkgNameList) {
                if (aPkgNameList.equals(packageName)) {
                    isRunning = true;
                }

            }
        }

        return isRunning;

    }
}
