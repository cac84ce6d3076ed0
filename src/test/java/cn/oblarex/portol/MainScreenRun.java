package cn.oblarex.portol;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.PortalServer;

/** The main screen as a user reaches it: login, then the old-portal flag set from the side menu. */
public final class MainScreenRun {

	private MainScreenRun() {
	}

	/** Logs in, unticks "切换新版" in the menu of the screen that hands over to the web container, and opens the native main screen. */
	public static ActivityController<MainActivity> start(PortalServer server) throws Exception {
		Intent main = login(server);
		ActivityController<MainActivity> handover = Robolectric.buildActivity(MainActivity.class, main).setup();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the web container
		handover.get().findViewById(R.id.btnLeftMenu).performClick();
		idle();
		ListView menu = (ListView) handover.get().findViewById(R.id.lvMenu);
		((CheckBox) row(menu, "切换新版").findViewById(R.id.cbSetting)).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		handover.pause().stop().destroy();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup();
		idle();
		return screen;
	}

	/** The login user's two roles, neither the data file's 1000. */
	public static final String ROLE = "3000";
	public static final String OTHER_ROLE = "4000";

	/**
	 * The data of the runs: the login user has the roles ROLE and OTHER_ROLE, and gets three apps
	 * of them (the data file's A1 under ROLE, one of type 4, one of the hidden type 3) and two
	 * favourites besides what the data file gives.
	 */
	public static void data(JsonObject data) {
		roles(data);
		JsonArray apps = data.getAsJsonArray("apps");
		JsonArray accept = new JsonArray();
		accept.add(ROLE);
		apps.get(0).getAsJsonObject().add("roleIds", accept);
		apps.add(app("A7", "工单派发", "cn.example.dispatch", "4"));
		apps.add(app("A8", "旧版工具", "cn.example.old", "3"));
		JsonObject user = data.getAsJsonArray("users").get(0).getAsJsonObject();
		user.getAsJsonArray("lifeList").add(app("A4", "流量查询", "cn.example.flow", "4"));
	}

	/** Gives the login user the roles ROLE and OTHER_ROLE in place of the data file's. */
	public static void roles(JsonObject data) {
		JsonArray roles = data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("roleList");
		JsonObject other = roles.get(0).getAsJsonObject().deepCopy();
		roles.get(0).getAsJsonObject().addProperty("roleId", ROLE);
		other.addProperty("roleId", OTHER_ROLE);
		roles.add(other);
	}

	private static JsonObject app(String id, String name, String pkg, String type) {
		JsonObject app = new JsonObject();
		app.addProperty("appId", id);
		app.addProperty("appName", name);
		app.addProperty("appPkgName", pkg);
		app.addProperty("appImgUrl", "");
		app.addProperty("appUrl", "");
		app.addProperty("appType", type);
		app.addProperty("clientId", "");
		JsonArray roles = new JsonArray();
		roles.add(OTHER_ROLE);
		app.add("roleIds", roles);
		return app;
	}

	/** Logs in as 13800000001, who switched the gesture password off in the menu before. */
	private static Intent login(PortalServer server) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("shoushimima", 0).edit().putString("state", "false").commit();
		Intent main = PortalRun.login(server, "13800000001", "Zq7!pass");
		if (main == null || !MainActivity.class.getName().equals(main.getComponent().getClassName())) {
			throw new AssertionError("login did not reach the main screen: " + main);
		}
		return main;
	}

	/** Runs the main looper (with its clock) for a moment, letting work threads post back. */
	public static void idle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			Thread.sleep(30);
		}
	}

	/** Runs the main looper until the condition holds or 5 s have passed. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return true;
	}

	/** The shown row of a list or grid whose texts contain text. */
	public static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (PortalRun.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + PortalRun.texts(list));
	}

	/** Taps the shown row of a list or grid whose texts contain text. */
	public static void tap(AdapterView<?> list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The first TextView in the tree showing exactly text. */
	public static TextView text(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
