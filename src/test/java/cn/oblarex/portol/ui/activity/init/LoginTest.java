package cn.oblarex.portol.ui.activity.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.nl.base.utils.sec.AESUtils;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.PreferenceStore;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.service.AutoPostionService;
import cn.oblarex.portol.service.HeartbeatService;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.FileUtils;
import cn.oblarex.portol.util.RequestUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static final String USER = "13800000001";
	static final String PASSWORD = "Zq7!pass";

	private PortalServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			PortalRun.stop(server);
		}
	}

	/** Clicks the button showing the text somewhere under root. */
	static void click(View root, String text) {
		if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	@Test
	public void rightPasswordOpensSessionSavesUserAndStartsHeartbeat() throws Exception {
		server = PortalRun.startServer(data -> { });
		Intent next = PortalRun.login(server, USER, PASSWORD);
		assertEquals(GestureCreatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("张明", AppState.nickname);
		assertEquals("591", AppState.regionId);
		assertEquals(1, AppState.apps.size());
		assertEquals("业务受理", AppState.apps.get(0).getAppName());
		assertEquals("生活缴费", AppState.lifeApps.get(0).getAppName());
		JsonObject session = server.data().getAsJsonObject("sessions").getAsJsonObject(AppState.sessionId);
		assertEquals(USER, session.get("userNo").getAsString());
		assertEquals("26.08", session.get("latitude").getAsString());

		// The user is saved encrypted and the login form reads it back.
		assertFalse(FileUtils.readFile(Constants.USERINFO).contains(USER));
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(USER, ((EditText) form.findViewById(R.id.account)).getText().toString());
		assertEquals(PASSWORD, ((EditText) form.findViewById(R.id.password)).getText().toString());

		// The heartbeat is started by its action and beats on the session.
		Intent beat = shadowOf(app).getNextStartedService();
		assertEquals("com.heartbeat.service", beat.getAction());
		long before = session.get("lastSeen").getAsLong();
		Thread.sleep(5);
		ServiceController<HeartbeatService> heartbeat = Robolectric.buildService(HeartbeatService.class, beat).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 5000;
		while (session.get("lastSeen").getAsLong() == before && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		heartbeat.destroy();
		assertTrue(session.get("lastSeen").getAsLong() > before);
	}

	@Test
	public void wrongPasswordOrUnknownUserShowsServerMessage() throws Exception {
		server = PortalRun.startServer(data -> { });
		ActivityController<LoginActivity> form = PortalRun.openLoginScreen(server);
		for (String[] attempt : new String[][] {{USER, "zq7!pass"}, {"13800000009", PASSWORD}}) {
			assertNull(PortalRun.login(form, attempt[0], attempt[1]));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(PortalRun.texts(dialog.getWindow().getDecorView()).contains("用户名或密码错误"));
			click(dialog.getWindow().getDecorView(), "确定");
			ShadowDialog.reset();
			form = Robolectric.buildActivity(LoginActivity.class, PortalRun.awaitStartedActivity(1000)).setup();
		}
		assertEquals(0, server.data().getAsJsonObject("sessions").size());
	}

	@Test
	public void loginWithoutFixGoesOnAndStartsPositionService() throws Exception {
		server = PortalRun.startServer(data -> { });
		ActivityController<LoginActivity> form = PortalRun.openLoginScreen(server);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
		((EditText) form.get().findViewById(R.id.account)).setText(USER);
		((EditText) form.get().findViewById(R.id.password)).setText(PASSWORD);
		form.get().findViewById(R.id.login_btn).performClick();
		Robolectric.buildActivity(LoginingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertNull(PortalRun.awaitStartedActivity(200));
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(GestureCreatActivity.class.getName(), PortalRun.awaitStartedActivity(15000).getComponent().getClassName());
		assertTrue(Constants.loginWithNoPosition);
		assertEquals(AutoPostionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(server.data().getAsJsonObject("sessions").getAsJsonObject(AppState.sessionId).get("latitude").isJsonNull());
	}

	@Test
	public void loginFormRefusesEmptyFieldsAndTogglesThePassword() throws Exception {
		server = PortalRun.startServer(data -> { });
		LoginActivity form = PortalRun.openLoginScreen(server).get();
		EditText account = (EditText) form.findViewById(R.id.account);
		EditText password = (EditText) form.findViewById(R.id.password);
		String[][] cases = {{"", "", "请输入手机号和密码"}, {USER, "", "请输入密码"}, {"", PASSWORD, "请输入手机号"}};
		for (String[] c : cases) {
			account.setText(c[0]);
			password.setText(c[1]);
			form.findViewById(R.id.login_btn).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		form.findViewById(R.id.repwd_eye).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		form.findViewById(R.id.repwd_eye).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
	}

	@Test
	public void serverAddressIsSavedEncryptedAndShownAgain() throws Exception {
		server = PortalRun.startServer(data -> { });
		PortalRun.configureServer(server);
		String saved = PreferenceStore.getRemoteHost(app, "");
		String port = server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1);
		assertFalse(saved.contains(port));
		assertEquals(port, AESUtils.decrypt(saved));
		assertEquals(server.baseUrl(), RequestUrl.CHECK_SERVER);
		IpConfigActivity config = Robolectric.buildActivity(IpConfigActivity.class).setup().get();
		assertEquals(port, ((EditText) config.findViewById(R.id.edt_port)).getText().toString());
		((EditText) config.findViewById(R.id.edt_port)).setText("");
		config.findViewById(R.id.btn_commit).performClick();
		assertEquals("端口号不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(server.baseUrl(), RequestUrl.CHECK_SERVER);
	}

	@Test
	public void gestureOffOrPasswordlessLoginGoesToMainScreen() throws Exception {
		server = PortalRun.startServer(data -> { });
		app.getSharedPreferences("shoushimima", Context.MODE_PRIVATE).edit().putString("state", "false").commit();
		assertEquals(MainActivity.class.getName(), PortalRun.login(server, USER, PASSWORD).getComponent().getClassName());

		Intent splash = new Intent(app, WelcomeActivity.class).putExtra("ams_account", AESUtils.encrypt("ams_zhang"));
		Robolectric.buildActivity(WelcomeActivity.class, splash).setup();
		Intent logining = PortalRun.awaitStartedActivity(15000);
		Robolectric.buildActivity(LoginingActivity.class, logining).setup();
		Intent main = PortalRun.awaitStartedActivity(15000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("ams_zhang", main.getStringExtra("asmAccount"));
		assertEquals(2, server.data().getAsJsonObject("sessions").size());
	}

	@Test
	public void splashLogsInAgainWithin48HoursOnly() throws Exception {
		server = PortalRun.startServer(data -> { });
		assertNotNull(PortalRun.login(server, USER, PASSWORD));
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent again = PortalRun.awaitStartedActivity(15000);
		splash.pause().stop().destroy();
		assertEquals(LoginingActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(PASSWORD, again.getStringExtra("password"));

		String old = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 49 * 3600 * 1000L));
		app.getSharedPreferences("iportal", Context.MODE_PRIVATE).edit().putString("loginTime", old).commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), PortalRun.awaitStartedActivity(15000).getComponent().getClassName());
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(USER, ((EditText) form.findViewById(R.id.account)).getText().toString());
		assertEquals("", ((EditText) form.findViewById(R.id.password)).getText().toString());
	}
}
