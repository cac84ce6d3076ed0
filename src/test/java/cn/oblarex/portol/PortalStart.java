package cn.oblarex.portol;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.oblarex.portol.ui.activity.init.WelcomeActivity;
import server.PortalServer;

/**
 * Starts the portal (README: mvn test -Dtest=PortalStart): the server replacement, the server
 * address set on the settings screen, then the launcher; prints what each screen reached shows and
 * saves target/screens/&lt;screen&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PortalStart {

	@Test
	public void start() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PortalServer server = PortalRun.startServer(data -> { });
		try {
			PortalRun.configureServer(server);
			Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			show(screen);
			Intent next;
			while ((next = PortalRun.awaitStartedActivity(3000)) != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				show(screen);
			}
		} finally {
			server.stop();
		}
	}

	private static void show(Activity screen) throws Exception {
		String name = screen.getClass().getSimpleName();
		System.out.println("== " + name + " ==");
		System.out.print(PortalRun.texts(screen.getWindow().getDecorView()));
		File png = new File("target/screens/" + name + ".png");
		PortalRun.screenshot(screen, png);
		System.out.println("(screenshot: " + png + ")");
	}
}
