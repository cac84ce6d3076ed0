package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.activity.TodoScreenActivity;
import cn.oblarex.portol.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/** The to-do filter list (title arrow of the to-do page) and its filter screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TodoFilterTest {

	/** The login user's number, under which the server keeps its to-dos. */
	private static final String STAFF = "S3007";

	private PortalServer server;
	private ActivityController<MainActivity> main;

	@After
	public void stop() throws Exception {
		PortalRun.stop(server);
	}

	/** Days from today, as the server keeps creation times. */
	private static String day(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return new SimpleDateFormat("yyyy-MM-dd 10:00:00", Locale.US).format(c.getTime());
	}

	private static String shortDay(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
	}

	private static JsonObject todo(String id, String title, String time, int status, int level, String phone) {
		JsonObject t = new JsonObject();
		t.addProperty("todoId", id);
		t.addProperty("userNo", STAFF);
		t.addProperty("type", "0");
		t.addProperty("title", title);
		t.addProperty("time", time);
		t.addProperty("content", title + "，请处理");
		t.addProperty("status", status);
		t.addProperty("cusPhonenum", phone);
		t.addProperty("level", level);
		t.addProperty("appImgUrl", "");
		t.addProperty("appName", "工单处理");
		return t;
	}

	private void start(JsonObject... todos) throws Exception {
		server = ListsRun.server(data -> {
			data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("stafferid", STAFF);
			JsonArray items = new JsonArray();
			for (JsonObject t : todos) {
				items.add(t);
			}
			data.add("todoItems", items);
		});
		main = ListsRun.main(server);
		main.get().findViewById(R.id.rlMainTodo).performClick();
		main.get().findViewById(R.id.titleLayout).performClick();
		ListsRun.await(() -> filterList() != null && filterList().getView() != null);
	}

	private TodoFragment2 filterList() {
		return (TodoFragment2) ListsRun.mainFragment(main).getChildFragmentManager().findFragmentById(R.id.htmlFLayout);
	}

	private String shown() {
		return PortalRun.texts(filterList().getView());
	}

	private ActivityController<TodoScreenActivity> openFilter(ShadowActivity.IntentForResult[] opened) {
		filterList().getView().findViewById(R.id.tv4Lay).performClick();
		opened[0] = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(TodoScreenActivity.class.getName(), opened[0].intent.getComponent().getClassName());
		return Robolectric.buildActivity(TodoScreenActivity.class, opened[0].intent).setup();
	}

	private void submit(ActivityController<TodoScreenActivity> screen, ShadowActivity.IntentForResult opened) {
		screen.get().findViewById(R.id.submitBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
		shadowOf(main.get()).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
	}

	/** Turns a wheel as a finger does: drags it by the given number of items (down = earlier values). */
	private static void drag(WheelView wheel, int items) {
		float itemHeight = (wheel.textSize > 0 ? wheel.textSize : 18 * wheel.getResources().getDisplayMetrics().scaledDensity) * 2;
		long t = SystemClock.uptimeMillis();
		float y = 300;
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 0; i < Math.abs(items); i++) {
			y += Math.signum(items) * itemHeight;
			wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
	}

	private static void choose(TodoScreenActivity screen, int field, String choice) {
		screen.findViewById(field).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListsRun.tap((ListView) dialog.getWindow().getDecorView().findViewById(R.id.lv1), choice);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void chosenDatesStateLevelKeywordAndNumberFilterTheList() throws Exception {
		start(todo("T1", "宽带装机回访", day(Calendar.MONTH, -6), 0, 3, "13900000001"),
				todo("T2", "欠费提醒", day(Calendar.MONTH, 6), 1, 1, "13900000002"));
		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		ActivityController<TodoScreenActivity> screen = openFilter(opened);
		TodoScreenActivity filter = screen.get();
		assertEquals(shortDay(Calendar.DATE, 0), ((TextView) filter.findViewById(R.id.startTime)).getText().toString());
		assertEquals(shortDay(Calendar.MONTH, 1), ((TextView) filter.findViewById(R.id.endTime)).getText().toString());

		// Start date: a year back on the year wheel.
		filter.findViewById(R.id.startTime).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		drag((WheelView) picker.findViewById(R.id.year), 1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shortDay(Calendar.YEAR, -1), ((TextView) filter.findViewById(R.id.startTime)).getText().toString());

		choose(filter, R.id.state, "未完成");
		choose(filter, R.id.level, "高");
		((EditText) filter.findViewById(R.id.keyword)).setText("回访");
		((EditText) filter.findViewById(R.id.phoneNum)).setText("13900000001");
		submit(screen, opened[0]);

		ListsRun.await(() -> shown().contains("宽带装机回访"));
		String shown = shown();
		assertTrue(shown, shown.contains("未完成") && shown.contains("13900000001") && shown.contains(day(Calendar.MONTH, -6).substring(0, 10))
				&& shown.contains("共有投诉数 1，其中今日新增 0;\n优先级高 1，优先级中 0，优先级低 0"));
		assertFalse(shown, shown.contains("欠费提醒"));

		// Back closes the list and leaves the to-do page.
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(filterList());
		assertEquals("待办", ((TextView) main.get().findViewById(R.id.tvTopName)).getText().toString());
	}

	@Test
	public void withoutChoicesTheListKeepsTodayToAMonthAheadAndNoMatchShowsTheNotice() throws Exception {
		start(todo("T1", "昨日回访", day(Calendar.DATE, -1), 0, 3, "13900000001"),
				todo("T2", "十日后续费", day(Calendar.DATE, 10), 1, 2, "13900000002"),
				todo("T3", "两月后复查", day(Calendar.MONTH, 2), 0, 1, "13900000003"));
		assertTrue(shown(), shown().contains("共有投诉数 0"));
		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		submit(openFilter(opened), opened[0]);
		ListsRun.await(() -> shown().contains("十日后续费"));
		assertFalse(shown().contains("昨日回访") || shown().contains("两月后复查"));
		assertEquals(View.VISIBLE, filterList().getView().findViewById(R.id.lv).getVisibility());

		ActivityController<TodoScreenActivity> screen = openFilter(opened);
		((EditText) screen.get().findViewById(R.id.keyword)).setText("宽带");
		submit(screen, opened[0]);
		ListsRun.await(() -> "暂无待办信息！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown().contains("十日后续费"));
		assertTrue(shown(), shown().contains("共有投诉数 0"));
	}
}
