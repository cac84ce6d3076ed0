package cn.oblarex.portol.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.PortalServer;

/** Runs the web container as the portal does: signed in, opened by the main screen, its page calling the bridges. */
final class WebRun {

	static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
			Manifest.permission.RECORD_AUDIO};

	private WebRun() {
	}

	/** The server replacement, pointed at from the server settings, all permissions granted. */
	static PortalServer server() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// FileProvider keeps its roots in a static cache; each test has its own storage folder
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		PortalServer server = PortalRun.startServer(data -> { });
		PortalRun.configureServer(server);
		return server;
	}

	static final String USER = "13800000001";
	static final String PASSWORD = "Zq7!pass";

	/**
	 * The portal from its start: login (as 13800000001, gesture password off), then the main screen, which hands over to the container
	 * (MainFragment's redirect); the container as it opens.
	 */
	static ActivityController<CustomWebView> openHome(PortalServer server) throws Exception {
		// the user switched the gesture password off in the menu before
		RuntimeEnvironment.getApplication().getSharedPreferences("shoushimima", 0).edit().putString("state", "false").commit();
		Intent main = PortalRun.login(server, USER, PASSWORD);
		if (main == null || !MainActivity.class.getName().equals(main.getComponent().getClassName())) {
			throw new AssertionError("login did not reach the main screen: " + main);
		}
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).setup();
		Intent web = PortalRun.awaitStartedActivity(5000);
		if (web == null || !CustomWebView.class.getName().equals(web.getComponent().getClassName())) {
			throw new AssertionError("the main screen did not open the container: " + web);
		}
		if (screen.get().isFinishing()) {
			screen.pause().stop().destroy();
		}
		return open(web);
	}

	/** The container as MainFragment opens it (isFirst, mPreContext, asmAccount), without a login before. */
	static ActivityController<CustomWebView> openWithoutLogin() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWebView.class);
		intent.putExtra("isFirst", true);
		intent.putExtra("mPreContext", true);
		return open(intent);
	}

	static ActivityController<CustomWebView> open(Intent intent) {
		ActivityController<CustomWebView> container = Robolectric.buildActivity(CustomWebView.class, intent);
		// forget the screens started before (login, main screen)
		while (shadowOf(container.get()).getNextStartedActivityForResult() != null
				| shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// skip
		}
		return container.setup();
	}

	static WebView web(CustomWebView container) {
		return container.findViewById(R.id.mwebView);
	}

	/** The page's WebViewFunc bridge object, as registered on the WebView. */
	static cn.oblarex.portol.util.PublicJavaScriptInterface page(CustomWebView container) {
		return (cn.oblarex.portol.util.PublicJavaScriptInterface) shadowOf(web(container)).getJavascriptInterface("WebViewFunc");
	}

	/** The page's upload bridge object, as registered on the WebView. */
	static CustomWebView.JsBridge upload(CustomWebView container) {
		return (CustomWebView.JsBridge) shadowOf(web(container)).getJavascriptInterface("upload");
	}

	static String lastUrl(CustomWebView container) {
		ShadowLooper.idleMainLooper();
		return shadowOf(web(container)).getLastLoadedUrl();
	}

	/** Runs the main looper until the page gets a URL starting with prefix; the URL, or the last one when time is up. */
	static String awaitUrl(CustomWebView container, String prefix, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		String url;
		do {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			url = lastUrl(container);
			if (url != null && url.startsWith(prefix)) {
				return url;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return url;
	}
}
