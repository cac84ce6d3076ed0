package cn.oblarex.portol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.oblarex.portol.download.PreferenceStore;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.service.ApplicationResultService;
import cn.oblarex.portol.ui.activity.AboutActivity;
import cn.oblarex.portol.ui.activity.CustomWebView;
import cn.oblarex.portol.ui.activity.init.GestureCheckOutActivity;
import cn.oblarex.portol.ui.activity.init.WelcomeActivity;
import cn.oblarex.portol.ui.fragment.HomeFragment;
import cn.oblarex.portol.ui.fragment.MainFragment;
import cn.oblarex.portol.ui.fragment.MenuFragment;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.util.SyncSerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/** The main screen's frame: side menu, keys, tabs, the menu's rows and the screens they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private PortalServer server;
	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		server = PortalRun.startServer(MainScreenRun::data);
		main = MainScreenRun.start(server);
	}

	@After
	public void stop() throws Exception {
		PortalRun.stop(server);
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static String command(Intent generic) {
		assertEquals(GenericActivity.class.getName(), generic.getComponent().getClassName());
		return ((Command) generic.getSerializableExtra("android.intent.extra.ACTION")).getName();
	}

	/** Opens the side menu when it is closed, taps a row and lets the menu close again. */
	private void menuTap(String row) throws Exception {
		if (!main.get().slidingMenu.isMenuShowing()) {
			main.get().findViewById(R.id.btnLeftMenu).performClick();
			MainScreenRun.idle();
		}
		MainScreenRun.tap((ListView) main.get().findViewById(R.id.lvMenu), row);
		assertTrue(MainScreenRun.await(() -> !main.get().slidingMenu.isMenuShowing()));
	}

	/** The checkbox of the menu entry named name (the section titles have none). */
	private CheckBox box(String name) {
		ListView menu = (ListView) main.get().findViewById(R.id.lvMenu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			CheckBox box = (CheckBox) menu.getChildAt(i).findViewById(R.id.cbSetting);
			if (box != null && name.equals(((TextView) menu.getChildAt(i).findViewById(R.id.tvName)).getText().toString())) {
				return box;
			}
		}
		throw new AssertionError("no entry " + name);
	}

	private void key(int code) {
		main.get().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void menuKeyTogglesMenuAndBackLeavesInSteps() throws Exception {
		MainActivity screen = main.get();
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(screen.slidingMenu.isMenuShowing());
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(screen.slidingMenu.isMenuShowing());

		ViewPager pager = (ViewPager) screen.findViewById(R.id.mainPager);
		screen.findViewById(R.id.rlMainMore).performClick();
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, pager.getCurrentItem());
		assertFalse(screen.isFinishing());

		key(KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(screen.isFinishing());
		assertEquals(ApplicationResultService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("cn.oblarex.portol.ActionKill", last.getAction());
	}

	@Test
	public void screenClosesWithoutSessionOrOnExitBroadcast() throws Exception {
		app.sendBroadcast(new Intent("android.intent.action.EXIT_PROTOL_ACTION"));
		MainScreenRun.idle();
		assertTrue(main.get().isFinishing());

		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		AppState.sessionId = "";
		again.pause().resume();
		assertEquals(WelcomeActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(again.get().isFinishing());
	}

	@Test
	public void tabsSetTitlesAndMorePageOpensItsScreens() throws Exception {
		MainActivity screen = main.get();
		MainFragment mainFragment = (MainFragment) screen.getSupportFragmentManager().findFragmentByTag("main");
		ViewPager pager = (ViewPager) screen.findViewById(R.id.mainPager);
		TextView title = (TextView) screen.findViewById(R.id.tvTopName);
		assertEquals("张明", title.getText().toString());
		assertTrue(mainFragment.getFragmentByName("HomeFragment") instanceof HomeFragment);

		screen.findViewById(R.id.rlMainTodo).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("待办", title.getText().toString());
		mainFragment.selectTab(1);
		assertEquals("预警", title.getText().toString());
		screen.findViewById(R.id.rlMainAchievement).performClick();
		assertEquals("知识库", title.getText().toString());
		screen.findViewById(R.id.rlMainMore).performClick();
		assertEquals("更多", title.getText().toString());
		MainScreenRun.idle();

		ListView more = (ListView) mainFragment.getFragmentByName("MoreFragment").getView().findViewById(R.id.list_more);
		MainScreenRun.tap(more, "系统公告");
		Intent notices = next();
		assertEquals("announcement", command(notices));
		assertEquals("announcement", ((Command) notices.getSerializableExtra("android.intent.extra.ACTION")).getArgs()[0]);
		MainScreenRun.tap(more, "版本历史");
		assertEquals("VersionHistory", command(next()));
		MainScreenRun.tap(more, "关于我们");
		assertEquals("about", command(next()));

		mainFragment.selectHomeTab();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("张明", title.getText().toString());

		screen.findViewById(R.id.ivChange).performClick();
		assertEquals(CustomWebView.class.getName(), next().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void menuRowsOpenTheirScreensAndCheckboxesKeepSettings() throws Exception {
		MainActivity screen = main.get();
		screen.findViewById(R.id.ivUserIcon).performClick();
		assertEquals("persionBaseInfo", command(next()));
		menuTap("应用超市");
		Intent market = next();
		assertEquals("AppMarket", command(market));
		assertEquals(RequestUrl.CHECK_SERVER + RequestUrl.APP_MARKET_URL,
				((Command) market.getSerializableExtra("android.intent.extra.ACTION")).getValue());
		menuTap("修改手势密码");
		Intent gesture = next();
		assertEquals(GestureCheckOutActivity.class.getName(), gesture.getComponent().getClassName());
		assertEquals("change", gesture.getStringExtra("from"));
		menuTap("系统设置");
		assertEquals("systemsetting", command(next()));
		menuTap("关于我们");
		assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());

		screen.findViewById(R.id.btnLeftMenu).performClick();
		MainScreenRun.idle();
		CheckBox gestureBox = box("手势密码");
		assertFalse(gestureBox.isChecked());
		gestureBox.performClick();
		assertEquals("true", app.getSharedPreferences("shoushimima", 0).getString("state", null));
		CheckBox upgrade = box("升级提醒");
		upgrade.performClick();
		assertFalse(PreferenceStore.isUpgradeEnabled(app));
		CheckBox newPortal = box("切换新版");
		assertFalse(newPortal.isChecked());
		newPortal.performClick();
		assertFalse(app.getSharedPreferences(SyncSerUtil.CHANGE_APPVERSION, 0).getBoolean(SyncSerUtil.isChangeToOldPortal, true));
		assertEquals(CustomWebView.class.getName(), next().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void genericScreensShowSettingsAboutAndProfile() throws Exception {
		MainActivity screen = main.get();
		screen.findViewById(R.id.ivUserIcon).performClick();
		GenericActivity profile = Robolectric.buildActivity(GenericActivity.class, next()).setup().get();
		String shown = PortalRun.texts(profile.getWindow().getDecorView());
		assertTrue(shown, shown.contains("个人信息") && shown.contains("张明") && shown.contains("13800000001") && shown.contains("城东营业厅"));

		menuTap("系统设置");
		GenericActivity settings = Robolectric.buildActivity(GenericActivity.class, next()).setup().get();
		MainScreenRun.idle();
		shown = PortalRun.texts(settings.getWindow().getDecorView());
		assertTrue(shown, shown.contains("手势密码修改") && shown.contains("清除缓存") && shown.contains("切换用户"));

		menuTap("关于我们");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next()).setup().get();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertTrue(PortalRun.texts(about.getWindow().getDecorView()).contains(version));
		Intent aboutPage = new Intent(app, GenericActivity.class).putExtra("android.intent.extra.TITLE_NAME", "关于")
				.putExtra("android.intent.extra.ACTION", new Command("about", ""));
		GenericActivity aboutScreen = Robolectric.buildActivity(GenericActivity.class, aboutPage).setup().get();
		assertTrue(PortalRun.texts(aboutScreen.getWindow().getDecorView()).contains("版本 :" + version));
	}
}
