package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.MainScreenRun;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.PortalServer;

/** The list screens as the portal reaches them: the server, the login, the main screen, then the screen. */
final class ListsRun {

	private ListsRun() {
	}

	/** The server on its data file (with the main screen's run data) changed by edit. */
	static PortalServer server(Consumer<JsonObject> edit) throws Exception {
		return PortalRun.startServer(data -> {
			MainScreenRun.data(data);
			edit.accept(data);
		});
	}

	/** The portal's start: login, then the native main screen (old-portal flag set in the menu). */
	static ActivityController<MainActivity> main(PortalServer server) throws Exception {
		return MainScreenRun.start(server);
	}

	static MainFragment mainFragment(ActivityController<MainActivity> main) {
		return (MainFragment) main.get().getSupportFragmentManager().findFragmentByTag("main");
	}

	/** The screen a row of the "更多" page opens. */
	static ActivityController<GenericActivity> fromMore(ActivityController<MainActivity> main, String row) throws Exception {
		main.get().findViewById(R.id.rlMainMore).performClick();
		MainScreenRun.idle();
		MainScreenRun.tap((AdapterView<?>) mainFragment(main).getFragmentByName("MoreFragment").getView().findViewById(R.id.list_more), row);
		return Robolectric.buildActivity(GenericActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
	}

	/** The message centre as the home page's "消息" cell opens it. */
	static ActivityController<GenericActivity> messages(ActivityController<MainActivity> main) throws Exception {
		mainFragment(main).selectHomeTab();
		View home = mainFragment(main).getFragmentByName("HomeFragment").getView();
		await(() -> row((AdapterView<?>) home.findViewById(R.id.gvBussiness), "消息") != null);
		MainScreenRun.tap((AdapterView<?>) home.findViewById(R.id.gvBussiness), "消息");
		return Robolectric.buildActivity(GenericActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The shown row of a list whose texts contain text, or null. */
	static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (PortalRun.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Clicks the dialog's button showing text. */
	static void clickButton(android.app.Dialog dialog, String text) {
		android.widget.TextView button = MainScreenRun.text(dialog.getWindow().getDecorView(), text);
		assertTrue("no button " + text, button != null);
		button.performClick();
	}

	/** The first list view in a view tree, or null. */
	static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listIn(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown row whose texts contain text. */
	static void tap(AdapterView<?> list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
