/*
 * Assembles an ordered string of quoted key=value payment parameters from the order's fields,
 * appends an RSA signature, and sends the result to a payment service on a background thread. pay
 * runs buildParams, then sign, then stores the WebView and starts PayThread. signedParams is the
 * shared string that buildParams fills, sign extends and PayThread reads. The reply returns to the
 * main looper through handler, which reports it to the page in webView.
 */
package com.huawei.g3pluginjar.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.huawei.g3pluginjar.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝的支付流程执行函数
 * 
 */
public class PayOrder {

	// 合作者身份ID
	// partner ： 收款单位 签约的支付宝账号对应的支付宝唯一用户号。
	private String partner = "YOUR_ALIPAY_PARTNER_ID";

	// 签约支付宝账号或卖家支付宝帐户
	private String sellerId = Config.getValue("seller_id");

	private String service = "mobile.securitypay.pay"; // service：接口名称， 固定值。
	private String inputCharset = "utf-8";// 字符集，默认为UTF-8
	private String signType = "RSA";
	private String notifyUrl = "";// 服务器异步通知页面路径
	private String extraParam ="";//公用回传参数
	private String appId ="";//开发者的应用ID
	private String appEnv = "";//应用相关信息标识


	/**
	 * 商户网站唯一订单号
	 */
	private String outTradeNo = "";

	/**
	 * 商品的标题/交易标题/订单标题/订单关键字
	 */
	private String subject = "";

	/**
	 * 支付类型 ，取值范围请参考接口文档
	 */
	private String paymentType = "1";

	/**
	 * 交易金额
	 */
	private String totalFee = "0.01";

	/**
	 * 商品描述/订单描述/订单详情
	 */
	private String body = "81";

	/**
	 * 超时时间设置
	 */
	private String itBPay = "30m";

	// 商品展示网址
	private String showUrl = "";

	/**
	 * 授权令牌，快捷登录返回的授权令牌
	 */
	private String externToken = "";
	WebView webView;

	/**
	 * Bound to the main looper, so the result callback runs on the UI thread whichever thread
	 * created this order.
	 */
	Handler handler = new PayHandler(this, Looper.getMainLooper());

	/**
	 * Holds the unsigned parameters after buildParams and the signed parameters after sign.
	 */
	String signedParams;

	private String signTypeParam() {
		return "sign_type=\"" + signType + "\"";
	}

	/**
	 * Signs the current signedParams and appends the signature as sign="…" followed by
	 * sign_type="RSA", so buildParams must have run first.
	 */
	public void sign() {
		String origin = signedParams;
		String sign = RsaSigner.sign(origin, "YOUR_RSA_PRIVATE_KEY");
		try {
			// Base64 output can contain '+', '/' and '=', so the signature is URL-encoded before
			// it goes into the parameter string.
			sign=URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		signedParams = origin + "&sign=" + "\"" + sign + "\"" + "&"
				+ signTypeParam();

	}
	
	/**
	 * Parameters are appended in a fixed order, each value quoted and followed by '&'. Optional
	 * parameters are skipped when empty.
	 */
	public void buildParams(Context cx){
		//有序参数
		StringBuffer sb=new StringBuffer();
		sb.append("service=\"" + service + "\"&partner=\"" +partner + "\"&_input_charset=\"" + inputCharset + "\"&");
		if (!TextUtils.isEmpty(notifyUrl)) {
			sb.append("notify_url=\"" + notifyUrl + "\"&");
		}
		if (!TextUtils.isEmpty(appId)) {
			sb.append("app_id=\"" + appId + "\"&");
		}
		if (!TextUtils.isEmpty(appEnv)) {
			sb.append("appenv=\"" + appEnv + "\"&");
		}
		// An empty out_trade_no, subject or total_fee shows a toast and returns before
		// signedParams is assigned.
		if (!TextUtils.isEmpty(outTradeNo)) {
			sb.append("out_trade_no=\"" + outTradeNo + "\"&");
		}else if (TextUtils.isEmpty(outTradeNo)) {
			Toast.makeText(cx , "订单号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!TextUtils.isEmpty(subject)) {
			sb.append("subject=\"" + subject + "\"&");
		}else if (TextUtils.isEmpty(subject)) {
			Toast.makeText(cx, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		sb.append("payment_type=\"" + paymentType + "\"&seller_id=\"" + sellerId + "\"&");
		if (!TextUtils.isEmpty(totalFee)) {
			sb.append("total_fee=\"" + totalFee + "\"&");
		}else if (TextUtils.isEmpty(totalFee)) {
			Toast.makeText(cx, "费用不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		sb.append("body=\"" + body + "\"&it_b_pay=\"" + itBPay + "\"&");
		if (!TextUtils.isEmpty(showUrl)) {
			sb.append("show_url=\"" + showUrl + "\"&");
		}
		if (!TextUtils.isEmpty(externToken)) {
			sb.append("extern_token=\"" + externToken + "\"&");
		}
		signedParams=sb.toString();
	}

	/**
	 * 支付调用
	 */
	public void pay(Context cx,WebView wv) {
		
		//构造有序排列的参数
		buildParams(cx);
		//进行签名
		sign();
		//签名完成后赋值给wv
		webView = wv;
		
		new PayThread(this).start();
	}
	
	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}


}
