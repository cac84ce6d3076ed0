package cn.oblarex.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Simple alert dialogs.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Shows an alert with up to three buttons: buttons[0] is the positive one, [1] the negative
     * one, [2] the neutral one; each click goes to the listener with its DialogInterface.BUTTON_*
     * value.
     */
    public static void showDialog(Context context, String title, String message, String[] buttons,
            DialogInterface.OnClickListener listener, boolean cancelable, boolean cancelOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (buttons != null) {
            if (buttons.length > 0) {
                builder.setPositiveButton(buttons[0], listener);
            }
            if (buttons.length > 1) {
                builder.setNegativeButton(buttons[1], listener);
            }
            if (buttons.length > 2) {
                builder.setNeutralButton(buttons[2], listener);
            }
        }
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }
}
