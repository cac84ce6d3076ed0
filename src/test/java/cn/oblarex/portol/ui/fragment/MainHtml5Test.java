package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.MainScreenRun;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.activity.CustomWebView;
import cn.oblarex.portol.util.SerializableMap;

import com.nl.base.utils.sec.AESUtils;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.PortalServer;

/** The html5 pages inside the native screens: MainHtml5Fragment over the main screen (long press on 首页) and Html5Fragment (GenericActivity "Html5"). */
@RunWith(RobolectricTestRunner.class)
public class MainHtml5Test {

	private PortalServer server;
	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		server = PortalRun.startServer(data -> { });
		main = MainScreenRun.start(server);
	}

	@After
	public void stop() throws Exception {
		main.pause().stop().destroy();
		PortalRun.stop(server);
	}

	/** MainHtml5Fragment as the main screen adds it into htmlFLayout. */
	static MainHtml5Fragment openHtml5(MainActivity screen) throws InterruptedException {
		screen.findViewById(R.id.ivMainHome).performLongClick();
		MainScreenRun.idle();
		MainFragment mainFragment = (MainFragment) screen.getSupportFragmentManager().findFragmentByTag("main");
		return (MainHtml5Fragment) mainFragment.getChildFragmentManager().findFragmentById(R.id.htmlFLayout);
	}

	static WebView web(MainHtml5Fragment page) {
		return page.getView().findViewById(R.id.webview);
	}

	@Test
	public void mainHtml5PageLoadsWithTheSessionAndItsBridgeOpensAndCloses() throws Exception {
		MainHtml5Fragment page = openHtml5(main.get());
		String url = shadowOf(web(page)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.baseUrl() + "/iportal/app/index.do?user_info="));
		String key = RuntimeEnvironment.getApplication().getString(R.string.iportal_aes_key);
		AESUtils.setSecretKey(RuntimeEnvironment.getApplication().getString(R.string.iportal_html5_aes_key));
		String session = AESUtils.decrypt(url.substring(url.indexOf("user_info=") + 10));
		AESUtils.setSecretKey(key);
		assertTrue(session, session.contains("\"oper_name\":\"张明\"") && session.contains("\"staff_id\":\"S1001\""));

		Object upload = shadowOf(web(page)).getJavascriptInterface("upload");
		upload.getClass().getMethod("openWebKit", String.class).invoke(upload, "{\"url\":\"http://127.0.0.1/h5/a.html\",\"title\":\"受理\"}");
		Intent child = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CustomWebView.class.getName(), child.getComponent().getClassName());
		assertEquals("http://127.0.0.1/h5/a.html", ((SerializableMap) child.getSerializableExtra("params")).getMap().get("url"));

		// the page's callback() hands back to the main screen: the fragment goes
		upload.getClass().getMethod("callback").invoke(upload);
		MainScreenRun.idle();
		MainFragment mainFragment = (MainFragment) main.get().getSupportFragmentManager().findFragmentByTag("main");
		assertNull(mainFragment.getChildFragmentManager().findFragmentById(R.id.htmlFLayout));
	}

	@Test
	public void html5AppPageLoadsItsAddressAndTalksToOtherApps() throws Exception {
		PortolUtils.launchApp(main.get(), "http://127.0.0.1/h5/accept.html?channel=portal", "", "F100", "4", "业务受理", new HashMap<>());
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<GenericActivity> screen = Robolectric.buildActivity(GenericActivity.class, open).setup();
		WebView web = screen.get().findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1/h5/accept.html?channel=portal&sessionId="));
		// A link on the app's host stays in the page; one to another host goes to the browser.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/h5/step2.html");
		assertEquals("http://127.0.0.1/h5/step2.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example.org/today");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example.org/today", browser.getDataString());
		assertEquals("http://127.0.0.1/h5/step2.html", shadowOf(web).getLastLoadedUrl());

		Object bridge = shadowOf(web).getJavascriptInterface("IportolCilnent");
		bridge.getClass().getMethod("openOtherApp", String.class, String.class).invoke(bridge, "F9", "{\"phone\":\"13900000000\"}");
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent other = sent.get(sent.size() - 1);
		assertEquals("cn.oblarex.portol.OpenOtherAppByPortol", other.getAction());
		assertEquals("F9", other.getStringExtra("functionId"));
		assertEquals("13900000000", ((java.util.Map<?, ?>) other.getSerializableExtra("paramMap")).get("phone"));
		bridge.getClass().getMethod("handleHtmlEventFinished").invoke(bridge);
		ShadowLooper.idleMainLooper();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
	}

	@Test
	public void html5PageGetsTheUserCookiesItsCommandCarries() {
		cn.oblarex.portol.model.Command command = new cn.oblarex.portol.model.Command("Html5", "http://127.0.0.1/h5/query.html");
		command.setArgs(new Object[] {"wangwu", "S3007", "OP42", "福州"});
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class)
				.putExtra("android.intent.extra.TITLE_NAME", "查询").putExtra("android.intent.extra.ACTION", command);
		ActivityController<GenericActivity> screen = Robolectric.buildActivity(GenericActivity.class, open).setup();
		String cookies = android.webkit.CookieManager.getInstance().getCookie("http://127.0.0.1/h5/query.html");
		assertTrue(cookies, cookies != null && cookies.contains("userName=wangwu") && cookies.contains("operId=OP42"));
		screen.pause().stop().destroy();
	}
}
