package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.DownloadRecord;
import cn.oblarex.portol.download.PortolDao;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.ui.AppItemViewHolder;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AppMarketTest {

	private PortalServer server;
	private ActivityController<MainActivity> main;
	private ActivityController<GenericActivity> market;

	@Before
	public void open() throws Exception {
		server = MarketRun.startServer();
		main = MarketRun.logIn(server);
		market = MarketRun.openMarket(main);
		await(() -> list() != null && list().getChildCount() == 4);
	}

	@After
	public void stop() throws Exception {
		market.pause().stop().destroy();
		main.destroy();
		PortalRun.stop(server);
	}

	void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	private ListView list() {
		return (ListView) market.get().findViewById(R.id.lvDown);
	}

	private View[] row(int position) {
		return ((AppItemViewHolder) list().getChildAt(position).getTag()).getViews();
	}

	private String button(int position) {
		return ((Button) row(position)[3]).getText().toString();
	}

	private String downloads(String appId) {
		for (JsonElement e : server.data().getAsJsonArray("apps")) {
			if (e.getAsJsonObject().get("appId").getAsString().equals(appId)) {
				return e.getAsJsonObject().get("downloadNum").getAsString();
			}
		}
		return null;
	}

	@Test
	public void marketListsAppsWithTheirInstallState() throws Exception {
		String shown = PortalRun.texts(market.get().getWindow().getDecorView());
		assertTrue(shown, shown.contains("应用超市") && shown.contains("业务受理") && shown.contains("12次下载"));
		assertEquals("下载", button(0));
		assertEquals("打开", button(1));
		await(() -> ((ImageView) row(0)[0]).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) row(0)[0]).getDrawable()).getBitmap().getWidth() == MarketRun.ICON);
		assertEquals(View.VISIBLE, row(1)[5].getVisibility());

		row(1)[5].performClick();
		Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + MarketRun.INSTALLED, uninstall.getDataString());
	}

	@Test
	public void marketComesBackWhenTheScreenIsRecreated() throws Exception {
		market.recreate();
		await(() -> list() != null && list().getChildCount() == 4);
		String shown = PortalRun.texts(market.get().getWindow().getDecorView());
		assertTrue(shown, shown.contains("业务受理") && shown.contains("12次下载"));
	}

	@Test
	public void openingAnAppOrPageRegistersASessionFirst() throws Exception {
		assertEquals("打开", button(3));
		row(1)[3].performClick();
		Intent opened = PortalRun.awaitStartedActivity(15000);
		assertEquals(MarketRun.INSTALLED + ".FieldActivity", opened.getComponent().getClassName());
		assertEquals("iportal", opened.getStringExtra("iportal"));
		JsonObject session = server.data().getAsJsonObject("sessions").entrySet().iterator().next().getValue().getAsJsonObject();
		JsonObject open = session.getAsJsonArray("opened").get(0).getAsJsonObject();
		assertEquals("A5", open.get("appId").getAsString());
		assertEquals(AppState.tokenId, open.get("tokenId").getAsString());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Intent told = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told = "cn.oblarex.portol.C5".equals(sent.getAction()) ? sent : told;
		}
		assertEquals(MarketRun.INSTALLED, told.getPackage());
		assertEquals("0", told.getStringExtra("functionId"));
		assertEquals(AppState.sessionId, told.getStringExtra("loginId"));

		row(3)[3].performClick();
		Intent page = PortalRun.awaitStartedActivity(15000);
		assertEquals(GenericActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("移动签到", page.getStringExtra("android.intent.extra.TITLE_NAME"));
		Command command = (Command) page.getSerializableExtra("android.intent.extra.ACTION");
		assertEquals("Html5", command.getName());
		assertTrue(command.getValue(), command.getValue().startsWith(MarketRun.H5 + "&sessionId="));
	}

	@Test
	public void downloadEndsInARecordTheCountAndTheInstaller() throws Exception {
		row(0)[3].performClick();
		await(() -> "安装".equals(button(0)));
		assertEquals("13", downloads("A1"));
		DownloadRecord record = null;
		for (DownloadRecord r : PortolDao.getDownloadedList()) {
			record = "A1".equals(r.getTaskId()) ? r : record;
		}
		assertEquals("cn.example.accept", record.getPackageName());
		assertTrue(record.getFilePath().endsWith("Portol/Download/业务受理.apk"));
		assertTrue(new java.io.File(record.getFilePath()).length() > 0);

		row(0)[3].performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(android.net.Uri.fromFile(new java.io.File(record.getFilePath())), install.getData());
	}

	@Test
	public void failedDownloadIsReportedAndLeavesNoRecord() throws Exception {
		row(2)[3].performClick();
		await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("稽核管理"));
		assertEquals("稽核管理 下载失败", ShadowToast.getTextOfLatestToast());
		assertEquals("下载", button(2));
		for (DownloadRecord record : PortolDao.getDownloadedList()) {
			assertTrue(!"A7".equals(record.getTaskId()));
		}
		assertEquals("2", downloads("A7"));
	}

	@Test
	public void detailShowsTheAppAndItsCommentsAndTakesARatedComment() throws Exception {
		list().performItemClick(list().getChildAt(0), 0, 0);
		await(() -> market.get().findViewById(R.id.tvDevelopment) != null);
		String shown = PortalRun.texts(market.get().getWindow().getDecorView());
		assertTrue(shown, shown.contains("应用详情") && shown.contains("版本号：2.0") && shown.contains("开发部门：渠道运营部")
				&& shown.contains("客户开户、过户一站办理"));

		market.get().findViewById(R.id.rbComment).performClick();
		await(() -> PortalRun.texts(market.get().getWindow().getDecorView()).contains("偶尔卡顿"));
		// HttpUtil shares one client between threads: the page loads end (an empty page) before a post.
		ListView comments = (ListView) market.get().findViewById(R.id.lvComment);
		for (int quiet = 0; quiet < 10; quiet = comments.getFooterViewsCount() == 0 ? quiet + 1 : 0) {
			await(() -> comments.getFooterViewsCount() == 0);
			Thread.sleep(50);
		}
		EditText input = (EditText) market.get().findViewById(R.id.edComment);
		market.get().findViewById(R.id.btnComment).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.data().getAsJsonArray("comments").size());

		input.setText("读证快");
		View form = input;
		while (form.findViewById(R.id.ratingBar) == null) {
			form = (View) form.getParent();
		}
		((RatingBar) form.findViewById(R.id.ratingBar)).setRating(4);
		market.get().findViewById(R.id.btnComment).performClick();
		await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, server.data().getAsJsonArray("comments").size());
		assertEquals("读证快", server.data().getAsJsonArray("comments").get(2).getAsJsonObject().get("describe").getAsString());
		assertEquals("4.0", server.data().getAsJsonArray("comments").get(2).getAsJsonObject().get("rating").getAsString());
		assertEquals("", input.getText().toString());
	}
}
