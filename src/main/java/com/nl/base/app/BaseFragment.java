/*
 * Base support-library Fragment with helpers for dialogs, toasts, logging, starting activities and
 * carrying one Serializable in the fragment arguments. The helpers read mContext and mView, which
 * this class never assigns, so a subclass must set them before calling the helpers. One progress
 * dialog field is shared by the show and dismiss helpers. showToast and showToastInThread also
 * close that dialog.
 */
package com.nl.base.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.Serializable;

/**
 * 缺省的基类Fragment
 *
 */
public class BaseFragment extends Fragment
{
	/**
	 * Root view searched by findViewById; a subclass must set it first.
	 */
	public View mView;
	/**
	 * Context behind every dialog, toast and startActivity call in this class.
	 */
	public Context mContext;
	protected Activity mActivity;
	/**
	 * 等待对话框
	 */
	private ProgressDialog _dialog = null;

	// 隐藏等待对话框
	public void dismissProgressDialog()
	{
		if(_dialog != null && _dialog.isShowing())
		{
			_dialog.dismiss();
		}
	}

	protected View findViewById(int id){
		// Searches only inside mView, so views outside this fragment's layout are not found.
		return mView.findViewById(id);
	}
	/**
	 * 从Fragment参数中恢复序列化对象
	 * @return 序列化Object
	 */
	public Serializable getSerializable()
	{
		Serializable serializable = null;

		Bundle args = getArguments();
		// Null when no arguments exist or they hold nothing under the SERIALIZABLE key; the caller
		// casts the result to its own type.
		if(args != null) serializable = args.getSerializable("SERIALIZABLE");

		return serializable;
	}

	public void refresh(){
		// Detaching and then attaching in one transaction destroys and rebuilds this fragment's
		// view, so onCreateView runs again. Allowing state loss keeps the commit from throwing
		// after the host has saved its state.
		FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
		fragTransaction.detach(this);
		fragTransaction.attach(this);
		fragTransaction.commitAllowingStateLoss();
	}

	/**
	 * 设置Fragment参数，禁止使用，请参考setSerializable
	 *
	 */
	@Override
	public void setArguments(Bundle args)
	{
		// Callers should use setSerializable; the framework also restores saved arguments here.
		super.setArguments(args);
	}

	/**
	 * 将序列化对象保存到Fragment参数中
	 * @param serializable
	 */
	public void setSerializable(Serializable serializable)
	{
		// Reuses an existing Bundle so other arguments survive, and overwrites only the
		// SERIALIZABLE entry.
		Bundle args = getArguments();
		if(args == null) args = new Bundle();

		args.putSerializable("SERIALIZABLE", serializable);
		super.setArguments(args);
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
		return new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg).show();
	}

	/**
	 * 显示提示对话框
	 *
	 * @param title
	 *				标题
	 * @param msg
	 *				显示消息
	 * @param posiPicId
	 * 				标题图片
	 */
	protected AlertDialog showAlertDialog(String title, String msg,int posiPicId, String positiveBtnString, DialogInterface.OnClickListener onPositiveClickListener, String negativeBtnString,
										  DialogInterface.OnClickListener onNegativeClickListener)
	{
		// posiPicId goes to setIcon, so it must be a drawable resource id.
		return new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg).setIcon(posiPicId).setPositiveButton(positiveBtnString, onPositiveClickListener)
				.setNegativeButton(negativeBtnString, onNegativeClickListener).show();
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
	protected AlertDialog showAlertDialog(String title, String msg, String positiveBtnString, DialogInterface.OnClickListener onPositiveClickListener, String negativeBtnString,
										  DialogInterface.OnClickListener onNegativeClickListener)
	{
		return new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg).setPositiveButton(positiveBtnString, onPositiveClickListener)
				.setNegativeButton(negativeBtnString, onNegativeClickListener).show();
	}


	/**
	 * 显示调试日志
	 *
	 * @param tag
	 *				调试标记
	 * @param msg
	 *				调试信息
	 */
	protected void showLogDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * 显示错误日志
	 *
	 * @param tag
	 *				调试标记
	 * @param err
	 *				错误信息
	 */
	protected void showLogError(String tag, String err) {
		Log.e(tag, err);
	}

	/**
	 * 显示提示信息
	 *
	 * @param resId
	 *				消息资源ID
	 */
	protected void showLongToast(int resId) {
		Toast.makeText(mContext, getString(resId), Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示提示信息
	 *
	 * @param message
	 *				消息内容
	 */
	protected void showLongToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	// 打开等待对话框
	public void showProgressDialog(String message)
	{
		if(_dialog == null)
		{
			_dialog = new ProgressDialog(mContext);
		}

		// A dialog that is already showing keeps its old message. Otherwise a new indeterminate
		// dialog replaces the field.
		if(!_dialog.isShowing()) {
			_dialog = ProgressDialog.show(mContext, "", message, true);
			_dialog.setCancelable(true);
			_dialog.setCanceledOnTouchOutside(false);
		}
	}

	// 打开等待对话框
	public void showProgressDialog1(String message)
	{
		if(_dialog == null)
		{
			_dialog = new ProgressDialog(mContext);
		}

		// Behaves exactly like showProgressDialog.
		if(!_dialog.isShowing()) {
			_dialog = ProgressDialog.show(mContext, "", message, true);
			_dialog.setCancelable(true);
			_dialog.setCanceledOnTouchOutside(false);
		}
	}

	// 打开等待对话框
	protected void showProgressParentDialog(String message) {
		if (_dialog == null) {
			// Uses mContext like showProgressDialog, so the dialog appears in the same window.
			_dialog = new ProgressDialog(mContext);
		}
		if (!_dialog.isShowing()) {
			_dialog = ProgressDialog.show(mContext, "", message, true);
			_dialog.setCancelable(true);
			_dialog.setCanceledOnTouchOutside(false);
		}
	}
	/**
	 * 显示提示信息
	 *
	 * @param resId
	 *				消息资源ID
	 */
	protected void showShortToast(int resId) {
		// getString resolves through the fragment's host, so the resource-id toasts need the
		// fragment to be attached.
		Toast.makeText(mContext, getString(resId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示提示信息
	 *
	 * @param message
	 *				消息内容
	 */
	protected void showShortToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示提示信息
	 *
	 * @param message
	 *				消息内容
	 */
	public void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		// Unlike showShortToast, this also closes the progress dialog.
		dismissProgressDialog();
	}
	public void showToastInThread(String message)
	{
		// Gives a background thread a Looper for the toast; loop then blocks the thread, and
		// prepare throws on a thread that already has one.
		Looper.prepare();
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		dismissProgressDialog();
		Looper.loop();
	}
	protected void startActivity(Class<?> cls)
	{
		// Delegates with no extras.
		startActivity(cls, null);
	}

	protected void startActivity(Class<?> cls, Bundle bundle)
	{
		Intent intent = new Intent();
		// Explicit intent aimed at the given class. Extras are added only when a bundle is passed.
		intent.setClass(mContext, cls);
		if(bundle != null) intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	protected void startActivity(final String action)
	{
		startActivity(action,null);
	}
	protected void startActivity(final String action,Bundle bundle)
	{
		Intent intent = new Intent();
		// Implicit intent by action only. If no activity handles the action, startActivity throws
		// ActivityNotFoundException.
		intent.setAction(action);
		if(bundle != null) intent.putExtras(bundle);
		mContext.startActivity(intent);
	}


}
