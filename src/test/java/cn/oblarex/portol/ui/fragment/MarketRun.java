package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.download.CommentApi;
import cn.oblarex.portol.download.DownloadTask;
import cn.oblarex.portol.download.PortolDao;
import cn.oblarex.portol.download.PortolDbHelper;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.util.RequestUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import server.PortalServer;

/** The app market as the portal reaches it: the server with two apps, the user's session, the market screen. */
public final class MarketRun {

	public static final String INSTALLED = "cn.example.field";
	static final String H5 = "http://127.0.0.1/h5/sign.html?from=portal";

	private MarketRun() {
	}

	/** The server with apps A1 (not installed, its APK served), A5 (installed), A7 (its APK missing) and the H5 page A8, and the user logged in. */
	public static PortalServer startServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PortalServer server = PortalRun.startServer(data -> {
			JsonArray apps = new JsonArray();
			apps.add(app("A1", "业务受理", "cn.example.accept", "/download/accept.apk", 2, "12"));
			JsonObject field = app("A5", "外勤助手", INSTALLED, "/download/field.apk", 1, "30");
			field.addProperty("clientId", "C5");
			apps.add(field);
			apps.add(app("A7", "稽核管理", "cn.example.audit", "/download/missing.apk", 1, "2"));
			JsonObject page = app("A8", "移动签到", H5, "", 1, "7");
			page.addProperty("clientId", "C8");
			page.addProperty("appType", "4");
			apps.add(page);
			data.add("apps", apps);
		});
		assertNotNull(PortalRun.login(server, "13800000001", "Zq7!pass"));
		installApp(INSTALLED, "FieldActivity", 1);
		// What MainActivity.onCreate sets up for downloads and server calls (a fresh download table here).
		PortolDbHelper.init(app);
		PortolDao.clearDownloadTables();
		DownloadTask.init(app);
		CommentApi.setup(app, null);
		return server;
	}

	private static JsonObject app(String id, String name, String pkg, String url, int versionCode, String downloads) {
		JsonObject app = new JsonObject();
		app.addProperty("appId", id);
		app.addProperty("appName", name);
		app.addProperty("appVersion", versionCode + ".0");
		app.addProperty("appUrl", url);
		app.addProperty("appPkgName", pkg);
		app.addProperty("appImgUrl", "");
		app.addProperty("appSize", "1M");
		app.addProperty("downloadNum", downloads);
		app.addProperty("clientId", "");
		app.addProperty("appType", "1");
		app.addProperty("rating", "4");
		app.addProperty("versionCode", versionCode);
		JsonArray roles = new JsonArray();
		roles.add("1000");
		app.add("roleIds", roles);
		return app;
	}

	/** Installs a package with one launcher activity in Robolectric's package manager. */
	public static void installApp(String pkg, String activity, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(pkg, pkg + "." + activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	/** The market screen as the menu's 应用超市 row opens it. */
	public static ActivityController<GenericActivity> openMarket() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class);
		intent.putExtra("android.intent.extra.TITLE_NAME", "应用超市");
		intent.putExtra("android.intent.extra.ACTION", new Command("AppMarket", RequestUrl.CHECK_SERVER + RequestUrl.APP_MARKET_URL));
		return Robolectric.buildActivity(GenericActivity.class, intent).setup();
	}
}
