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

import cn.oblarex.portol.model.ActionRecord;
import cn.oblarex.portol.model.AppState;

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

	// TODO until PortalRun.login lands: what LoginingActivity leaves behind for user 13800000001.
	private static Intent login(PortalServer server) {
		PortalRun.configureServer(server);
		AppState.appKey = "13800000001";
		AppState.password = "S1001";
		AppState.nickname = "张明";
		AppState.serverName = "13800000001";
		AppState.phone = "sess-1";
		AppState.avatarUrl = "591";
		AppState.email = "城东营业厅";
		AppState.pendingItems.clear();
		AppState.pendingItems.add(app("A1", "业务受理", "cn.example.accept", "1"));
		AppState.pendingItems.add(app("A7", "工单派发", "cn.example.dispatch", "4"));
		AppState.pendingItems.add(app("A8", "旧版工具", "cn.example.old", "3"));
		AppState.favorites.clear();
		AppState.favorites.add(app("A2", "生活缴费", "cn.example.life", ""));
		AppState.favorites.add(app("A3", "流量查询", "cn.example.flow", "4"));
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
	}

	private static ActionRecord app(String id, String name, String pkg, String type) {
		ActionRecord r = new ActionRecord();
		r.setName(id);
		r.setCode(name);
		r.setStatus(pkg);
		r.setToken(type);
		r.setMessage("");
		r.setCategory("");
		return r;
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
