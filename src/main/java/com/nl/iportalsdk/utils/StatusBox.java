package com.nl.iportalsdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

/**
 * 打印过程中显示的模态提示框
 */
public class StatusBox {
	private final Activity activity;
	private ProgressDialog dialog;

	public StatusBox(Activity activity, View anchor) {
		this.activity = activity;
	}

	public void Show(String message) {
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
		}
		dialog.setMessage(message);
		dialog.show();
	}

	public void Close() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
