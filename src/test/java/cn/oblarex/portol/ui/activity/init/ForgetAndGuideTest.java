package cn.oblarex.portol.ui.activity.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetAndGuideTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static void type(ForgetPassActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void forgottenPasswordCountsDownAcrossVisitsAndChecksTheForm() throws Exception {
		PortalServer server = PortalRun.startServer(data -> { });
		try {
			LoginActivity login = PortalRun.openLoginScreen(server).get();
			((EditText) login.findViewById(R.id.account)).setText(LoginTest.USER);
			login.findViewById(R.id.forgetpass).performClick();
			Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
			assertEquals(LoginTest.USER, open.getStringExtra("username"));
			ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class, open).setup().get();
			Button send = (Button) forget.findViewById(R.id.btn_getmess);

			type(forget, R.id.edit_phoneNum, LoginTest.USER);
			send.performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(send.isEnabled());
			assertEquals("倒计时(119)", send.getText().toString());

			String[][] cases = {{"", "123456", "n1", "n1", "密码、手机、验证码不能为空！"}, {LoginTest.USER, "123456", "n1", "n2", "2次密码输入不一致"}};
			for (String[] c : cases) {
				type(forget, R.id.edit_phoneNum, c[0]);
				type(forget, R.id.edit_message, c[1]);
				type(forget, R.id.edit_newpass, c[2]);
				type(forget, R.id.edit_repeatpass, c[3]);
				forget.findViewById(R.id.btn_commit).performClick();
				assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			}

			// Leaving hands the seconds left back; the login form keeps counting and passes them on.
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
			forget.findViewById(R.id.backButton).performClick();
			assertEquals(1, shadowOf(forget).getResultCode());
			shadowOf(login).receiveResult(open, 1, shadowOf(forget).getResultIntent());
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			login.findViewById(R.id.forgetpass).performClick();
			Intent again = shadowOf(login).getNextStartedActivityForResult().intent;
			int left = again.getIntExtra("passsec", 0);
			assertTrue("left " + left, left >= 103 && left <= 104);
			ForgetPassActivity back = Robolectric.buildActivity(ForgetPassActivity.class, again).setup().get();
			ShadowLooper.idleMainLooper();
			assertFalse(((Button) back.findViewById(R.id.btn_getmess)).isEnabled());
		} finally {
			PortalRun.stop(server);
		}
	}

	@Test
	public void welcomeGuidePagesWithDotsAndLastButtonOpensMainScreen() throws Exception {
		Intent intent = new Intent(app, WelcomeGuideActivity.class).putExtra("pics", "[\"http://127.0.0.1:1/g1.png\",\"http://127.0.0.1:1/g2.png\",\"http://127.0.0.1:1/g3.png\"]");
		ActivityController<WelcomeGuideActivity> guide = Robolectric.buildActivity(WelcomeGuideActivity.class, intent).setup();
		ViewPager pager = (ViewPager) guide.get().findViewById(R.id.vp_guide);
		LinearLayout dots = (LinearLayout) guide.get().findViewById(R.id.ll);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertTrue(dots.getChildAt(0).findViewById(R.id.dogImg).isSelected());
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.btn_login).getVisibility());
		}

		dots.getChildAt(2).findViewById(R.id.dogImg).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(dots.getChildAt(2).findViewById(R.id.dogImg).isSelected());
		assertFalse(dots.getChildAt(0).findViewById(R.id.dogImg).isSelected());
		View enter = pager.findViewWithTag("enter");
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.get().isFinishing());
	}
}
