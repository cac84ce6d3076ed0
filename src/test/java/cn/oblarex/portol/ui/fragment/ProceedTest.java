package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.MainScreenRun;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.activity.ProceedDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/** Customers from the portal's start: login, the native main screen, a long press on the 预警 tab (rlMainProceed). */
@RunWith(RobolectricTestRunner.class)
public class ProceedTest {

	private PortalServer server;
	private ActivityController<MainActivity> main;

	@After
	public void stop() throws Exception {
		main.pause().stop().destroy();
		PortalRun.stop(server);
	}

	private static String texts(View view) {
		return PortalRun.texts(view);
	}

	@Test
	public void customerSearchOpensTheCustomersTabbedDetail() throws Exception {
		server = PortalRun.startServer(data -> { });
		main = MainScreenRun.start(server);
		main.get().findViewById(R.id.rlMainProceed).performLongClick();
		MainScreenRun.idle();
		assertEquals(5, ((ViewPager) main.get().findViewById(R.id.mainPager)).getCurrentItem());
		View customers = ((MainFragment) main.get().getSupportFragmentManager().findFragmentByTag("main"))
				.getFragmentByName("ProceedFragment").getView();
		GridView services = (GridView) customers.findViewById(R.id.familygridview);
		assertEquals(8, services.getAdapter().getCount());
		assertEquals("家庭宽带", texts(services.getAdapter().getView(0, null, services)).trim());
		assertEquals("通讯助手", texts(services.getAdapter().getView(7, null, services)).trim());

		// Eleven digits of an allowed prefix only: 154 is not one, ten digits are too few.
		EditText phone = (EditText) customers.findViewById(R.id.customphone);
		for (String wrong : new String[] { "15412345678", "1391234567" }) {
			phone.setText(wrong);
			customers.findViewById(R.id.seach_layout).performClick();
			assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
			assertNull(WorkLogTest.next());
		}
		phone.setText(" 13912345678 ");
		customers.findViewById(R.id.seach_layout).performClick();
		Intent opened = WorkLogTest.next();
		assertEquals(ProceedDetailActivity.class.getName(), opened.getComponent().getClassName());

		ActivityController<ProceedDetailActivity> detail = Robolectric.buildActivity(ProceedDetailActivity.class, opened).setup();
		ProceedDetailActivity screen = detail.get();
		String shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown, shown.contains("13912345678") && shown.contains("基本信息") && shown.contains("已开通服务"));
		int width = screen.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width / 3, screen.findViewById(R.id.cursor).getLayoutParams().width);

		screen.findViewById(R.id.bt_basecustome).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tab2).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tab1).getVisibility());
		screen.findViewById(R.id.openedservice).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tab3).getVisibility());
		GridView opens = (GridView) screen.findViewById(R.id.gridview_openitem);
		assertEquals(8, opens.getAdapter().getCount());
		assertEquals("集团彩铃", texts(opens.getAdapter().getView(4, null, opens)).trim());

		// The slide-up panel with the title grid, and back down.
		screen.findViewById(R.id.showhide_bt).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.hidelayout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.showlayout).getVisibility());
		GridView titles = (GridView) screen.findViewById(R.id.mygridview);
		assertEquals("套餐", texts(titles.getAdapter().getView(0, null, titles)).trim());
		assertEquals("活动", texts(titles.getAdapter().getView(3, null, titles)).trim());
		screen.findViewById(R.id.bt_showtohide).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.hidelayout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.showlayout).getVisibility());
		detail.pause().stop().destroy();
	}
}
