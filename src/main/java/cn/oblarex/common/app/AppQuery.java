package cn.oblarex.common.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

/**
 * Looks up installed packages through the PackageManager. Every lookup of a package that is not
 * installed (or of an empty name) gives null.
 */
public final class AppQuery {

    private AppQuery() {
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The installed package, or null; the same lookup as getPackageInfo.
     */
    public static Object findPackage(Context context, String packageName) {
        return getPackageInfo(context, packageName);
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? null : info.applicationInfo;
    }

    /**
     * The activities of packageName that answer the intent. With copyIntent the query runs on a
     * copy, so the caller's intent is not tied to the package.
     */
    public static List<ResolveInfo> queryActivities(Context context, Intent intent, String packageName, boolean copyIntent) {
        Intent query = copyIntent ? new Intent(intent) : intent;
        query.setPackage(packageName);
        return context.getPackageManager().queryIntentActivities(query, 0);
    }

    /**
     * The package's launcher intent (it carries FLAG_ACTIVITY_NEW_TASK), or null.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
