/*
 * Sends HTTP requests with Apache HttpClient and returns the reply body: a GET as a buffered
 * stream, a GET as a string, and POSTs with either a raw text body or form fields whose values can
 * be AES-encrypted through AESUtils. The synchronized methods share the static client, while
 * getRequest builds its own client and shuts it down. String methods report any non-200 status or
 * exception as the string "-99"; getPostContent returns null on an I/O or protocol error.
 */
package com.nl.base.http;

import android.util.Log;

import com.nl.base.utils.sec.AESUtils;

import java.io.ByteArrayInputStream;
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
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Http请求工具类--使用HttpClient
 */
public class HttpUtil {
	// One client with a single connection: the methods that use it take turns (synchronized).
	private static HttpClient httpClient = new DefaultHttpClient();  
	
	/**
	 * Settings land on the static client, so the 90-second connect and read timeouts hold for
	 * every shared-client method once any instance has been created.
	 */
	public HttpUtil(){
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 90000); // 设置请求超时90秒
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 90000); // 设置等待数据超时90秒
	}
	
	/** 获取参数， get方式 */
	public static synchronized InputStream getPostContent(String strUrl) {
		// The whole entity is read into memory with toByteArray, which also releases the shared
		// client's connection; the body is returned whatever the status, and an exception leaves
		// null.
		InputStream in = null;
		// 创建get方式请求对象  
		HttpGet get = new HttpGet(strUrl);  
		try {
			// 通过execute方法发送请求，得到响应对象  
			HttpResponse response = httpClient.execute(get);  
			// 从响应对象中得到响应实体   
			HttpEntity entity = response.getEntity();  
			// 从响应实体中获得输入流   
			in = new ByteArrayInputStream(EntityUtils.toByteArray(entity));  
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
	
	/**
	 *get方式
	 * @param strUrl
	 * @return
	 */
	public static String getRequest(String strUrl){
		String result="";
		//打开httpclient客户端
		HttpClient httpclient=new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 90000); // 设置请求超时90秒
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 90000); // 设置等待数据超时90秒
		HttpGet httpget=new HttpGet(strUrl); 
		try
		{
			HttpResponse httpresponse=httpclient.execute(httpget);
			// Only status 200 with an entity yields the body; anything else becomes "-99".
			if(httpresponse.getStatusLine().getStatusCode()==200
					&&httpresponse.getEntity()!=null)
			{
				result=EntityUtils.toString(httpresponse.getEntity());
			}
			else
			{
				result="-99";
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			result="-99";
			return result;
		}
		finally
		{
			// The finally block runs even when the catch branch returns, so this client's
			// connections are shut down on every path.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**Post方式--raw*/
	public static synchronized String postRequest(String url, String param,boolean isEncryptParam) {
		String result="-99";
		Log.i("******url", url+"");
		Log.i("******rawparams", param+"");
		// 创建POST请求
		@SuppressWarnings("deprecation")
		HttpPost httpRequest = new HttpPost(url);
		HttpEntity httpentity;
		try {
			// With isEncryptParam the whole body is replaced by AESUtils.encrypt(param); the text
			// is sent as UTF-8 with a text/xml content type either way.
			httpentity = new StringEntity(isEncryptParam ? AESUtils.encrypt(param) : param, "UTF-8");
			httpRequest.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httpRequest.setEntity(httpentity);
			// 发出HTTP request
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 若状态码为200,..
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出应答字符串
				result = EntityUtils.toString(httpResponse.getEntity());
				Log.e("http", "成功");
				Log.i("******result", result+"");
			} else {
				result = "-99";
				Log.e("http", "失败");
				if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent(); // frees the shared client's connection
			}
		} catch (Exception e) {
			result = "-99";
			e.printStackTrace();
			Log.e("http", "异常");
		}
		return result;
	}
	
	/** Post方式 返回服务器响应的数据*/
	public static String postRequest(String url, Map<String, String> rawParams,boolean isEncryptParam) {
		// Passing a null charset makes the four-argument form fall back to UTF-8.
		return postRequest(url, rawParams, isEncryptParam, null);
	}
	
	/** 该方法为被程序调用的方法 post方式 返回服务器响应的数据 */
	public static synchronized String postRequest(String url,
			Map<String, String> rawParams,boolean isEncryptParam, String charset) {
		String result="-99";
		// 创建POST请求
		HttpPost httpRequest = new HttpPost(url);
		// 设置HTTP POST请求参数必须用NameValuePair对象
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null or empty map sends an empty form; otherwise each value, not its key, is encrypted
		// on its own when isEncryptParam is set, in the map's iteration order.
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
			charset = charset == null ? HTTP.UTF_8 : charset;
			// The form body is URL-encoded in the chosen charset, so {"a":"x y"} becomes a=x+y.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, charset));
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
				if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent(); // frees the shared client's connection
			}
		} catch (Exception e) {
			result = "-99";
			e.printStackTrace();
			Log.e("http", "异常");
		}
		return result;
	}
}
