package cn.com.selnorio.idcr;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.oblarex.portol.PortalRun;

/**
 * Starts the card-reader demo app (README: mvn test -Dtest=DemoStart): MyApplication from its own
 * manifest, then the launcher CardDemo3Activity and the screens its buttons open; prints what each
 * shows and saves target/screens/demo-&lt;screen&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DemoStart {

	@Test
	public void start() throws Exception {
		SamCardReaderPeer reader = DemoRun.pairReader();
		System.out.println("application: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());
		CardDemo3Activity menu = Robolectric.setupActivity(CardDemo3Activity.class);
		show(menu);
		DemoRun.tap(menu, "设置");
		show(DemoRun.next(menu, ConfigActivity.class));
		DemoRun.tap(menu, "读卡");
		final ReadCardActivity read = DemoRun.next(menu, ReadCardActivity.class);
		DemoRun.tap(read, "连接");
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		reader.place(DemoAppTest.ZHANG);
		DemoRun.await(5000, "card", () -> "张三".equals(DemoRun.text(read, R.id.rc_name)));
		show(read);
		DemoRun.tap(read, "断开");
		DemoRun.tap(menu, "查询");
		QueryConditionActivity query = DemoRun.next(menu, QueryConditionActivity.class);
		show(query);
		DemoRun.tap(query, "查询");
		show(DemoRun.next(query, QueryResultActivity.class));
	}

	private static void show(Activity screen) throws Exception {
		String name = screen.getClass().getSimpleName();
		System.out.println("== " + name + " ==");
		System.out.print(PortalRun.texts(screen.getWindow().getDecorView()));
		File png = new File("target/screens/demo-" + name + ".png");
		PortalRun.screenshot(screen, png);
		System.out.println("(screenshot: " + png + ")");
	}
}
