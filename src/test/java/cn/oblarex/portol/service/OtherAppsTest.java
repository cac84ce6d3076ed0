package cn.oblarex.portol.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.google.gson.JsonObject;

import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.MainScreenRun;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.ui.fragment.MarketRun;
import cn.oblarex.portol.ui.activity.init.WelcomeActivity;
import cn.oblarex.portol.util.SyncSerUtil;
import cn.oblarex.portol.widget.BigFloatWindow;
import cn.oblarex.portol.widget.SmallFloatWindow;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/** Other apps and the portal: the outside-app receiver, the float ball and panel, push. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

	private static final String FIELD = MarketRun.INSTALLED;

	private Application app;
	private PortalServer server;
	private ActivityController<MainActivity> main;

	@Before
	public void logIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Logged in up to the main screen, with apps A1, A5 (installed, client C5), A7 and A8 offered to the user.
		server = MarketRun.startServer();
		// A business of the user's list, on no grid cell: function F1 of the installed app A5.
		JsonObject business = new JsonObject();
		business.addProperty("funcId", "F1");
		business.addProperty("funcName", "外勤签到");
		business.addProperty("appId", "A5");
		business.addProperty("clientId", "C5");
		business.addProperty("linkType", "1");
		business.addProperty("funcInfo", FIELD);
		business.addProperty("checkPrv", "1");
		business.addProperty("params", "");
		business.addProperty("isTop", "0");
		server.data().getAsJsonArray("businesses").add(business);
		main = MarketRun.logIn(server);
	}

	@After
	public void stop() throws Exception {
		if (!main.get().isDestroyed()) {
			main.pause().stop().destroy();
		}
		SyncSerUtil.isPortolLogingSuccessed = false;
		PortalRun.stop(server);
	}

	/** Runs the main looper until the other app's launcher is started. */
	private Intent awaitLaunch() throws Exception {
		Intent next = PortalRun.awaitStartedActivity(15000);
		assertNotNull(next);
		assertEquals(FIELD + ".FieldActivity", next.getComponent().getClassName());
		return next;
	}

	private Intent broadcast(String action) {
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent found = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			found = action.equals(sent.getAction()) ? sent : found;
		}
		return found;
	}

	private JsonObject lastOpened() {
		JsonObject session = server.data().getAsJsonObject("sessions").entrySet().iterator().next().getValue().getAsJsonObject();
		return session.getAsJsonArray("opened").get(session.getAsJsonArray("opened").size() - 1).getAsJsonObject();
	}

	@Test
	public void outsideAppOpensABusinessThroughTheSession() throws Exception {
		Intent ask = new Intent("cn.oblarex.portol.OpenOtherAppByPortol");
		ask.putExtra("functionId", "F1");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("businessId", "B9");
		ask.putExtra("paramMap", params);

		// The portal running, its home page's business list loaded.
		MainScreenRun.await(() -> !AppState.menuItems.isEmpty());
		app.sendBroadcast(ask);
		awaitLaunch();
		assertEquals("F1", lastOpened().get("funcId").getAsString());
		Intent told = broadcast("cn.oblarex.portol.C5");
		assertEquals(FIELD, told.getPackage());
		assertEquals("F1", told.getStringExtra("functionId"));
		assertEquals(params, told.getSerializableExtra("parmaData"));

		// The portal's main screen closed: the outside app is told to start the portal.
		main.pause().stop().destroy();
		app.sendBroadcast(ask);
		ShadowLooper.idleMainLooper();
		assertEquals("请先启动iportol客户端！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void floatBallShowsOverOtherAppsAndItsPanelLaunchesThem() throws Exception {
		// The user was on the portal's app market, then went to another app.
		ActivityController<GenericActivity> market = MarketRun.openMarket(main);
		market.pause().stop();
		ShadowSettings.setCanDrawOverlays(true);
		ServiceController<ApplicationResultService> service = Robolectric.buildService(ApplicationResultService.class).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		SmallFloatWindow ball = (SmallFloatWindow) only(windows, SmallFloatWindow.class);
		assertNotNull(ball);

		long now = SystemClock.uptimeMillis();
		ball.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		ball.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		BigFloatWindow panel = (BigFloatWindow) only(windows, BigFloatWindow.class);
		assertNotNull(panel);
		assertNull(only(windows, SmallFloatWindow.class));
		GridView apps = (GridView) panel.findViewById(R.id.gridview_apps);
		apps.measure(0, 0);
		apps.layout(0, 0, 1000, 1000);
		assertTrue(PortalRun.texts(panel).contains("外勤助手"));
		apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
		awaitLaunch();
		assertEquals("A5", lastOpened().get("appId").getAsString());
		assertEquals(FIELD, broadcast("cn.oblarex.portol.C5").getPackage());

		// The portal in front again: ball and panel go.
		market.start().resume();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(only(windows, SmallFloatWindow.class));
		assertNull(only(windows, BigFloatWindow.class));
		service.destroy();
	}

	private static View only(WindowManager windows, Class<?> type) {
		for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
			if (type.isInstance(view)) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void pushBindIsBroadcastAndAClickStartsThePortal() throws Exception {
		Intent bind = new Intent(PushMessageReceiver.ACTION_BIND);
		bind.putExtra("errorCode", 0);
		bind.putExtra("channelId", "ch-42");
		app.sendBroadcast(bind);
		ShadowLooper.idleMainLooper();
		Intent bound = broadcast("nl.android.broadcast.BAIDU_MSG_BIND_SUCSESS");
		assertEquals("ch-42", bound.getStringExtra("channelId"));

		// Another app in front and no task of the portal left: a notification click starts it from the splash.
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName(FIELD, FIELD + ".FieldActivity");
		shadowOf(am).setTasks(Collections.singletonList(other));
		shadowOf(app).clearNextStartedActivities();
		Intent click = new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK);
		click.putExtra("title", "新工单");
		app.sendBroadcast(click);
		ShadowLooper.idleMainLooper();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
