/*
 * Collects a payment amount and password in a dialog and posts them to the insertMoney endpoint,
 * and separately queries the queryMoney endpoint to show a prior amount in a caller-given
 * TextView. State passes between calls through static fields: showDialogWithpsw stores the two
 * input fields, pay stores the context, and sendData later reads all three, so sendData works only
 * after the dialog has been shown. Both requests go through NetWork.startPost and report their
 * outcome by toasts from the callback.
 */
package com.nl.iportalsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.oblarex.portol.util.INetCallBack;
import cn.oblarex.portol.util.NetWork;
import cn.oblarex.portol.util.RequestUrl;
import com.nl.iportalsdk.bean.BaseResponse;
import com.nl.iportalsdk.utils.GsonHelper;
import com.nl.iportalsdk.utils.MResource;
import com.nl.iportalsdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class PaySDK {
	/**
	 * Set each time the dialog is built; sendData reads the amount and password from these rather
	 * than from parameters.
	 */
	private static EditText ed_pay_value;
	private static EditText et_password;
	/**
	 * Context for requests and for toasts in callbacks; each getPayInfo or pay call replaces it.
	 */
	private static Context mcontext;
	private static Map<String, String> requesetMap;
	/**
	 * Cleared at the start of getPayInfo and filled from the query reply's retCode when that is
	 * non-empty.
	 */
	public static String money;

	public static void getPayInfo(Context context, final TextView textView) {
		mcontext = context;
		money = "";
		NetWork net = new NetWork();
		requesetMap = new HashMap<String, String>();
		requesetMap.put("phoneNum", "13800000000");

		if (net != null) {
			net.closePost();
		} else {
			net = new NetWork();
		}
		net.startPost(mcontext,
				RequestUrl.CHECK_SERVER + "/" + RequestUrl.server + "/index.do?nextStep=queryMoney",
				requesetMap, true, new INetCallBack() {

					@Override
					public void onComplete(String response) {
						// An empty response gives no toast and leaves both the TextView and money
						// untouched.
						if (!TextUtils.isEmpty(response)) {
							BaseResponse bean = GsonHelper.toType(response,
									BaseResponse.class);
							if (bean != null) {
								if (!TextUtils.isEmpty(bean.getRetCode())) {
									// The query endpoint's amount is read from the retCode field.
									money = bean.getRetCode();
									textView.setText("之前支付的金额" + money);
									Log.i("money", money);
								} else {
									ToastUtil.showToast(mcontext, "访问出错");
								}
							} else {
								ToastUtil.showToast(mcontext, "连接超时");
							}
						}
					}

				});
	}

	public static void pay(Context context) {
		showDialogWithpsw(context);
		// mcontext is set after the dialog is shown, but sendData only runs later on a button
		// click, so it sees this context.
		mcontext = context;
	}

	/**
	 * 发送请求，正确返回状态码"0"
	 */
	private static void sendData() {

		NetWork net = new NetWork();
		requesetMap = new HashMap<String, String>();
		requesetMap.put("phoneNum", "13800000000");
		requesetMap.put("moneyCnt", ed_pay_value.getText().toString());
		requesetMap.put("pwd", et_password.getText().toString());

		if (net != null) {
			net.closePost();
		} else {
			net = new NetWork();
		}
		net.startPost(
				mcontext,
				RequestUrl.CHECK_SERVER + "/" + RequestUrl.server + "/index.do?nextStep=insertMoney",
				requesetMap, true, new INetCallBack() {

					@Override
					public void onComplete(String response) {
						if (!TextUtils.isEmpty(response)) {
							BaseResponse bean = GsonHelper.toType(response,
									BaseResponse.class);
							if (bean != null) {
								// Only a retCode of exactly "0" counts as success; any other
								// parsed reply, including one with a null code, shows the error
								// toast.
								if ("0".equals(bean.getRetCode())) {
									ToastUtil.showToast(mcontext, "支付成功");
								} else {
									ToastUtil.showToast(mcontext, "访问出错");

								}
							} else {
								ToastUtil.showToast(mcontext, "连接超时");
							}
						}
					}

				});

	}

	/**
	 * 显示密码和支付金额的界面
	 * 
	 * @param mContext
	 */
	private static void showDialogWithpsw(final Context mContext) {

		AlertDialog alert;
		AlertDialog.Builder builder;
		LayoutInflater inflate = LayoutInflater.from(mContext);
		View view = inflate.inflate(
				MResource.getLayoutIdByName(mContext, "dialog_pay"), null);
		final TextView tv_phone_num = (TextView) view
				.findViewById(MResource.getViewIdByName(mContext,
						"tv_phone_num"));
		ed_pay_value = (EditText) view.findViewById(MResource.getViewIdByName(
				mContext, "ed_pay_value"));
		et_password = (EditText) view.findViewById(MResource.getViewIdByName(
				mContext, "et_password"));
		tv_phone_num.setText("13800000000");
		builder = new AlertDialog.Builder(mContext);
		// Not cancelable, so the back key and outside touches leave it open; only the cancel
		// button dismisses it.
		builder.setCancelable(false).setView(view);
		Button btn_sure = (Button) view.findViewById(MResource.getViewIdByName(
				mContext, "btn_sure"));
		Button btn_cancle = (Button) view.findViewById(MResource
				.getViewIdByName(mContext, "btn_cancle"));
		alert = builder.create();
		alert.show();

		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String psw = et_password.getText().toString();
				String money = ed_pay_value.getText().toString();
				if (TextUtils.isEmpty(tv_phone_num.getText().toString())) {
					ToastUtil.showToast(mContext, "请输入转账号码");
				} else if (TextUtils.isEmpty(money)) {
					ToastUtil.showToast(mContext, "请输入付款金额");
				} else {
					// Amounts such as ".5" or "5." are refused before parsing.
					if (money.startsWith(".")) {
						ToastUtil.showToast(mContext, "转账金额请输入合法的数字");
						return;
					} else if (money.endsWith(".")) {
						ToastUtil.showToast(mContext, "转账金额请输入合法的数字");
						return;
					} else {
						// The parsed value must reach 0.01: "0.005" is refused, while "0.01"
						// passes.
						if (Double.valueOf(money) < 0.01) {
							ToastUtil
									.showToast(mContext, "转账金额不能小于0.01元，请重新输入");
							return;
						}
						if (TextUtils.isEmpty(psw)) {
							ToastUtil.showToast(mContext, "请输入支付密码");
							return;
						} else {
							// sendData rereads the same two fields, so it posts the values just
							// checked; the dialog stays open after sending.
							sendData();
						}
					}
				}

			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();

			}
		});
	}

}
