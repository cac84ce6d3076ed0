/*
 * A process-wide helper that checks runtime permissions and runs a callback once every requested
 * permission is held. Callers reach the single instance through PermissionHelperHolder and must
 * call init with an Activity before requesting anything. Each request that needs the system dialog
 * gets a fresh code from ViewIds, and its callback is stored under that code until the result is
 * forwarded in.
 */
package com.huawei.g3pluginjar;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.huawei.g3pluginjar.support.ViewIds;

// 此类用于处理动态权限申请
public class PermissionHelper {
    /**
     * Package-private; the holder's static field creates the shared instance.
     */
    PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        return PermissionHelperHolder.helper;
    }


    private Activity activity;
    /**
     * Maps request codes to the Runnable to run on a full grant; entries may be null.
     */
    private SparseArray pendingCallbacks = new SparseArray();
    private boolean initialized = false;


    public void init(Activity activity) {
        this.activity = activity;
        this.initialized = true;
    }


    public void requestPermissions(String[] permissions, Runnable runnable) {
        if (!this.initialized) {
            throw new RuntimeException("the helper must be initialized first!!!");
        }

        boolean hasPermission = false;

        // 检查指定的所有权限是否都已被申请
        for (String permission : permissions) {
            // The loop stops at the first missing permission, so the flag ends true only if all
            // are granted. An empty array leaves it false and still goes to the system request.
            hasPermission = this.hasPermission(permission);
            if (!hasPermission) {
                break;
            }
        }

        if (hasPermission) {
            if (runnable != null) {
                runnable.run();
            }

        } else {
            // A new code for each request keeps overlapping requests apart in pendingCallbacks.
            int requestCode = ViewIds.generateId();
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            pendingCallbacks.put(requestCode, runnable);
        }
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        // 所有权限都被允许时才执行回调
        boolean allGranted = grantResults.length > 0;
        // An empty grantResults array counts as denied, since allGranted starts false in that
        // case.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            Runnable runnable = (Runnable) pendingCallbacks.get(requestCode);

            if (runnable != null) {
                runnable.run();
            }
        }

        // The entry is removed whether or not the permissions were granted, so the callback of a
        // denied request is dropped and never runs.
        pendingCallbacks.remove(requestCode);
    }

    public void release() {
        pendingCallbacks.clear();
        activity = null;
    }
}
