package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.activity.MessageDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageCenterTest {

	private PortalServer server;
	private ActivityController<MainActivity> main;
	private ActivityController<GenericActivity> screen;

	@Before
	public void login() throws Exception {
		server = ListsRun.server(data -> {
		});
		main = ListsRun.main(server);
	}

	@After
	public void stop() throws Exception {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		PortalRun.stop(server);
	}

	private ListView list() {
		return (ListView) screen.get().findViewById(R.id.messageListView);
	}

	private ListView openList(String title, String type) throws Exception {
		screen = "messageCenter".equals(type) ? ListsRun.messages(main) : ListsRun.fromMore(main, title);
		assertEquals(title, ((TextView) screen.get().findViewById(R.id.tvTitle)).getText().toString());
		ListsRun.await(() -> list() != null && list().getChildCount() > 0);
		return list();
	}

	/** A row shows read by its title colour (and the read/unread icon with it). */
	private boolean shownRead(ListView list, String title) {
		int color = ((TextView) ListsRun.row(list, title).findViewById(R.id.msgTitle)).getCurrentTextColor();
		return color == RuntimeEnvironment.getApplication().getResources().getColor(R.color.msg_sel_title_color);
	}

	private JsonObject item(String key, String id) {
		for (com.google.gson.JsonElement e : server.data().getAsJsonArray(key)) {
			if (e.getAsJsonObject().get("infoId").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void openingAnUnreadMessageMarksItReadOnTheServerAndInTheList() throws Exception {
		ListView list = openList("消息中心", "messageCenter");
		String shown = PortalRun.texts(list);
		assertTrue(shown, shown.contains("工单提醒") && shown.contains("系统维护") && shown.contains("您有一张新的装机工单待处理。"));
		assertFalse(shownRead(list, "工单提醒"));
		assertTrue(shownRead(list, "系统维护"));

		ListsRun.tap(list, "工单提醒");
		ShadowActivity.IntentForResult opened = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals(MessageDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
		ActivityController<MessageDetailActivity> detail = Robolectric.buildActivity(MessageDetailActivity.class, opened.intent).setup();
		String page = PortalRun.texts(detail.get().getWindow().getDecorView());
		assertTrue(page, page.contains("消息详情") && page.contains("时间：20261217 09:30") && page.contains("发送人：调度中心"));
		ListsRun.await(() -> item("messages", "M1").get("read").getAsBoolean());

		detail.get().findViewById(R.id.btnBack).performClick();
		assertTrue(detail.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());
		shadowOf(screen.get()).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail.get()).getResultIntent());
		ListsRun.await(() -> shownRead(list(), "工单提醒"));

		// Shown again from the server's data: read.
		screen.pause().stop().destroy();
		assertTrue(shownRead(openList("消息中心", "messageCenter"), "工单提醒"));
	}

	@Test
	public void aReadMessageIsNotReportedAgainAndAnotherUsersMessageIsNotListed() throws Exception {
		server.data().getAsJsonArray("messages").get(1).getAsJsonObject().addProperty("userNo", "S2002");
		ListView list = openList("消息中心", "messageCenter");
		assertNull(ListsRun.row(list, "系统维护"));
		server.data().getAsJsonArray("messages").get(1).getAsJsonObject().addProperty("userNo", "S1001");
		screen.pause().stop().destroy();
		list = openList("消息中心", "messageCenter");

		ListsRun.tap(list, "系统维护");
		Intent opened = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		server.data().getAsJsonArray("messages").get(1).getAsJsonObject().addProperty("read", false);
		ActivityController<MessageDetailActivity> detail = Robolectric.buildActivity(MessageDetailActivity.class, opened).setup();
		Thread.sleep(300);
		ListsRun.await(() -> true);
		assertFalse(item("messages", "M2").get("read").getAsBoolean());
		detail.get().findViewById(R.id.btnBack).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail.get()).getResultCode());
	}

	@Test
	public void openingANoticeShowsItAndMarksItReadForThisUser() throws Exception {
		ListView list = openList("系统公告", "announcement");
		assertFalse(shownRead(list, "春节值班安排"));
		assertTrue(shownRead(list, "新资费上线"));

		ListsRun.tap(list, "春节值班安排");
		ListsRun.await(() -> screen.get().findViewById(R.id.noticeContent) != null);
		String page = PortalRun.texts(screen.get().getWindow().getDecorView());
		assertTrue(page, page.contains("公告详情") && page.contains("春节期间各营业厅按表值班。"));
		ListsRun.await(() -> item("announcements", "N1").getAsJsonArray("readBy").toString().contains("S1001"));

		screen.get().onBackPressed();
		ListsRun.await(() -> list().isShown() && shownRead(list(), "春节值班安排"));
		assertEquals("系统公告", ((TextView) screen.get().findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void noMessagesShowAnEmptyList() throws Exception {
		server.data().getAsJsonArray("messages").remove(1);
		server.data().getAsJsonArray("messages").remove(0);
		screen = ListsRun.messages(main);
		ListsRun.await(() -> list() != null);
		assertEquals(0, list().getCount());
		assertNotNull(screen.get().findViewById(R.id.messageListView));
	}
}
