/*
 * Performs the same kind of GET and form POST as HttpUtil but with a new HttpClient per call, so
 * requests do not share a connection. postRequest uses short timeouts and shuts its client down
 * once the reply has been read, returning "-99" on any failure.
 */
package com.nl.base.http;

import android.util.Log;

import com.nl.base.utils.sec.AESUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Http请求工具类--每次请求使用新的HttpClient
 */
public class HttpUtil2 {
	
	/** 获取参数 */
	public static InputStream getPostContent(String strUrl) {
		// The entity's content stream is returned as is, unbuffered, so the caller reads the body
		// from the open connection; an I/O or protocol error returns null.
		InputStream in = null;
		// 创建httpClient对象  
		HttpClient client = new DefaultHttpClient();  
		// 创建get方式请求对象  
		HttpGet get = new HttpGet(strUrl);  
		try {
			// 通过execute方法发送请求，得到响应对象  
			HttpResponse response = client.execute(get);  
			// 从响应对象中得到响应实体   
			HttpEntity entity = response.getEntity();  
			// 从响应实体中获得输入流   
			in = entity.getContent();  
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
    
    /**Post方式 返回服务器响应内容*/
	public static synchronized String postRequest(String url,Map<String, String> rawParams,boolean isEncryptParam) {
		String result="-99";
		// 获得http客户端
		HttpClient httpClient=new DefaultHttpClient();
		// Connecting may take 2000 ms and waiting for data 30000 ms before the request fails and
		// returns "-99".
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,2000); // 设置请求超时
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		@SuppressWarnings("deprecation")
		HttpPost httpRequest = new HttpPost(url);
		// 设置HTTP POST请求参数必须用NameValuePair对象
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Keys are sent as is; each value is encrypted on its own when isEncryptParam is set.
		if (rawParams != null && rawParams.size() > 0) {
			Set<String> keySet = rawParams.keySet();
			for (String key : keySet) {
				String value = rawParams.get(key);
				if (isEncryptParam) {
					value = AESUtils.encrypt(value);
				}
                params.add(new BasicNameValuePair(key, value));
			}
		}
		try {
			// 设置httpRequest要发送的数据
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 发出HTTP request
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 若状态码为200,..
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出应答字符串
				result = EntityUtils.toString(httpResponse.getEntity());
				Log.e("http", "成功");
			} else {
				result = "-99";
				Log.e("http", "失败");
			}
		} catch (Exception e) {
			result = "-99";
			e.printStackTrace();
			Log.e("http", "异常");
		} finally {
			// The body is already copied into result by EntityUtils.toString, so shutting the
			// client down here loses nothing.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
}
