package cn.oblarex.portol.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.PortalServer;

/** The web container after login, its page reading ID cards through the upload bridge. */
final class CardRun {
	private CardRun() {
	}

	/** The server replacement, set on the server-address screen, and the session a login leaves. */
	static PortalServer signedIn() throws Exception {
		PortalServer server = PortalRun.startServer(data -> { });
		PortalRun.configureServer(server);
		AppState.userInfo = "{\"retCode\":\"0\",\"operatorName\":\"张三\",\"stafferid\":\"S1001\",\"servNumber\":\"13900000001\","
				+ "\"region\":\"591\",\"orgName\":\"鼓楼营业厅\",\"sessionId\":\"sid1\"}";
		return server;
	}

	/**
	 * The card-server settings in usingservice.db:setipconfig, as the reader settings screen keeps
	 * them: row 1 the server IP, row 6 the decode port, row 7 the record-check address.
	 */
	static void cardServer(standin.idcard.CardDecodeServer decode) {
		android.database.sqlite.SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("usingservice.db", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS [setipconfig] ([ID] INTEGER PRIMARY KEY,[IP] VARCHAR)");
		String[][] rows = {{"1", "127.0.0.1"}, {"6", String.valueOf(decode.port())}, {"7", decode.recordCheckUrl()}};
		for (String[] row : rows) {
			db.execSQL("insert or replace into setipconfig (ID,IP) values(?,?)", row);
		}
		db.close();
	}

	/** The container as the main screen opens it. */
	static CustomWebView open() {
		return controller().get();
	}

	static org.robolectric.android.controller.ActivityController<CustomWebView> controller() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWebView.class)
				.putExtra("isFirst", true).putExtra("mPreContext", true).putExtra("asmAccount", "acc1");
		return Robolectric.buildActivity(CustomWebView.class, intent).setup();
	}

	static WebView web(CustomWebView c) {
		return c.findViewById(R.id.mwebView);
	}

	static CustomWebView.JsBridge upload(CustomWebView c) {
		return (CustomWebView.JsBridge) shadowOf(web(c)).getJavascriptInterface("upload");
	}

	/**
	 * Runs the main looper until the page's function fn is called (through a javascript: URL or
	 * evaluateJavascript); its argument as JSON, or null when time is up.
	 */
	static JSONObject awaitCall(WebView web, String fn, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			for (String s : new String[] {shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastEvaluatedJavascript()}) {
				if (s == null) {
					continue;
				}
				s = s.startsWith("javascript:") ? s.substring(11) : s;
				if (s.startsWith(fn + "(") && s.endsWith(")")) {
					String arg = s.substring(fn.length() + 1, s.length() - 1);
					if (arg.startsWith("'")) {
						return new JSONObject(arg.substring(1, arg.length() - 1));
					}
					return arg.startsWith("\"") ? new JSONObject(new JSONArray("[" + arg + "]").getString(0)) : new JSONObject(arg);
				}
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}
}
