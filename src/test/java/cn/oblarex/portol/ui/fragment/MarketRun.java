package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.MainScreenRun;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.PortolDao;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import server.PortalServer;

/** The app market as a user reaches it: the server with its apps, login, the main screen, the menu's 应用超市 row. */
public final class MarketRun {

	public static final String INSTALLED = "cn.example.field";
	static final String H5 = "http://127.0.0.1/h5/sign.html?from=portal";
	/** The width and height of A1's icon. */
	static final int ICON = 12;

	private MarketRun() {
	}

	/**
	 * The server with apps A1 (not installed, its APK served, its icon ICON), A5 (installed), A7
	 * (its APK missing) and the H5 page A8, offered to a role of the login user, on the device the
	 * portal runs on (external storage, permissions, A5 installed).
	 */
	public static PortalServer startServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		installApp(INSTALLED, "FieldActivity", 1);
		File icon = File.createTempFile("icon", ".png");
		icon.deleteOnExit();
		Bitmap square = Bitmap.createBitmap(ICON, ICON, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(icon)) {
			square.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return PortalRun.startServer(data -> {
			MainScreenRun.roles(data);
			JsonArray apps = new JsonArray();
			JsonObject accept = app("A1", "业务受理", "cn.example.accept", "/download/accept.apk", 2, "12");
			accept.addProperty("appImgUrl", "file://" + icon.getAbsolutePath());
			apps.add(accept);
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
	}

	/** Portal start, login as 13800000001 and the old-portal flag from the menu: the native main screen. */
	public static ActivityController<MainActivity> logIn(PortalServer server) throws Exception {
		ActivityController<MainActivity> main = MainScreenRun.start(server);
		PortolDao.clearDownloadTables(); // the DB helper outlives a test: a fresh download table for this one
		return main;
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
		roles.add(MainScreenRun.OTHER_ROLE);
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

	/** The market screen as a user opens it: the main screen's side menu, its 应用超市 row. */
	public static ActivityController<GenericActivity> openMarket(ActivityController<MainActivity> main) throws Exception {
		main.get().findViewById(R.id.btnLeftMenu).performClick();
		MainScreenRun.idle();
		MainScreenRun.tap((ListView) main.get().findViewById(R.id.lvMenu), "应用超市");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GenericActivity.class.getName(), intent.getComponent().getClassName());
		main.pause();
		ActivityController<GenericActivity> market = Robolectric.buildActivity(GenericActivity.class, intent).setup();
		main.stop();
		return market;
	}
}
