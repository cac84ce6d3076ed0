package cn.oblarex.portol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import cn.oblarex.portol.ui.activity.init.IpConfigActivity;
import cn.oblarex.portol.ui.activity.init.LoginActivity;
import cn.oblarex.portol.ui.activity.init.LoginingActivity;
import cn.oblarex.portol.ui.activity.init.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.PortalServer;

/** Runs the portal as a user would: the server replacement, the server settings, the screens. */
public final class PortalRun {

	private PortalRun() {
	}

	/** Starts the server replacement on a copy of its data file, changed by edit first. */
	public static PortalServer startServer(Consumer<JsonObject> edit) throws Exception {
		File data = File.createTempFile("portal-data", ".json");
		data.deleteOnExit();
		Files.copy(new File("stubs/server/data.json").toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Application app = RuntimeEnvironment.getApplication();
		PortalServer server = new PortalServer(data, app.getString(R.string.iportal_aes_key), app.getString(R.string.iportal_aes_xl));
		edit.accept(server.data());
		server.start();
		return server;
	}

	/**
	 * Ends a run: stops the server, then lets the main looper run the replies of background tasks
	 * still under way, so that none of them lands in the next test.
	 */
	public static void stop(PortalServer server) throws InterruptedException {
		server.stop();
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Points the portal at the server as a user does: login screen, long press, server address screen. */
	public static void configureServer(PortalServer server) {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.configView).performLongClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<IpConfigActivity> config = Robolectric.buildActivity(IpConfigActivity.class, next).setup();
		String base = server.baseUrl();
		((EditText) config.get().findViewById(R.id.edt_ip)).setText(base.substring(0, base.lastIndexOf(':')));
		((EditText) config.get().findViewById(R.id.edt_port)).setText(base.substring(base.lastIndexOf(':') + 1));
		((EditText) config.get().findViewById(R.id.edt_server)).setText("iportol");
		config.get().findViewById(R.id.btn_commit).performClick();
		config.pause().stop().destroy();
		login.pause().stop().destroy();
	}

	/**
	 * Opens the login form as a user reaches it: the server address set, location permission and a
	 * fix given, then the splash, which hands on to the login form. Null when the splash went
	 * elsewhere (an auto-login).
	 */
	public static ActivityController<LoginActivity> openLoginScreen(PortalServer server) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLocationEnabled(true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(26.08);
		fix.setLongitude(119.30);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		configureServer(server);
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = awaitStartedActivity(15000);
		closeIfFinishing(splash);
		if (next == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
			return null;
		}
		return Robolectric.buildActivity(LoginActivity.class, next).setup();
	}

	/**
	 * Logs in as a user does, from the portal's start (see openLoginScreen), then as
	 * login(ActivityController, ...).
	 */
	public static Intent login(PortalServer server, String user, String password) throws Exception {
		return login(openLoginScreen(server), user, password);
	}

	/**
	 * Types account and password into the login form, clicks login and runs the logging-in screen.
	 * Returns the intent of the activity started next (the main screen or a gesture screen), or null
	 * when the form refused or a dialog showed instead (a refusal: read it with
	 * ShadowDialog.getLatestDialog()). Screens that finished are closed, as the system does.
	 */
	public static Intent login(ActivityController<LoginActivity> form, String user, String password) throws Exception {
		((EditText) form.get().findViewById(R.id.account)).setText(user);
		((EditText) form.get().findViewById(R.id.password)).setText(password);
		form.get().findViewById(R.id.login_btn).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		closeIfFinishing(form);
		ActivityController<LoginingActivity> logining = Robolectric.buildActivity(LoginingActivity.class, next).setup();
		long end = System.currentTimeMillis() + 10000;
		do {
			next = awaitStartedActivity(20);
			if (next != null) {
				closeIfFinishing(logining);
				return next;
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				return null;
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	private static void closeIfFinishing(ActivityController<? extends Activity> controller) throws InterruptedException {
		// A screen that starts the next one from a background thread finishes there a moment later.
		for (int i = 0; i < 50 && !controller.get().isFinishing(); i++) {
			Thread.sleep(20);
		}
		if (controller.get().isFinishing()) {
			controller.pause().stop().destroy();
		}
	}

	/** Runs the main looper until an activity is started or the time is up; null when none was. */
	public static Intent awaitStartedActivity(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Runs the main looper until a dialog shows or the time is up. */
	public static Dialog awaitDialog(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** The texts a view tree shows, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window (needs native graphics) into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
