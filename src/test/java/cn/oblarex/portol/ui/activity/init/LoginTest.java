package cn.oblarex.portol.ui.activity.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.model.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private PortalServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void rightPasswordReachesGestureCreation() throws Exception {
		server = PortalRun.startServer(data -> { });
		Intent next = PortalRun.login(server, "13800000001", "Zq7!pass");
		assertNotNull(next);
		assertEquals(GestureCreatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("张明", AppState.nickname);
	}
}
