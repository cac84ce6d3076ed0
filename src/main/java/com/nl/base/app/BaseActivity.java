/*
 * Base Activity that gives subclasses helpers for alert dialogs, toasts and one shared progress
 * dialog, plus checks on which activity is on top of the task. The progress helpers create or
 * reuse a single dialog field. The toast helpers and onDestroy dismiss that same field, so a
 * dialog opened by one helper is closed by the others. Every configuration change is answered by
 * requesting portrait orientation.
 */
package com.nl.base.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

/**
 * 缺省的基类Activity
 *
 */
public class BaseActivity extends Activity
{
	/**
	 * Shared by every show, update and dismiss helper. It is null until one of them first runs,
	 * then replaced by each ProgressDialog.show call.
	 */
	private ProgressDialog _dialog = null;

	/**
	 * Asks for one running task and returns its top activity's class name. Returns an empty string
	 * when no task is reported or the lookup throws.
	 */
	private String getRunningActivityName()
	{
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		String runningActivity = "";
		try
		{
			List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
			if (tasks != null && tasks.size() > 0)
			{
				ComponentName component = tasks.get(0).topActivity;
				runningActivity = component.getClassName();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return runningActivity;
	}

	// 隐藏等待对话框
	public void dismissProgressDialog()
	{
		// Does nothing when no dialog was made or it is already hidden.
		if(_dialog != null && _dialog.isShowing())
		{
			_dialog.dismiss();
		}
	}

	/**
	 * 返回当前处于前台的activity名
	 */
	public String getActivityNameRunning(){
		ActivityManager am=(ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Takes the first entry of a one-task request directly and logs the fully qualified class
		// name before returning it.
		ActivityManager.RunningTaskInfo info=am.getRunningTasks(1).get(0);
		ComponentName cn=info.topActivity;
		Log.e("mabin", cn.getClassName()); // 包名+类名
			return cn.getClassName();
	}
	public boolean isTheRightActivity(){
		String activityRunning = getActivityNameRunning();
		Log.e("currentClass",this.getClass().getCanonicalName());
		// True only while this exact subclass is the top activity of the task.
		if(this.getClass().getCanonicalName().equals(activityRunning)){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both branches request portrait, so a turn to landscape is pushed back to portrait. The
		// current resource configuration is read here rather than newConfig.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		// Closes the dialog before the activity's window is torn down by super.onDestroy.
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * 显示提示对话框
	 *
	 * @param title
	 *				标题
	 * @param msg
	 *				显示消息
	 */
	protected AlertDialog showAlertDialog(String title, String msg)
	{
		return new AlertDialog.Builder(this).setTitle(title).setMessage(msg).show();
	}

	/**
	 * 显示提示对话框
	 *
	 * @param title
	 *				标题
	 * @param msg
	 *				显示消息
	 * @param positiveBtnString
	 *				确定按钮字符串
	 * @param onPositiveClickListener
	 *				确定按钮事件监听器
	 * @param negativeBtnString
	 *				否定按钮字符串
	 * @param onNegativeClickListener
	 *				否定按钮事件监听器
	 */
	public AlertDialog showAlertDialog(String title, String msg, String positiveBtnString, DialogInterface.OnClickListener onPositiveClickListener, String negativeBtnString,
																DialogInterface.OnClickListener onNegativeClickListener)
	{
		return new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(positiveBtnString, onPositiveClickListener)
																				.setNegativeButton(negativeBtnString, onNegativeClickListener).show();
	}
	public void showProgressDialog(String message){
		// The dialog made here only feeds the isShowing test. When it is not showing, show()
		// builds a new indeterminate dialog that replaces it. A call while a dialog is showing
		// keeps the old message.
		if(_dialog == null)
		{
			_dialog = new ProgressDialog(this);
		}

		if(!_dialog.isShowing()) {
			_dialog = ProgressDialog.show(this, "", message, true);
			// The back button can cancel the dialog; touching outside it cannot.
			_dialog.setCancelable(true);
			_dialog.setCanceledOnTouchOutside(false);
		}
	}

	// 打开等待对话框
	public void showProgressParentDialog(String message)
	{
		if(_dialog == null)
		{
			// getParent() is the containing activity when this one is embedded as a child, so the
			// dialog is attached to that parent's window.
			_dialog = new ProgressDialog(this.getParent());
		}

		if(!_dialog.isShowing()) {
			_dialog = ProgressDialog.show(this.getParent(), "", message, true);
			_dialog.setCancelable(true);
			_dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * 显示提示信息
	 *
	 * @param message
	 *				消息内容
	 */
	public void showToast(String message) {
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
      // Showing a toast also ends any wait state by closing the progress dialog.
      dismissProgressDialog();
  }
	public void showToastInThread(String message)
	{
		// Meant for a background thread without a Looper. prepare gives it one so the toast can be
		// posted, and loop then blocks this thread handling messages. On a thread that already has
		// a Looper, such as the main thread, prepare throws.
		Looper.prepare();
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		dismissProgressDialog();
		Looper.loop();
	}

	/**
	 * 显示提示信息
	 *
	 * @param message
	 *				消息内容
	 */
	protected void showToastLong(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		dismissProgressDialog();
	}

	public void updateProgressDialog(String message){
		// With no dialog yet, one is created and shown with this message. Otherwise only a dialog
		// that is showing gets the new text; a hidden one is left alone.
		if(_dialog == null)
		{
			_dialog = new ProgressDialog(this);
			_dialog = ProgressDialog.show(this, "", message, true);
			_dialog.setCancelable(true);
			_dialog.setCanceledOnTouchOutside(false);
		}
		if(_dialog.isShowing())
			_dialog.setMessage(message);
	}
}
