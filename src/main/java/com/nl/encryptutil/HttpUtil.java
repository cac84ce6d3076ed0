/*
 * Sends blocking HTTP GET and form-encoded POST requests through one static Apache
 * DefaultHttpClient shared by all calls. Each method returns the response body as text, or "-99"
 * when the status is not 200 or the request fails. postRequest can first pass every parameter
 * value through IportalEncryptUtil.encrypt.
 */
package com.nl.encryptutil;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	// 创建HttpClient对象
	private static HttpClient httpClient = new DefaultHttpClient();

	static {
		// 设置客户端连接、传输超时时间
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 3 * 60 * 1000);
		// 3 * 60 * 1000 is 180000 ms, three minutes, used both for connecting and for waiting on
		// socket reads.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 3 * 60 * 1000);
		System.setProperty("sun.net.client.defaultConnectTimeout", "180000");
		System.setProperty("sun.net.client.defaultReadTimeout", "180000");
	}

	/**
	 * 
	 * @param url
	 * @return 响应文本，失败时为"-99"
	 */
	public static String getRequest(String url) {
		// 创建GET请求
		HttpGet req = new HttpGet(url);

		String content = "-99";
		try {
			// 发送GET请求
			HttpResponse httpRsp = httpClient.execute(req);
			// Non-200 responses with a body are drained and content stays "-99", so a body that is
			// literally "-99" cannot be told apart from a failure.
			if (httpRsp.getStatusLine().getStatusCode() == 200
					&& httpRsp.getEntity() != null) {
				// 读取响应文本
				content = EntityUtils.toString(httpRsp.getEntity());
			} else if (httpRsp.getEntity() != null) {
				httpRsp.getEntity().consumeContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * @param url
	 *            请求地址
	 * @param map
	 *            请求参数
	 * @param iportalEncrypt
	 *            是否加密参数值
	 * @return 请求结果，失败时为"-99"
	 */
	public static String postRequest(String url, Map<String, String> map,
			boolean iportalEncrypt) {
		String httpCode = "-99";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// map must not be null; a null value, or one that encryption fails on, becomes a
		// null-valued pair.
		for (String key : map.keySet()) {
			String value = map.get(key);
			if (iportalEncrypt) {
				// encrypt has already escaped "+" as "%2B"; form encoding then sends it as
				// "%252B", so a server that form-decodes once receives "%2B", which decrypt maps
				// back.
				value = IportalEncryptUtil.encrypt(value);
			}
			params.add(new BasicNameValuePair(key, value));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpRsp = httpClient.execute(httpPost);
			if (httpRsp.getStatusLine().getStatusCode() == 200) {
				// A 200 with no entity makes toString throw, and the catch turns that into "-99".
				httpCode = EntityUtils.toString(httpRsp.getEntity());
				Log.e("http", "成功");
			} else {
				Log.e("http", "失败");
				if (httpRsp.getEntity() != null) httpRsp.getEntity().consumeContent(); // frees the shared client's connection
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("http", "异常");
		}
		Log.e("http", httpCode);
		return httpCode;
	}
}
