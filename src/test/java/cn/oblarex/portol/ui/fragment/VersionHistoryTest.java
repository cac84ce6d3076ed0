package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VersionHistoryTest {

	@Test
	public void versionsAreListedNewestFirstAndATapShowsTheDetail() throws Exception {
		PortalServer server = ListsRun.server(data -> {
			JsonObject v = data.getAsJsonArray("versions").get(0).getAsJsonObject().deepCopy();
			v.addProperty("versionCode", 1);
			v.addProperty("versionName", "1.1");
			v.addProperty("versionDesc", "修复读证闪退<br>新增签到");
			v.addProperty("versionDate", "2026-12-12");
			v.addProperty("versionSize", "2.4M");
			data.getAsJsonArray("versions").add(v);
			data.getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("versionCode", 0);
		});
		ActivityController<GenericActivity> screen = ListsRun.fromMore(ListsRun.main(server), "版本历史");
		try {
			ListsRun.await(() -> screen.get().findViewById(R.id.genericWrap) != null
					&& PortalRun.texts(screen.get().findViewById(R.id.genericWrap)).contains("版本 1.0"));
			String shown = PortalRun.texts(screen.get().findViewById(R.id.genericWrap));
			assertTrue(shown, shown.indexOf("版本 1.1") < shown.indexOf("版本 1.0") && shown.contains("修复读证闪退  新增签到"));

			ListView list = ListsRun.listIn(screen.get().findViewById(R.id.genericWrap));
			ListsRun.tap(list, "版本 1.1");
			ListsRun.await(() -> screen.get().findViewById(R.id.contentText) != null);
			TextView title = (TextView) screen.get().findViewById(R.id.tvTitle);
			assertEquals("版本 1.1", title.getText().toString());
			assertEquals("更新时间: 2026-12-12" + screen.get().getString(R.string.chart_space) + "大小: 2.4M",
					((TextView) screen.get().findViewById(R.id.timeText)).getText().toString());
			assertEquals("修复读证闪退\n新增签到", ((TextView) screen.get().findViewById(R.id.contentText)).getText().toString());

			screen.get().onBackPressed();
			ListsRun.await(() -> "版本历史".equals(title.getText().toString()));
			assertTrue(list.isShown());
		} finally {
			screen.pause().stop().destroy();
			PortalRun.stop(server);
		}
	}
}
