package cn.oblarex.portol.core;

import cn.oblarex.portol.download.CommentApi;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.model.MenuEntry;
import cn.oblarex.portol.model.ShareContent;
import cn.oblarex.portol.util.RequestUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app market list: posts the user's roles and region to the market URL and turns each
 * app of the JSON reply into a MenuEntry as AppMarketAdapter reads it. Each entry carries the
 * commands of its detail pages (description, comments) with the app id as first argument.
 * A failed request or a reply that is not a JSON list throws.
 */
public final class AppListParser {

	private AppListParser() {
	}

	public static ArrayList<MenuEntry> parse(String url) {
		StringBuilder roles = new StringBuilder();
		for (ShareContent role : AppState.roles) {
			if (roles.length() > 0) {
				roles.append(',');
			}
			roles.append(role.getRoleId());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("roleId", roles.toString());
		params.put("region_id", AppState.regionId);
		JSONArray array;
		try {
			array = new JSONArray(CommentApi.request(url, params));
		} catch (JSONException e) {
			throw new IllegalStateException("app list reply is not a JSON list", e);
		}
		ArrayList<MenuEntry> apps = new ArrayList<MenuEntry>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			String appId = obj.optString("appId");
			MenuEntry app = new MenuEntry();
			app.setMenuId(appId);
			app.setTitle(obj.optString("appName"));
			app.setIcon(obj.optString("appImgUrl"));
			app.setLink(obj.optString("appUrl"));
			app.setNote(obj.optString("appPkgName"));
			app.setTag(obj.optString("appType"));
			app.setColor(obj.optString("clientId"));
			app.setBadge(obj.optString("downloadNum", "0"));
			app.setHint(obj.optString("rating", "0"));
			app.setSortOrder(obj.optInt("versionCode", -1));
			ArrayList<Command> pages = new ArrayList<Command>();
			Command describe = new Command("AppDetailDescribe", "");
			describe.setArgs(new Object[] { appId });
			pages.add(describe);
			Command comments = new Command("AppDetailComment", RequestUrl.CHECK_SERVER + RequestUrl.APP_COMMENT_URL);
			comments.setArgs(new Object[] { appId });
			pages.add(comments);
			app.setSubItems(pages);
			apps.add(app);
		}
		return apps;
	}
}
