package cn.oblarex.portol;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenProbe {
	@Test
	public void probe() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PortalServer server = PortalRun.startServer(MainScreenRun::data);
		Activity a = MainScreenRun.start(server).get();
		MainScreenRun.idle();
		System.out.println("== main ==");
		System.out.print(PortalRun.texts(a.getWindow().getDecorView()));
		PortalRun.screenshot(a, new File("target/screens/probe-main.png"));
		a.findViewById(R.id.btnLeftMenu).performClick();
		MainScreenRun.idle();
		System.out.println("== menu ==");
		System.out.print(PortalRun.texts(a.getWindow().getDecorView()));
		PortalRun.screenshot(a, new File("target/screens/probe-menu.png"));
		Intent next;
		while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) System.out.println("started " + next);
		server.stop();
	}
}
