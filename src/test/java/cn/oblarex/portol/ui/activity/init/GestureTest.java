package cn.oblarex.portol.ui.activity.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nl.base.utils.sec.AESUtils;

import cn.oblarex.portol.IportolApplicationLike;
import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.activity.AboutActivity;
import cn.oblarex.portol.widget.LockPatternView;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	private PortalServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("iportal", Context.MODE_PRIVATE);

	@Before
	public void startServer() throws Exception {
		server = PortalRun.startServer(data -> { });
	}

	@After
	public void stopServer() throws Exception {
		PortalRun.stop(server);
	}

	/** Draws through the cells named by digits 1-9 (row by row) with one finger. */
	static void draw(Activity screen, String digits) {
		LockPatternView view = (LockPatternView) screen.findViewById(R.id.gesturepwd_create_lockview);
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 300, 300);
		}
		float cell = Math.min(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
				view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
		long t = SystemClock.uptimeMillis();
		float x = 0;
		float y = 0;
		for (int i = 0; i < digits.length(); i++) {
			int n = digits.charAt(i) - '1';
			x = view.getPaddingLeft() + cell * (n % 3 + 0.5f);
			y = view.getPaddingTop() + cell * (n / 3 + 0.5f);
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + digits.length(), MotionEvent.ACTION_UP, x, y, 0));
	}

	static String tip(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void seedGesture(String digits) {
		AESUtils.setAESParmas(app.getString(R.string.iportal_aes_key), app.getString(R.string.iportal_aes_xl), "utf-8");
		prefs.edit().putString("gesture", AESUtils.encrypt(LoginTest.USER + "&" + digits)).commit();
	}

	@Test
	public void checkGestureGoesOnWhenRightAndSendsToLoginAtFourthMiss() throws Exception {
		seedGesture("1254");
		Intent next = PortalRun.login(server, LoginTest.USER, LoginTest.PASSWORD);
		assertEquals(GestureCheckOutActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<GestureCheckOutActivity> check = Robolectric.buildActivity(GestureCheckOutActivity.class, next).setup();
		draw(check.get(), "1254");
		assertEquals(MainActivity.class.getName(), PortalRun.awaitStartedActivity(15000).getComponent().getClassName());
		check.pause().stop().destroy();

		// The next start logs in with the saved user and asks for the gesture again.
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Robolectric.buildActivity(LoginingActivity.class, PortalRun.awaitStartedActivity(15000)).setup();
		splash.pause().stop().destroy();
		check = Robolectric.buildActivity(GestureCheckOutActivity.class, PortalRun.awaitStartedActivity(15000)).setup();
		for (int left = 3; left > 0; left--) {
			draw(check.get(), "1256");
			assertEquals("手势密码错误，你还有" + left + "次输入机会", tip(check.get(), R.id.tipText));
			assertNull(shadowOf(app).getNextStartedActivity());
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		}
		draw(check.get(), "1256");
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(prefs.getString("gesture", null));
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(LoginTest.USER, ((EditText) form.findViewById(R.id.account)).getText().toString());
		assertEquals("", ((EditText) form.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void changeGestureFromMenuChecksTheOldOneFirst() throws Exception {
		seedGesture("1254");
		PortalRun.login(server, LoginTest.USER, LoginTest.PASSWORD);
		Intent change = new Intent(app, GestureCheckOutActivity.class).putExtra("from", "change");
		Activity check = Robolectric.buildActivity(GestureCheckOutActivity.class, change).setup().get();
		draw(check, "1254");
		Intent next = shadowOf(app).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("clearOldPassword", false));
		Activity create = Robolectric.buildActivity(GestureCreatActivity.class, next).setup().get();
		draw(create, "14789");
		draw(create, "14789");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(create.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(LoginTest.USER + "&14789", AESUtils.decrypt(prefs.getString("gesture", null)));
	}

	@Test
	public void backAfterMoreThan24HoursAsksForTheGesture() throws Exception {
		seedGesture("1254");
		PortalRun.login(server, LoginTest.USER, LoginTest.PASSWORD);
		ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
		shadowOf(app).clearNextStartedActivities();
		// The user leaves the portal (home key): its process is no longer in the foreground.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		for (int hours : new int[] {23, 25}) {
			screen.pause().stop();
			assertTrue(IportolApplicationLike.backTime > 0);
			ShadowSystemClock.advanceBy(Duration.ofHours(hours));
			screen.restart().start().resume();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (hours < 24) {
				assertNull(next);
			} else {
				assertEquals("overtime", next.getStringExtra("from"));
				Activity check = Robolectric.buildActivity(GestureCheckOutActivity.class, next).setup().get();
				draw(check, "1254");
				assertTrue(check.isFinishing());
				assertNull(shadowOf(app).getNextStartedActivity());
			}
		}
	}

	@Test
	public void setGestureRefusesShortAndMismatchedPatterns() throws Exception {
		Intent next = PortalRun.login(server, LoginTest.USER, LoginTest.PASSWORD);
		Activity create = Robolectric.buildActivity(GestureCreatActivity.class, next).setup().get();
		draw(create, "125");
		assertEquals("绘制图案太简单,请重新绘制", tip(create, R.id.gesturepwd_create_text));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		draw(create, "1254");
		assertEquals("请再次绘制解锁图案", tip(create, R.id.gesturepwd_create_text));
		draw(create, "1256");
		assertEquals("与上次输入不一致,请重试", tip(create, R.id.gesturepwd_create_text));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		draw(create, "1254");
		assertEquals(LoginTest.USER + "&1254", AESUtils.decrypt(prefs.getString("gesture", null)));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), PortalRun.awaitStartedActivity(15000).getComponent().getClassName());
	}
}
