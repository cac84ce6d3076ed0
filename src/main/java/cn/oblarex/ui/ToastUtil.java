package cn.oblarex.ui;

import android.content.Context;

/**
 * The older name of ToastUtil2's short toast.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String text) {
        ToastUtil2.show(context, text);
    }
}
