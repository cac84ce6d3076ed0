package cn.oblarex.portol.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Display;

import cn.oblarex.portol.model.AppDetail;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.Comment;
import cn.oblarex.portol.model.ServiceEndpoint;
import cn.oblarex.portol.model.TransactBusiness;
import cn.oblarex.portol.model.VersionInfo;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.util.LogManager;

import com.nl.base.http.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Server calls of the app market, the business grid, comments and version history. Requests are
 * form POSTs through HttpUtil with encrypted values; lists come back as JSON arrays of objects,
 * the app detail and the comment result as one JSON object. A failed request (no network,
 * HttpUtil's "-99", a reply that is not JSON) throws, so the loading screens offer a reload;
 * an empty list is a valid answer.
 */
public final class CommentApi {

	private static Context appContext = null;

	private CommentApi() {
	}

	/**
	 * Keeps the application context, used to check the network before each request. The display
	 * is not needed by any request.
	 */
	public static void setup(Context context, Display display) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Opens a download; from &gt; 0 asks for the rest of the file starting at that byte.
	 */
	public static HttpURLConnection openConnection(String url, long from, long total) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		if (from > 0) {
			connection.setRequestProperty("Range", "bytes=" + from + "-" + (total > 0 ? String.valueOf(total - 1) : ""));
		}
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return connection;
	}

	/**
	 * Tells the server, off the calling thread, that the app has been downloaded once more.
	 * A failure is only logged.
	 */
	public static void notifyDownloaded(final String appId) {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("app_id", appId);
				try {
					post(RequestUrl.CHECK_SERVER + RequestUrl.APPMARKET_DOWNLOADNUM_URL, params);
				} catch (RuntimeException e) {
					LogManager.logW(CommentApi.class, "download count of " + appId + " not sent", e);
				}
			}
		}.start();
	}

	/**
	 * The business items offered to the signed-in user and area.
	 */
	public static ArrayList<TransactBusiness> requestList(String url) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userNo", AppState.staffId);
		params.put("areaId", AppState.regionId);
		JSONArray array = toArray(post(url, params));
		ArrayList<TransactBusiness> list = new ArrayList<TransactBusiness>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			TransactBusiness business = new TransactBusiness();
			business.setFuncId(obj.optString("funcId"));
			business.setFuncName(obj.optString("funcName"));
			business.setAppId(obj.optString("appId"));
			business.setClientId(obj.optString("clientId"));
			business.setLinkType(obj.optString("linkType"));
			business.setFuncInfo(obj.optString("funcInfo"));
			business.setCheckPrv(obj.optString("checkPrv"));
			business.setBkColor(obj.optString("bkColor"));
			business.setFuncImgUrl(obj.optString("funcImgUrl"));
			business.setPassKey(obj.optString("passKey"));
			business.setParams(obj.optString("params"));
			business.setIsTop(obj.optString("isTop"));
			list.add(business);
		}
		return list;
	}

	public static ArrayList<VersionInfo> getVersionHistory(String url) {
		JSONArray array = toArray(post(url, new HashMap<String, String>()));
		ArrayList<VersionInfo> list = new ArrayList<VersionInfo>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			VersionInfo info = new VersionInfo();
			info.setTitle(obj.optString("title"));
			info.setContent(obj.optString("content"));
			info.setUpdateTime(obj.optString("updateTime"));
			info.setSize(obj.optString("size"));
			list.add(info);
		}
		return list;
	}

	/**
	 * One page of apps of the given type; an empty url asks nothing and gives an empty list.
	 */
	public static ArrayList<AppDetail> queryList(String url, int page, int pageSize, String type) {
		ArrayList<AppDetail> list = new ArrayList<AppDetail>();
		if (TextUtils.isEmpty(url)) {
			return list;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("type", type);
		JSONArray array = toArray(post(url, params));
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			AppDetail app = new AppDetail();
			app.setAppId(obj.optString("appId"));
			app.setAppName(obj.optString("appName"));
			app.setAppIcon(obj.optString("appImgUrl"));
			app.setAppVersion(obj.optString("appVersion"));
			app.setAppUrl(obj.optString("appUrl"));
			list.add(app);
		}
		return list;
	}

	/**
	 * Posts a comment on an app.
	 * @return the reply's retCode ("0" on success), or null when the request failed
	 */
	public static String addComment(String url, String appId, String name, String phone, String text, String rating) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", appId);
		params.put("name", name);
		params.put("phone", phone);
		params.put("describe", text);
		params.put("rating", rating);
		try {
			return new JSONObject(post(url, params)).optString("retCode", null);
		} catch (JSONException e) {
			LogManager.logW(CommentApi.class, "comment reply is not JSON", e);
		} catch (RuntimeException e) {
			LogManager.logW(CommentApi.class, "comment not sent", e);
		}
		return null;
	}

	/**
	 * One page (counted from 1) of the comments on an app.
	 */
	public static ArrayList<Comment> getComments(String url, int page, int pageSize, String appId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", appId);
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		JSONArray array = toArray(post(url, params));
		ArrayList<Comment> list = new ArrayList<Comment>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			Comment comment = new Comment();
			comment.setName(obj.optString("name"));
			comment.setDescribe(obj.optString("describe"));
			comment.setPhone(obj.optString("phone"));
			comment.setDate(obj.optString("date"));
			comment.setRating(obj.optString("rating", "0"));
			list.add(comment);
		}
		return list;
	}

	/**
	 * The detail of one app, as ServiceEndpoint holds it for the detail screen and DownloadTask.
	 */
	public static ServiceEndpoint request(String url, String appId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", appId);
		JSONObject obj;
		try {
			obj = new JSONObject(post(url, params));
		} catch (JSONException e) {
			throw new IllegalStateException("app detail reply is not JSON", e);
		}
		ServiceEndpoint service = new ServiceEndpoint();
		service.setAppId(obj.optString("appId", appId));
		service.setAppName(obj.optString("appName"));
		service.setPackageName(obj.optString("appPkgName"));
		service.setAppType(obj.optString("appType"));
		service.setAppUrl(obj.optString("appUrl"));
		service.setIconUrl(obj.optString("appImgUrl"));
		service.setDownloadNum(obj.optString("downloadNum"));
		service.setAppSize(obj.optString("appSize"));
		service.setAppVersion(obj.optString("appVersion"));
		service.setVersionCode(obj.optInt("versionCode"));
		service.setAppDate(obj.optString("appDate"));
		service.setDepartment(obj.optString("appDept"));
		service.setContact(obj.optString("appContact"));
		service.setPhone(obj.optString("appPhone"));
		service.setScreenshots(toStrings(obj.optJSONArray("picList")));
		service.setFeatures(toStrings(obj.optJSONArray("appFeatures")));
		return service;
	}

	/**
	 * Posts the form and returns the reply as it is.
	 */
	public static String request(String url, Map<String, String> params) {
		return post(url, params);
	}

	private static String post(String url, Map<String, String> params) {
		if (appContext != null && !isOnline(appContext)) {
			throw new IllegalStateException("no network for " + url);
		}
		String reply = HttpUtil.postRequest(url, params, true);
		if (reply == null || "-99".equals(reply)) {
			throw new IllegalStateException("request failed: " + url);
		}
		return reply;
	}

	private static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static JSONArray toArray(String reply) {
		try {
			return new JSONArray(reply);
		} catch (JSONException e) {
			throw new IllegalStateException("reply is not a JSON list", e);
		}
	}

	private static ArrayList<String> toStrings(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}
}
