package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.gson.JsonObject;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.MainScreenRun;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/** Location sign-in from the home page's title bar: one fix, then the upload the server checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private PortalServer server;
	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		server = PortalRun.startServer(MainScreenRun::data);
		main = MainScreenRun.start(server);
	}

	@After
	public void stop() throws Exception {
		PortalRun.stop(server);
	}

	private void fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	private String signIn() throws Exception {
		ShadowToast.reset();
		main.get().findViewById(R.id.ivLocation).performClick();
		assertTrue(MainScreenRun.await(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void signInAtAnOfficeIsRecorded() throws Exception {
		fix(26.0812, 119.3004);
		assertEquals("签到成功！", signIn());
		JsonObject record = server.data().getAsJsonArray("signIns").get(0).getAsJsonObject();
		assertEquals("13800000001", record.get("userNo").getAsString());
		assertEquals("城东营业厅", record.get("place").getAsString());
		assertEquals(26.0812, record.get("latitude").getAsDouble(), 1e-6);
	}

	@Test
	public void signInFarFromOfficesOrWithoutAFixFails() throws Exception {
		fix(31.2304, 121.4737);
		assertEquals("签到失败：无法上传当前位置信息！", signIn());
		assertEquals(0, server.data().getAsJsonArray("signIns").size());

		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		assertEquals("签到失败：无法获取当前位置信息！", signIn());
	}

	@Test
	public void signInButtonIsBackOnReturningHome() throws Exception {
		View button = main.get().findViewById(R.id.ivLocation);
		main.get().findViewById(R.id.rlMainMore).performClick();
		assertEquals(View.GONE, button.getVisibility());
		main.get().findViewById(R.id.ivMainHome).performClick();
		assertEquals(View.VISIBLE, button.getVisibility());
	}
}
