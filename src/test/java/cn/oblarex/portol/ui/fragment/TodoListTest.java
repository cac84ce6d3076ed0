package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.MainScreenRun;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.Command;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/** The to-do and warning tabs of the main screen: the apps with open items, a tap opens the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TodoListTest {

	private PortalServer server;
	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		server = ListsRun.server(data -> {
			JsonArray apps = data.getAsJsonArray("apps");
			apps.add(app("A300", "上行下达", "cn.example.order", "ActionOrder"));
			apps.add(app("A100", "业务受理", "cn.example.accept", "ActionAccept"));
			apps.add(app("A200", "营销助手", "cn.example.sales", "ActionSales"));
			data.getAsJsonArray("todos").add(counts("A300", "上行下达", "ActionOrder", 1));
			data.getAsJsonArray("todos").add(counts("A400", "稽核管理", "ActionAudit", 0));
			data.getAsJsonArray("warnings").add(counts("A500", "集团客户", "ActionIcrm", 2));
			data.getAsJsonArray("warnings").add(counts("A600", "渠道巡检", "ActionPatrol", 0));
		});
		MarketRun.installApp("cn.example.order", "OrderActivity", 1);
		MarketRun.installApp("cn.example.accept", "AcceptActivity", 1);
		MarketRun.installApp("com.nl.icrm", "IcrmActivity", 1);
		main = ListsRun.main(server);
	}

	@After
	public void stop() throws Exception {
		PortalRun.stop(server);
	}

	private static JsonObject app(String id, String name, String pkg, String clientId) {
		JsonObject app = new JsonObject();
		app.addProperty("appId", id);
		app.addProperty("appName", name);
		app.addProperty("appPkgName", pkg);
		app.addProperty("appUrl", "");
		app.addProperty("appImgUrl", "");
		app.addProperty("appType", "1");
		app.addProperty("clientId", clientId);
		JsonArray roles = new JsonArray();
		roles.add(MainScreenRun.ROLE);
		app.add("roleIds", roles);
		return app;
	}

	private static JsonObject counts(String appId, String name, String clientId, int total) {
		JsonObject row = new JsonObject();
		row.addProperty("operId", "13800000001");
		row.addProperty("appId", appId);
		row.addProperty("appName", name);
		row.addProperty("clientId", clientId);
		row.addProperty("appURL", "");
		row.addProperty("totalCnt", total);
		row.addProperty("highCnt", total);
		row.addProperty("midCnt", 0);
		row.addProperty("lowCnt", 0);
		row.addProperty("appType", "1");
		return row;
	}

	private ListView list(String fragment) {
		return (ListView) ListsRun.mainFragment(main).getFragmentByName(fragment).getView().findViewById(android.R.id.list);
	}

	/** The broadcast the launch sends the app 500 ms after starting it. */
	private Intent told(String clientId) {
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent told = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told = ("cn.oblarex.portol." + clientId).equals(sent.getAction()) ? sent : told;
		}
		return told;
	}

	private JsonArray opened() {
		return server.data().getAsJsonObject("sessions").entrySet().iterator().next().getValue().getAsJsonObject().getAsJsonArray("opened");
	}

	@Test
	public void todoTabListsAppsWithOpenItemsAndATapOpensTheAppThroughTheSession() throws Exception {
		main.get().findViewById(R.id.rlMainTodo).performClick();
		ListsRun.await(() -> list("TodoFragment").getChildCount() >= 4);
		ListView list = list("TodoFragment");
		String shown = PortalRun.texts(list);
		assertTrue(shown, shown.contains("业务受理\n共有待办事项  3，其中优先级高 1，优先级中 1，优先级低 1")
				&& shown.contains("营销助手") && shown.contains("上行下达"));
		assertNull(shown, ListsRun.row(list, "稽核管理"));

		ListsRun.tap(list, "上行下达");
		Intent app = PortalRun.awaitStartedActivity(10000);
		assertEquals("cn.example.order.OrderActivity", app.getComponent().getClassName());
		assertEquals("20000021", told("ActionOrder").getStringExtra("functionId"));
		JsonObject session = opened().get(0).getAsJsonObject();
		assertEquals("A300", session.get("appId").getAsString());
		assertEquals("0", session.get("funcId").getAsString());

		ListsRun.tap(list, "业务受理");
		assertEquals("cn.example.accept.AcceptActivity", PortalRun.awaitStartedActivity(10000).getComponent().getClassName());
		assertEquals("98", told("ActionAccept").getStringExtra("functionId"));

		// Not installed: the offer to get it from the app market.
		ListsRun.tap(list, "营销助手");
		Dialog offer = PortalRun.awaitDialog(10000);
		assertTrue(PortalRun.texts(offer.getWindow().getDecorView()).contains("应用未安装，是否去应用超市下载安装？"));
		ListsRun.clickButton(offer, "去安装");
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("AppMarket", ((Command) market.getSerializableExtra("android.intent.extra.ACTION")).getName());
	}

	@Test
	public void warningTabListsAppsWithWarningsAndATapOpensTheConfiguredApp() throws Exception {
		ListsRun.mainFragment(main).selectTab(1);
		ListsRun.await(() -> list("WarningFragment").getChildCount() >= 4);
		ListView list = list("WarningFragment");
		String shown = PortalRun.texts(list);
		assertTrue(shown, shown.contains("集团客户\n共有预警  2，其中优先级高 2，优先级中 0，优先级低 0") && shown.contains("营销助手"));
		assertNull(shown, ListsRun.row(list, "渠道巡检"));

		ListsRun.tap(list, "集团客户");
		assertEquals("com.nl.icrm.IcrmActivity", PortalRun.awaitStartedActivity(10000).getComponent().getClassName());
		assertEquals("99", told("ActionIcrm").getStringExtra("functionId"));
	}

	@Test
	public void noOpenItemsShowAnEmptyListAndANoticeAndAFailedLoadSaysSo() throws Exception {
		server.data().getAsJsonArray("todos").forEach(e -> e.getAsJsonObject().addProperty("operId", "13800000002"));
		main.get().findViewById(R.id.rlMainTodo).performClick();
		ListsRun.await(() -> "您暂无待办事项".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list("TodoFragment").getAdapter().getCount() - 2);

		server.stop();
		ListsRun.mainFragment(main).selectTab(1);
		ListsRun.await(() -> "待办信息获取失败！".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
