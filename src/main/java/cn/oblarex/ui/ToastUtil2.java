package cn.oblarex.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; showText is the long one for messages that carry names or reasons.
 */
public final class ToastUtil2 {

    private ToastUtil2() {
    }

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, String text) {
        show(context, text);
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
