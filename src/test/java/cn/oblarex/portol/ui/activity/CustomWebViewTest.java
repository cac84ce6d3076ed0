package cn.oblarex.portol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.service.PhoneCallService;
import cn.oblarex.portol.ui.activity.init.WelcomeActivity;

import com.nl.base.utils.sec.AESUtils;

import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/** The container's screen: home page after login, page parameters, title bar, back key, results, permissions, cleanup. */
@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

	private PortalServer server;

	@Before
	public void start() throws Exception {
		server = WebRun.server();
	}

	@After
	public void stop() throws Exception {
		PortalRun.stop(server);
	}

	@Test
	public void homePageCarriesSessionAndDevice() throws Exception {
		CustomWebView home = WebRun.openHome(server).get();
		String url = WebRun.lastUrl(home);
		assertTrue(url, url.startsWith(server.baseUrl() + "/iportal/app/index.do?user_info="));
		String userInfo = url.substring(url.indexOf("user_info=") + 10, url.indexOf("&imei="));
		AESUtils.setAESParmas(RuntimeEnvironment.getApplication().getString(R.string.iportal_html5_aes_key), "01234567", "utf-8");
		String session = AESUtils.decrypt(userInfo);
		AESUtils.setAESParmas(RuntimeEnvironment.getApplication().getString(R.string.iportal_aes_key),
				RuntimeEnvironment.getApplication().getString(R.string.iportal_aes_xl), "utf-8");
		assertTrue(session, session.contains("\"oper_name\":\"张明\"") && session.contains("\"staff_id\":\"S1001\""));
		// the server settings key stays usable for the portal's own requests after the page key was used
		assertEquals("x", AESUtils.decrypt(AESUtils.encrypt("x")));
		assertEquals(View.GONE, home.findViewById(R.id.top_layout).getVisibility());
	}

	@Test
	public void nfcSupportedOnAnNfcDevice() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		CustomWebView home = WebRun.openHome(server).get();
		WebRun.upload(home).isSupportNFC("onNfc");
		String url = WebRun.lastUrl(home);
		assertTrue(url, url.startsWith("javascript:onNfc('{") && url.contains("\"retCode\":\"0\"")
				&& url.contains("\"phone_type\":\"" + android.os.Build.MODEL + "\""));
	}

	@Test
	public void noSessionGoesBackToWelcome() throws Exception {
		AppState.userInfo = "";
		ActivityController<CustomWebView> home = WebRun.openWithoutLogin();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.get().isFinishing());
	}

	/** A child page opened by the page (openWebKit) with its title bar, icons, parameters and back URL. */
	@Test
	public void childPageParamsTitleIconsAndBack() throws Exception {
		CustomWebView home = WebRun.openHome(server).get();
		WebRun.upload(home).openWebKit("{\"url\":\"" + server.baseUrl() + "/page/a.html\",\"titleFlag\":\"1\",\"title\":\"工单\","
				+ "\"hasRightBtn\":\"1\",\"rightJs\":\"onRight()\",\"hasRightBtn1\":\"1\",\"rightJs1\":\"onRight1()\","
				+ "\"screenType\":\"1\",\"param\":\"{\\\"id\\\":\\\"7\\\"}\",\"fsopBackUrl\":\"javascript:goBack()\"}", "FSOP");
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		Intent child = started.intent;
		CustomWebView page = WebRun.open(child).get();
		assertEquals(server.baseUrl() + "/page/a.html?id=7", WebRun.lastUrl(page));
		assertEquals("工单", ((TextView) page.findViewById(R.id.navTitle)).getText().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		page.findViewById(R.id.fristNavButton).performClick();
		assertEquals("javascript:onRight()", WebRun.lastUrl(page));
		page.findViewById(R.id.secondNavButton).performClick();
		assertEquals("javascript:onRight1()", WebRun.lastUrl(page));
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:goBack()", WebRun.lastUrl(page));
		assertFalse(page.isFinishing());
		page.findViewById(R.id.backButton).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void homeExitsOnSecondBackWithinTwoSeconds() throws Exception {
		CustomWebView home = WebRun.openHome(server).get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出行商门户", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse("a press after two seconds counts as a first press again", home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void documentLinksOpenOutsideOtherLinksInside() throws Exception {
		CustomWebView home = WebRun.openHome(server).get();
		android.webkit.WebViewClient client = shadowOf(WebRun.web(home)).getWebViewClient();
		client.shouldOverrideUrlLoading(WebRun.web(home), server.baseUrl() + "/doc/guide.pdf");
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.baseUrl() + "/doc/guide.pdf", view.getDataString());
		client.shouldOverrideUrlLoading(WebRun.web(home), server.baseUrl() + "/page/b.html");
		assertEquals(server.baseUrl() + "/page/b.html", WebRun.lastUrl(home));
	}

	/** Child pages hand back: result 1 calls jsMethod with jsValue, result 2 runs jsStr (closeWebKitWithCallBack / closeCallBack). */
	@Test
	public void childResultsCallThePage() throws Exception {
		CustomWebView home = WebRun.openHome(server).get();
		WebRun.page(home).openWebKit("{\"url\":\"" + server.baseUrl() + "/page/c.html\"}");
		Intent childIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		CustomWebView child = WebRun.open(childIntent).get();
		WebRun.page(child).closeWebKitWithCallBack("onChild", "{\"ok\":1}");
		assertTrue(child.isFinishing());
		shadowOf(home).receiveResult(childIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		assertEquals("javascript:onChild('{\"ok\":1}')", WebRun.lastUrl(home));

		WebRun.page(home).openWebKit("");
		childIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		CustomWebView child2 = WebRun.open(childIntent).get();
		WebRun.upload(child2).closeCallBack("refresh()");
		assertTrue(child2.isFinishing());
		shadowOf(home).receiveResult(childIntent, shadowOf(child2).getResultCode(), shadowOf(child2).getResultIntent());
		assertEquals("javascript:refresh()", WebRun.lastUrl(home));
	}

	/** On the home page, closeCallBack switches to the old (native) portal and remembers it. */
	@Test
	public void homeCloseSwitchesToOldPortal() throws Exception {
		CustomWebView home = WebRun.openHome(server).get();
		WebRun.upload(home).closeCallBack("x()");
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cn.oblarex.portol.MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.getSharedPreferences(cn.oblarex.portol.util.SyncSerUtil.CHANGE_APPVERSION, 0)
				.getBoolean(cn.oblarex.portol.util.SyncSerUtil.isChangeToOldPortal, false));
		assertTrue(home.isFinishing());
	}

	@Test
	public void deniedPermissionShowsWhatIsNeeded() throws Exception {
		CustomWebView home = WebRun.openHome(server).get();
		home.onRequestPermissionsResult(1, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_DENIED});
		Dialog dialog = PortalRun.awaitDialog(1000);
		assertNotNull(dialog);
		assertTrue(PortalRun.texts(dialog.getWindow().getDecorView()).contains("定位权限"));
	}

	@Test
	public void destroyStopsCallRecording() throws Exception {
		ActivityController<CustomWebView> home = WebRun.openHome(server);
		home.get().registerAudioReceiver();
		home.pause().stop().destroy();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(PhoneCallService.class.getName(), stopped.getComponent().getClassName());
	}
}
