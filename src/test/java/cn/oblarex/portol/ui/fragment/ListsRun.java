package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.model.Command;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.PortalServer;

/** The list screens as the portal reaches them: the server, the login, then the screen. */
final class ListsRun {

	private ListsRun() {
	}

	/** The server on its data file changed by edit, and user 13800000001 logged in. */
	static PortalServer startAndLogin(Consumer<JsonObject> edit) throws Exception {
		PortalServer server = PortalRun.startServer(edit);
		Intent next = PortalRun.login(server, "13800000001", "Zq7!pass");
		assertTrue("login failed", next != null);
		return server;
	}

	/** A GenericActivity screen as the home page and the "更多" page open it. */
	static ActivityController<GenericActivity> open(String title, String command, Object... args) {
		Command action = new Command(command, "");
		if (args.length > 0) {
			action.setArgs(args);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class);
		intent.putExtra("android.intent.extra.TITLE_NAME", title);
		intent.putExtra("android.intent.extra.ACTION", action);
		return Robolectric.buildActivity(GenericActivity.class, intent).setup();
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
