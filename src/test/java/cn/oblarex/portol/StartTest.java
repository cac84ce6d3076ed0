package cn.oblarex.portol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;

import cn.oblarex.portol.ui.activity.init.LoginActivity;
import cn.oblarex.portol.ui.activity.init.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private PortalServer server;

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			PortalRun.stop(server);
		}
	}

	private ActivityController<WelcomeActivity> startPortal(int newestVersion, boolean serverUp) throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		server = PortalRun.startServer(data -> {
			JsonObject version = data.getAsJsonArray("versions").get(0).getAsJsonObject();
			version.addProperty("versionCode", newestVersion);
		});
		PortalRun.configureServer(server);
		if (!serverUp) {
			server.stop();
		}
		return Robolectric.buildActivity(WelcomeActivity.class).setup();
	}

	@Test
	public void startReachesLoginScreen() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof IportolApplication);
		assertNotNull(IportolApplicationLike.getInstance());
		startPortal(1, true);
		Intent next = PortalRun.awaitStartedActivity(15000);
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void newerVersionShowsUpdateDialog() throws Exception {
		startPortal(2, true);
		Dialog dialog = PortalRun.awaitDialog(5000);
		assertNotNull(dialog);
		assertTrue(PortalRun.texts(dialog.getWindow().getDecorView()).contains("首个版本"));
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void serverDownKeepsSplash() throws Exception {
		ActivityController<WelcomeActivity> welcome = startPortal(1, false);
		assertNull(PortalRun.awaitStartedActivity(1500));
		assertFalse(welcome.get().isFinishing());
	}
}
