package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.MainScreenRun;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.CalendarAdapter;
import cn.oblarex.portol.ui.activity.DailyWorkAddingActivity;
import cn.oblarex.portol.ui.activity.DailyWorkDetailActivity;
import cn.oblarex.portol.ui.activity.DailyWorkModifyActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/**
 * Achievements and the work log from the portal's start: login, the native main screen
 * (MainScreenRun), a long press on the 知识库 tab (rlMainAchievement). The month shown holds
 * entries of the user on the 5th (one finished, one not) and the 20th (finished); the month
 * before one on the 5th; another operator one on the 5th.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealViewAnimator.class)
public class WorkLogTest {

	private static final String USER = "13800000001";
	private final String month = new SimpleDateFormat("yyyyMM").format(Calendar.getInstance().getTime());
	private PortalServer server;
	private ActivityController<MainActivity> main;
	private View achievements;

	@Before
	public void start() throws Exception {
		Calendar before = Calendar.getInstance();
		before.add(Calendar.MONTH, -1);
		String lastMonth = new SimpleDateFormat("yyyyMM").format(before.getTime());
		server = PortalRun.startServer(data -> {
			JsonArray logs = new JsonArray();
			logs.add(log("W11", month + "05", "金山小区3栋宽带装机", "1", USER));
			logs.add(log("W12", month + "05", "福湾新城光猫更换", "0", USER));
			logs.add(log("W13", month + "20", "仓山万达IPTV调试", "1", USER));
			logs.add(log("W14", lastMonth + "05", "上月巡检", "1", USER));
			logs.add(log("W15", month + "05", "他人的工单", "0", "13800000002"));
			data.add("workLogs", logs);
		});
		main = MainScreenRun.start(server);
		main.get().findViewById(R.id.rlMainAchievement).performLongClick();
		MainScreenRun.idle();
		assertEquals(6, ((ViewPager) main.get().findViewById(R.id.mainPager)).getCurrentItem());
		achievements = ((MainFragment) main.get().getSupportFragmentManager().findFragmentByTag("main"))
				.getFragmentByName("AchievementFragment").getView();
	}

	@After
	public void stop() throws Exception {
		main.pause().stop().destroy();
		PortalRun.stop(server);
	}

	static JsonObject log(String id, String day, String content, String state, String oper) {
		JsonObject log = new JsonObject();
		log.addProperty("work_id", id);
		log.addProperty("work_type", "装机");
		log.addProperty("village_id", "V1");
		log.addProperty("plan_time", day);
		log.addProperty("work_content", content);
		log.addProperty("state", state);
		log.addProperty("oper", oper);
		return log;
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private String summary() {
		return ((TextView) achievements.findViewById(R.id.abstractTv)).getText().toString();
	}

	/** The month grid the flipper shows. */
	private GridView calendar() {
		View shown = ((ViewFlipper) achievements.findViewById(R.id.flipper)).getCurrentView();
		assertEquals(View.VISIBLE, shown.getVisibility());
		return (GridView) shown;
	}

	/** The calendar's marks: "day:count:colour" of each marked day of the shown month, as its cells show them. */
	private List<String> marks() {
		GridView grid = calendar();
		CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
		List<String> marks = new ArrayList<String>();
		for (int pos = adapter.getStartIndex(); pos <= adapter.getEndIndex(); pos++) {
			View cell = cell(grid, pos);
			TextView count = (TextView) cell.findViewById(R.id.calendarCount);
			if (count.getVisibility() == View.VISIBLE) {
				int colour = ((ColorDrawable) count.getBackground()).getColor();
				marks.add((pos - adapter.getStartIndex() + 1) + ":" + count.getText() + ":" + Integer.toHexString(colour));
			}
		}
		return marks;
	}

	/** A cell of the grid as laid out, else as the adapter builds it (rows below the screen). */
	private static View cell(GridView grid, int pos) {
		grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
		grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
		View shown = grid.getChildAt(pos - grid.getFirstVisiblePosition());
		return shown != null ? shown : grid.getAdapter().getView(pos, null, grid);
	}

	private static final String DONE = "ff43a047";
	private static final String OPEN = "fffb8c00";

	private void openWorkLog() throws InterruptedException {
		achievements.findViewById(R.id.rbLogs).performClick();
		await(() -> summary().equals("本月工作日志数 3"));
	}

	/** Taps a day of the shown month and opens the day's log as the system would. */
	private ActivityController<DailyWorkDetailActivity> openDay(int day) throws InterruptedException {
		GridView grid = calendar();
		int pos = ((CalendarAdapter) grid.getAdapter()).getStartIndex() + day - 1;
		grid.performItemClick(cell(grid, pos), pos, pos);
		Intent intent = next();
		assertEquals(DailyWorkDetailActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<DailyWorkDetailActivity> detail = Robolectric.buildActivity(DailyWorkDetailActivity.class, intent).setup();
		MainScreenRun.idle();
		return detail;
	}

	private static List<String> rows(ActivityController<DailyWorkDetailActivity> detail) {
		ListView list = (ListView) detail.get().findViewById(R.id.listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.abstractTv)).getText().toString());
		}
		return rows;
	}

	private static View rowButton(ActivityController<DailyWorkDetailActivity> detail, int row, int id) {
		ListView list = (ListView) detail.get().findViewById(R.id.listview);
		return list.getAdapter().getView(row, null, list).findViewById(id);
	}

	/** Closes the day's log with its back arrow and hands its result to the main screen. */
	private void closeDay(ActivityController<DailyWorkDetailActivity> detail, Intent opened) throws InterruptedException {
		detail.get().findViewById(R.id.ret_img).performClick();
		assertTrue(detail.get().isFinishing());
		shadowOf(main.get()).receiveResult(opened, shadowOf(detail.get()).getResultCode(), shadowOf(detail.get()).getResultIntent());
	}

	private List<String> userLogs() {
		List<String> logs = new ArrayList<String>();
		for (JsonElement e : server.data().getAsJsonArray("workLogs")) {
			JsonObject log = e.getAsJsonObject();
			if (log.get("oper").getAsString().equals(USER)) {
				logs.add(log.get("plan_time").getAsString().substring(6) + " " + log.get("work_content").getAsString()
						+ " " + log.get("state").getAsString());
			}
		}
		return logs;
	}

	@Test
	public void achievementTabsShowTheServiceRecords() throws Exception {
		String shown = PortalRun.texts(achievements);
		assertTrue(shown, shown.contains("服务记录") && shown.contains("工作日志") && shown.contains("指标数据"));
		await(() -> PortalRun.texts(achievements).contains("05-19"));
		shown = PortalRun.texts(achievements);
		assertTrue(shown, shown.contains("名称：230，编号为：1470（已记录）") && shown.contains("版本：780，地址为：540"));
	}

	@Test
	public void calendarMarksTheUsersDaysOfTheShownMonth() throws Exception {
		openWorkLog();
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
				((TextView) achievements.findViewById(R.id.day_message)).getText().toString());
		// The 5th has an unfinished entry, the 20th only finished ones; the other operator's entry is not counted.
		assertEquals(List.of("5:2:" + OPEN, "20:1:" + DONE), marks());

		achievements.findViewById(R.id.left_img).performClick();
		await(() -> marks().equals(List.of("5:1:" + DONE)));
		now.add(Calendar.MONTH, -1);
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
				((TextView) achievements.findViewById(R.id.day_message)).getText().toString());
		achievements.findViewById(R.id.today_btn).performClick();
		await(() -> marks().equals(List.of("5:2:" + OPEN, "20:1:" + DONE)));
	}

	@Test
	public void dayLogDeletesAndEditsAndTheCalendarFollows() throws Exception {
		openWorkLog();
		ActivityController<DailyWorkDetailActivity> detail = openDay(5);
		Intent opened = detail.getIntent();
		assertEquals(month.substring(0, 4) + "-" + month.substring(4) + "-05",
				((TextView) detail.get().findViewById(R.id.timeTv)).getText().toString());
		assertEquals(List.of("金山小区3栋宽带装机", "福湾新城光猫更换"), rows(detail));

		rowButton(detail, 0, R.id.btn_delete).performClick();
		await(() -> rows(detail).size() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("05 福湾新城光猫更换 0", "20 仓山万达IPTV调试 1", "05 上月巡检 1"), userLogs());

		rowButton(detail, 0, R.id.modifyBtn).performClick();
		Intent edit = next();
		assertEquals(DailyWorkModifyActivity.class.getName(), edit.getComponent().getClassName());
		detail.pause();
		ActivityController<DailyWorkModifyActivity> modify = Robolectric.buildActivity(DailyWorkModifyActivity.class, edit).setup();
		EditText text = (EditText) modify.get().findViewById(R.id.editView);
		assertEquals("福湾新城光猫更换", text.getText().toString());
		text.setText("福湾新城光猫更换，已约周六上门");
		modify.get().findViewById(R.id.submitBtn).performClick();
		await(() -> modify.get().isFinishing());
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		detail.resume();
		await(() -> rows(detail).equals(List.of("福湾新城光猫更换，已约周六上门")));
		assertEquals("05 福湾新城光猫更换，已约周六上门 0", userLogs().get(0));

		closeDay(detail, opened);
		await(() -> summary().equals("本月工作日志数 2"));
		assertEquals(List.of("5:1:" + OPEN, "20:1:" + DONE), marks());
	}

	@Test
	public void aDeleteTheServerRefusesClosesTheProgress() throws Exception {
		openWorkLog();
		ActivityController<DailyWorkDetailActivity> detail = openDay(5);
		// The entry is gone on the server meanwhile: it refuses the delete.
		server.data().getAsJsonArray("workLogs").remove(1);
		rowButton(detail, 1, R.id.btn_delete).performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("金山小区3栋宽带装机", "福湾新城光猫更换"), rows(detail));
	}

	@Test
	public void anEmptyDayTakesANewEntryButNotAnEmptyOne() throws Exception {
		openWorkLog();
		ActivityController<DailyWorkDetailActivity> detail = openDay(12);
		Intent opened = detail.getIntent();
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.noWorkTip).getVisibility());

		detail.get().findViewById(R.id.addImg).performClick();
		Intent add = next();
		assertEquals(DailyWorkAddingActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(month + "12", add.getStringExtra("date"));
		ActivityController<DailyWorkAddingActivity> adding = Robolectric.buildActivity(DailyWorkAddingActivity.class, add).setup();
		adding.get().findViewById(R.id.submitBtn).performClick();
		await(() -> "添加失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(adding.get().isFinishing());
		assertEquals(4, userLogs().size());

		((EditText) adding.get().findViewById(R.id.editView)).setText("鼓楼区集团专线巡检");
		adding.get().findViewById(R.id.submitBtn).performClick();
		await(() -> adding.get().isFinishing());
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(userLogs().contains("12 鼓楼区集团专线巡检 0"));
		shadowOf(detail.get()).receiveResult(add, Activity.RESULT_OK, shadowOf(adding.get()).getResultIntent());
		await(() -> detail.get().findViewById(R.id.noWorkTip).getVisibility() == View.GONE);
		assertEquals(List.of("鼓楼区集团专线巡检"), rows(detail));

		closeDay(detail, opened);
		await(() -> summary().equals("本月工作日志数 4"));
		assertEquals(List.of("5:2:" + OPEN, "12:1:" + OPEN, "20:1:" + DONE), marks());
	}
}
