package cn.oblarex.portol.ui.activity;

import cn.oblarex.portol.PortalRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import cn.oblarex.portol.R;
import cn.oblarex.portol.service.BackGroudLocationService;
import cn.oblarex.portol.service.LocationUploadService;
import cn.oblarex.portol.service.ManualSignService;
import cn.oblarex.portol.service.PhoneCallService;
import cn.oblarex.portol.util.PublicJavaScriptInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.PortalServer;

/** Bridge jobs that run through the portal's services and screens: clock-in/out, timed positions, call recording, signature, side menu. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

	private PortalServer server;
	private CustomWebView home;
	private PublicJavaScriptInterface page;
	private Application app;

	@Before
	public void start() throws Exception {
		server = WebRun.server();
		home = WebRun.openHome(server).get();
		page = WebRun.page(home);
		app = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(26.08);
		fix.setLongitude(119.30);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@After
	public void stop() throws Exception {
		PortalRun.stop(server);
	}

	private JsonArray stored(String key) {
		synchronized (server) {
			return server.data().has(key) ? server.data().getAsJsonArray(key).deepCopy() : new JsonArray();
		}
	}

	/** The JSON a buildCallbackScript call hands to the page function. */
	static JsonObject callbackArg(String url, String function) throws Exception {
		assertTrue(url, url != null && url.startsWith("javascript:(function(){var n=" + JSONObject.quote(function) + ".split"));
		String quoted = url.substring(url.indexOf("f.call(o,") + 9, url.lastIndexOf(");}})()"));
		return JsonParser.parseString((String) new JSONTokener(quoted).nextValue()).getAsJsonObject();
	}

	/** Runs the service the page started, as the system would. */
	private android.app.Service lastService;

	/** The next start of that service (other services the portal starts are passed over). */
	private Intent nextService(Class<?> type) {
		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && (started.getComponent() == null || !started.getComponent().getClassName().equals(type.getName()))) {
			started = shadowOf(app).getNextStartedService();
		}
		assertTrue(type.getName() + " not started", started != null);
		return started;
	}

	private Intent runService(Class<?> type) {
		Intent started = nextService(type);
		@SuppressWarnings({"unchecked", "rawtypes"})
		Class<android.app.Service> service = (Class) type;
		lastService = Robolectric.buildService(service, started).create().startCommand(0, 1).get();
		return started;
	}

	@Test
	public void clockInAndOutStoredOnServer() throws Exception {
		page.startLocation("591", "S1001", "13800000001", "张明", "onSignIn");
		runService(ManualSignService.class);
		JsonObject in = callbackArg(WebRun.awaitUrl(home, "javascript:(function(){var n=\"onSignIn\"", 10000), "onSignIn");
		assertEquals("0", in.get("retCode").getAsString());
		assertEquals("上班打卡成功！", in.get("retMsg").getAsString());
		JsonObject sign = stored("webSigns").get(0).getAsJsonObject();
		assertEquals("S1001", sign.get("staffid").getAsString());
		assertEquals(119.30, sign.getAsJsonObject("in").get("x").getAsDouble(), 1e-6);
		String seq = sign.get("seq").getAsString();
		assertEquals(seq, app.getSharedPreferences("uploacinfo", 0).getString("signSequnce", null));
		nextService(LocationUploadService.class);

		page.stopLocation(seq, "onSignOut");
		runService(ManualSignService.class);
		JsonObject out = callbackArg(WebRun.awaitUrl(home, "javascript:(function(){var n=\"onSignOut\"", 10000), "onSignOut");
		assertEquals("下班打卡成功！", out.get("retMsg").getAsString());
		assertTrue(stored("webSigns").get(0).getAsJsonObject().has("out"));
		assertEquals(null, app.getSharedPreferences("uploacinfo", 0).getString("signSequnce", null));
	}

	/** A clock-out with no clock-in sequence is refused before anything is sent. */
	@Test
	public void clockOutWithoutSequenceRefused() throws Exception {
		page.uploadLocation(null, "onVisit", "1");
		runService(ManualSignService.class);
		JsonObject reply = callbackArg(WebRun.awaitUrl(home, "javascript:(function(){var n=\"onVisit\"", 10000), "onVisit");
		assertEquals("-1", reply.get("retCode").getAsString());
		assertEquals("未获取到打卡流水！", reply.get("retMsg").getAsString());
		assertEquals(0, stored("webSigns").size());
	}

	/** startTimeLocation toggles: the first call starts timed reports (one stored), the second stops them. */
	@Test
	public void timedPositionsStartAndStop() throws Exception {
		page.startTimeLocation("591", "S1001", "张明", "13800000001", "crm", "onTimer");
		assertEquals("0", WebBridgeTest.arg(WebRun.lastUrl(home), "onTimer").get("retCode").getAsString());
		Intent started = runService(BackGroudLocationService.class);
		assertEquals("true", started.getStringExtra("isFristClick"));
		for (long end = System.currentTimeMillis() + 10000; stored("webPositions").size() == 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
		JsonObject position = stored("webPositions").get(0).getAsJsonObject();
		assertEquals("S1001", position.get("operatorId").getAsString());
		assertEquals(26.08, position.get("y").getAsDouble(), 1e-6);

		page.startTimeLocation("591", "S1001", "张明", "13800000001", "crm", "onTimer");
		assertEquals("-1", WebBridgeTest.arg(WebRun.lastUrl(home), "onTimer").get("retCode").getAsString());
		assertEquals("false", nextService(BackGroudLocationService.class).getStringExtra("isFristClick"));
	}

	@Test
	public void callIsRecordedAndReported() throws Exception {
		page.openCallPhoneViewAndRecord("10086", "onCall");
		Intent started = runService(PhoneCallService.class);
		assertEquals("10086", started.getStringExtra("callTelNum"));
		org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		TelephonyManager phone = (TelephonyManager) lastService.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
		JsonObject reply = callbackArg(WebRun.awaitUrl(home, "javascript:(function(){var n=\"onCall\"", 5000), "onCall");
		assertEquals("0", reply.get("recordingState").getAsString());
		String path = reply.get("recordingPath").getAsString();
		assertTrue(path, path.contains("/iportal/audio/10086_") && path.endsWith(".mp3"));
	}

	/** createImageForPhoneLocal("Sign"): the signature screen's drawing comes back to the page with its path and image. */
	@Test
	public void signatureComesBackToThePage() throws Exception {
		page.createImageForPhoneLocal("Sign", "onSigned");
		Intent sign = shadowOf(app).getNextStartedActivity();
		ActivityController<AutographActivity> screen = Robolectric.buildActivity(AutographActivity.class, sign).setup();
		screen.get().findViewById(R.id.submitBtn).performClick();
		assertEquals("签名不能为空！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		android.view.View board = screen.get().findViewById(R.id.drawBoard);
		long t = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 50, 0));
		screen.get().findViewById(R.id.submitBtn).performClick();
		assertTrue(screen.get().isFinishing());
		String url = WebRun.awaitUrl(home, "javascript:onSigned(", 5000);
		JsonObject reply = WebBridgeTest.arg(url, "onSigned");
		assertEquals("0", reply.get("retCode").getAsString());
		assertEquals("SignImg.jpg", reply.get("retName").getAsString());
		assertTrue(new java.io.File(reply.get("retPath").getAsString()).length() > 0);
		assertTrue(reply.has("retImg"));
	}

	@Test
	public void sideMenuOpens() throws Exception {
		assertFalse(home.slidingMenu.isMenuShowing());
		page.openSlidingMenu();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(home.slidingMenu.isMenuShowing());
	}

	@Test
	public void logoutTellsServerAndReturnsToLogin() throws Exception {
		page.userLoginOut();
		WebBridgeTest.click(cn.oblarex.portol.PortalRun.awaitDialog(1000), "确定");
		for (long end = System.currentTimeMillis() + 20000; !home.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
		Intent next = null;
		for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			next = shadowOf(home).getNextStartedActivity();
			next = next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(cn.oblarex.portol.ui.activity.init.LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(WebRun.USER, stored("webLogouts").get(0).getAsJsonObject().get("phoneNumber").getAsString());
		assertTrue(home.isFinishing());
	}
}
