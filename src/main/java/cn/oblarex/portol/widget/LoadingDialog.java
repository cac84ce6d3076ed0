package cn.oblarex.portol.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 等待框：带提示文字的进度对话框。可在任意线程调用，显示和关闭都切换到主线程执行。
 */
public class LoadingDialog {

    public ProgressDialog dialog;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(message);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public void showLoading(String message) {
        show(message);
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void close() {
        dismiss();
    }

    public void hideLoading() {
        dismiss();
    }

    public void dismissLoading() {
        dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
