package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.MainScreenRun;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.PortolDao;
import cn.oblarex.portol.model.Command;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/** The home page: business grid, its taps and edits, the app ring, the counters, the favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private PortalServer server;
	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File icon = File.createTempFile("icon", ".png");
		icon.deleteOnExit();
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(icon)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server = PortalRun.startServer(data -> {
			MainScreenRun.data(data);
			for (JsonElement e : data.getAsJsonArray("apps")) {
				e.getAsJsonObject().addProperty("appImgUrl", "file://" + icon.getAbsolutePath());
			}
		});
		main = MainScreenRun.start(server);
		MainScreenRun.await(() -> !"0".equals(counter(0)) && !"0".equals(counter(1)));
	}

	@After
	public void stop() throws Exception {
		PortalRun.stop(server);
	}

	private View home() {
		return ((MainFragment) main.get().getSupportFragmentManager().findFragmentByTag("main")).getFragmentByName("HomeFragment").getView();
	}

	private AdapterView<?> grid(int id) {
		return (AdapterView<?>) home().findViewById(id);
	}

	private String counter(int cell) {
		AdapterView<?> counters = grid(R.id.gvBussiness);
		return counters == null || counters.getChildCount() <= cell ? "0"
				: PortalRun.texts(counters.getChildAt(cell).findViewById(R.id.tvCount)).trim();
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Taps a grid cell as a user does after a pause: the grid ignores taps within 5 s of the last launch. */
	private void tapLater(int gridId, String name) throws Exception {
		Field last = HomeFragment.class.getDeclaredField("lastLaunchTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
		MainScreenRun.tap(grid(gridId), name);
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
	}

	private JsonObject lastOpened() {
		for (java.util.Map.Entry<String, JsonElement> session : server.data().getAsJsonObject("sessions").entrySet()) {
			JsonObject s = session.getValue().getAsJsonObject();
			if (s.has("opened")) {
				return s.getAsJsonArray("opened").get(s.getAsJsonArray("opened").size() - 1).getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void homeShowsBusinessesCountersRingAndFavourites() throws Exception {
		String grid = PortalRun.texts(grid(R.id.gvApp));
		assertEquals("业务受理\n营销助手\n实名认证\n添加\n", grid);
		assertTrue(PortolDao.getBusinessIds().containsAll(java.util.Arrays.asList("A100&F100", "A200&F200", "A300&F300")));
		assertEquals(3, PortolDao.getBusinessIds().size());
		assertEquals("5", counter(0));
		assertEquals("2", counter(1));
		String ring = PortalRun.texts(home().findViewById(R.id.main_circle_layout));
		assertEquals("业务受理\n工单派发\n", ring);
		assertEquals("生活缴费\n流量查询\n", PortalRun.texts(grid(R.id.gvHomeFoot)));

		ViewPager pager = (ViewPager) main.get().findViewById(R.id.mainPager);
		MainScreenRun.tap(grid(R.id.gvBussiness), "我的预警");
		assertEquals(1, pager.getCurrentItem());
		MainScreenRun.tap(grid(R.id.gvBussiness), "消息");
		Intent messages = next();
		assertEquals("messageCenter", ((Command) messages.getSerializableExtra("android.intent.extra.ACTION")).getName());
	}

	@Test
	public void otherOperatorsCountsAndAnEmptyListShowNothing() throws Exception {
		server.data().add("businesses", new com.google.gson.JsonArray());
		server.data().getAsJsonArray("todos").forEach(e -> e.getAsJsonObject().addProperty("operId", "13800000002"));
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		MainScreenRun.idle();
		assertEquals(View.GONE, grid(R.id.gvApp).getVisibility());
		assertTrue(MainScreenRun.await(() -> "0".equals(counter(0))));
		assertEquals("2", counter(1));
	}

	@Test
	public void chosenBusinessesStayAndBroadcastsEditTheGrid() throws Exception {
		tapLater(R.id.gvApp, "添加");
		Intent add = next();
		assertEquals("AddGenericContent", ((Command) add.getSerializableExtra("android.intent.extra.ACTION")).getName());
		GenericActivity choose = Robolectric.buildActivity(GenericActivity.class, add).setup().get();
		MainScreenRun.idle();
		AdapterView<?> offered = (AdapterView<?>) choose.findViewById(R.id.gvAdd);
		assertEquals("话费查询\n宽带办理\n", PortalRun.texts(offered));
		MainScreenRun.tap(offered, "话费查询");
		MainScreenRun.idle();
		assertEquals("业务受理\n营销助手\n实名认证\n话费查询\n添加\n", PortalRun.texts(grid(R.id.gvApp)));

		// The next start keeps the chosen business although the server does not put it on top.
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		MainScreenRun.idle();
		assertEquals("业务受理\n营销助手\n实名认证\n话费查询\n添加\n", PortalRun.texts(grid(R.id.gvApp)));

		AdapterView<?> chosen = (AdapterView<?>) choose.findViewById(R.id.gvDelete);
		MainScreenRun.tap(chosen, "业务受理");
		assertEquals("置顶业务不可删除", ShadowToast.getTextOfLatestToast());
		MainScreenRun.tap(chosen, "话费查询");
		MainScreenRun.idle();
		assertEquals("业务受理\n营销助手\n实名认证\n添加\n", PortalRun.texts(grid(R.id.gvApp)));
		assertFalse(PortolDao.getBusinessIds().contains("A400&F400"));
	}

	@Test
	public void gridTapsFollowTheCheckAndLinkType() throws Exception {
		tapLater(R.id.gvApp, "实名认证");
		Intent auth = next();
		assertEquals("Authentic", ((Command) auth.getSerializableExtra("android.intent.extra.ACTION")).getName());
		GenericActivity authScreen = Robolectric.buildActivity(GenericActivity.class, auth).setup().get();
		authScreen.findViewById(R.id.btnAuth).performClick();
		assertTrue(PortalRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在鉴权..."));

		tapLater(R.id.gvApp, "业务受理");
		MainScreenRun.tap(grid(R.id.gvApp), "营销助手");
		assertEquals("启动中", ShadowToast.getTextOfLatestToast());
		assertTrue(MainScreenRun.await(() -> lastOpened() != null));
		assertEquals("A100", lastOpened().get("appId").getAsString());
		assertEquals("F100", lastOpened().get("funcId").getAsString());
		Intent page = PortalRun.awaitStartedActivity(15000);
		Command html = (Command) page.getSerializableExtra("android.intent.extra.ACTION");
		assertEquals("Html5", html.getName());
		assertTrue(html.getValue(), html.getValue().startsWith("http://127.0.0.1/h5/accept.html?channel=portal&sessionId="));
		assertTrue(html.getValue(), html.getValue().contains("&businessId=B100"));

		tapLater(R.id.gvApp, "营销助手");
		Dialog prompt = PortalRun.awaitDialog(2000);
		assertTrue(PortalRun.texts(prompt.getWindow().getDecorView()).contains("应用未安装，是否去应用超市下载安装？"));
		MainScreenRun.text(prompt.getWindow().getDecorView(), "去安装").performClick();
		assertEquals("AppMarket", ((Command) next().getSerializableExtra("android.intent.extra.ACTION")).getName());

		install("com.example.sales");
		tapLater(R.id.gvApp, "营销助手");
		Intent launched = PortalRun.awaitStartedActivity(15000);
		assertEquals("com.example.sales.Main", launched.getComponent().getClassName());
		assertEquals("F200", lastOpened().get("funcId").getAsString());

		// A session the server no longer knows launches nothing.
		server.data().getAsJsonObject("sessions").entrySet().clear();
		tapLater(R.id.gvApp, "业务受理");
		assertNull(PortalRun.awaitStartedActivity(1500));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ringIconsAreGreyUnlessInstalledOrOfType4() throws Exception {
		ImageView accept = (ImageView) home().findViewById(R.id.ivApp_1);
		ImageView dispatch = (ImageView) home().findViewById(R.id.ivApp_2);
		assertTrue(MainScreenRun.await(() -> pixel(accept) != 0 && pixel(dispatch) != 0));
		assertGrey(pixel(accept));
		assertEquals(Color.RED, pixel(dispatch));

		accept.performClick();
		assertNotNull(PortalRun.awaitDialog(2000));
		ShadowDialog.getLatestDialog().dismiss();

		install("cn.example.accept");
		main.pause().resume();
		assertTrue(MainScreenRun.await(() -> pixel(accept) == Color.RED));
	}

	private static int pixel(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != 8) {
			return 0;
		}
		return ((BitmapDrawable) d).getBitmap().getPixel(4, 4);
	}

	private static void assertGrey(int color) {
		assertTrue(Integer.toHexString(color), Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color));
	}
}
