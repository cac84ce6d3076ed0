package cn.oblarex.portol;

import android.Manifest;
import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.PortalServer;

/**
 * Starts the native main screen (README: mvn test -Dtest=MainScreenStart): login, the old-portal
 * flag set from the side menu, then the home page and the opened menu; prints what each shows and
 * saves target/screens/main-home.png and main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenStart {

	@Test
	public void start() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PortalServer server = PortalRun.startServer(MainScreenRun::data);
		try {
			Activity screen = MainScreenRun.start(server).get();
			MainScreenRun.idle();
			show(screen, "main-home");
			screen.findViewById(R.id.btnLeftMenu).performClick();
			MainScreenRun.idle();
			show(screen, "main-menu");
		} finally {
			server.stop();
		}
	}

	private static void show(Activity screen, String name) throws Exception {
		System.out.println("== " + name + " ==");
		System.out.print(PortalRun.texts(screen.getWindow().getDecorView()));
		File png = new File("target/screens/" + name + ".png");
		PortalRun.screenshot(screen, png);
		System.out.println("(screenshot: " + png + ")");
	}
}
