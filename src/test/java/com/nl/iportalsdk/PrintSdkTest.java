package com.nl.iportalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nl.iportalsdk.bean.MarketCase;
import com.nl.iportalsdk.bean.RechargeCase;
import com.nl.iportalsdk.cx.ui.SDKDeviceListActivity;
import com.nl.iportalsdk.utils.SDKConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** A host program prints receipts through the SDK: its screens, the device list, the peers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothPeers.PeerSocket.class, BluetoothPeers.PeerDevice.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintSdkTest {

	private static final String POS_MAC = "00:11:22:33:44:01";
	private static final String LABEL_MAC = "00:11:22:33:44:02";

	private final BluetoothPeers.Pos pos = new BluetoothPeers.Pos();
	private final BluetoothPeers.LabelPrinter label = new BluetoothPeers.LabelPrinter();
	private Activity host;

	@Before
	public void setUp() {
		SDKConstants.mmSocket = null;
		BluetoothPeers.pair("POS-N910", POS_MAC, pos, "ZK-LABEL", LABEL_MAC, label);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		if (SDKConstants.mChatService != null) {
			SDKConstants.mChatService.stop();
			SDKConstants.mChatService = null;
		}
	}

	static MarketCase market() {
		MarketCase m = new MarketCase();
		m.setSerialNumber("YX20260101001");
		m.setCustomerTel("13912345678");
		m.setCustomerName("张三");
		m.setDealTime("2026-01-01 10:00");
		m.setReceivableAmount("100.00");
		m.setActualAmount("88.00");
		m.setMarketName("存费送机");
		m.setGoodsPackageName("手机一台");
		m.setMarketPackageName("88元套餐");
		m.setDeadTime("2027-01-01");
		return m;
	}

	static RechargeCase recharge() {
		RechargeCase r = new RechargeCase();
		r.setSerialNumber("CZ20260101002");
		r.setCustomerTel("13987654321");
		r.setCustomerName("李四");
		r.setDealTime("2026-01-01 11:00");
		r.setMoney("50");
		r.setDeadTime("2026-12-31");
		r.setPaymentType("现金");
		return r;
	}

	/** The screen the SDK started for the host, running. */
	private <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(next);
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, next.intent).setup();
	}

	/** On the device list the print screen opened, taps the row of the named device (null: Back). */
	private void chooseDevice(Activity screen, String name) {
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SDKDeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
		ActivityController<SDKDeviceListActivity> list = Robolectric.buildActivity(SDKDeviceListActivity.class, request.intent).setup();
		if (name == null) {
			list.get().onBackPressed();
		} else {
			ListView paired = (ListView) list.get().findViewById(com.nl.iportalsdk.utils.MResource.getViewIdByName(list.get(), "paired_devices"));
			ShadowLooper.idleMainLooper();
			for (int i = 0; i < paired.getChildCount(); i++) {
				if (((TextView) paired.getChildAt(i)).getText().toString().startsWith(name)) {
					paired.performItemClick(paired.getChildAt(i), i, i);
				}
			}
		}
		assertTrue(list.get().isFinishing());
		ShadowActivity chosen = shadowOf(list.get());
		shadowOf(screen).receiveResult(request.intent, chosen.getResultCode(), chosen.getResultIntent());
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void click(Activity screen) {
		screen.findViewById(com.nl.iportalsdk.utils.MResource.getViewIdByName(screen, "copyright_ok")).performClick();
	}

	@Test
	public void marketReceiptPrintsOnThePos() throws Exception {
		BuletoothControler.printMarketByCX(host, market());
		ActivityController<com.nl.iportalsdk.cx.ui.SDKMarketPrintActivity> screen = started(host, com.nl.iportalsdk.cx.ui.SDKMarketPrintActivity.class);
		chooseDevice(screen.get(), "POS-N910");
		await(() -> SDKConstants.mmSocket != null);
		click(screen.get());
		await(() -> screen.get().isFinishing());

		assertEquals(1, pos.printed.size());
		String text = pos.printed.get(0);
		assertTrue(text, text.startsWith("营销案流水号:YX20260101001\n客户号码：13912345678\n客户姓名：张三\n"));
		assertTrue(text, text.contains("营销案实收金额:88.00元\n营销案名称:\n存费送机\n"));
		assertEquals(Integer.valueOf(0), pos.acks.get(0));
		assertEquals(302, shadowOf(screen.get()).getResultCode());
		assertTrue(shadowOf(screen.get()).getResultIntent().getBooleanExtra("print_res", false));
	}

	@Test
	public void rechargeReceiptPrintsOnTheLabelPrinter() throws Exception {
		BuletoothControler.printRechargeByZK(host, recharge());
		ActivityController<com.nl.iportalsdk.zk.ui.ZKprintRechargeActivity> screen = started(host, com.nl.iportalsdk.zk.ui.ZKprintRechargeActivity.class);
		assertTrue(cn.oblarex.portol.PortalRun.texts(screen.get().getWindow().getDecorView()).contains("13987654321"));
		chooseDevice(screen.get(), "ZK-LABEL");
		click(screen.get());

		assertTrue(screen.get().isFinishing());
		assertEquals(480, label.lines.size());
		assertEquals(57, label.lines.get(0).length);
		assertEquals(8, label.inkedBands());
		assertEquals("[CoverOpened, NoPaper, OverHeat, CoverOpened, NoPaper, OverHeat]", label.asked.toString());
		assertTrue(shadowOf(screen.get()).getResultIntent().getBooleanExtra("print_res", false));
	}

	@Test
	public void labelPrintAfterAPosReceiptStillOffersThePrinters() throws Exception {
		BuletoothControler.printMarketByCX(host, market());
		chooseDevice(started(host, com.nl.iportalsdk.cx.ui.SDKMarketPrintActivity.class).get(), "POS-N910");
		await(() -> SDKConstants.mmSocket != null);
		BuletoothControler.printRechargeByZK(host, recharge());
		ActivityController<com.nl.iportalsdk.zk.ui.ZKprintRechargeActivity> screen = started(host, com.nl.iportalsdk.zk.ui.ZKprintRechargeActivity.class);
		chooseDevice(screen.get(), "ZK-LABEL");
		click(screen.get());

		assertEquals(480, label.lines.size());
		assertTrue(shadowOf(screen.get()).getResultIntent().getBooleanExtra("print_res", false));
	}

	@Test
	public void homeScreenOpensTheLabelPrintWithASampleCase() {
		ActivityController<com.nl.iportalsdk.cx.ui.SDKMainActivity> home = Robolectric.buildActivity(com.nl.iportalsdk.cx.ui.SDKMainActivity.class).setup();
		android.widget.GridView grid = (android.widget.GridView) home.get().findViewById(com.nl.iportalsdk.utils.MResource.getViewIdByName(home.get(), "grid"));
		ShadowLooper.idleMainLooper();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ActivityController<com.nl.iportalsdk.zk.ui.ZKprintMarketCaseActivity> screen = started(home.get(), com.nl.iportalsdk.zk.ui.ZKprintMarketCaseActivity.class);
		assertTrue(cn.oblarex.portol.PortalRun.texts(screen.get().getWindow().getDecorView()).contains("SO1238792342387"));
	}

	@Test
	public void labelPrintWithoutAChosenPrinterIsRefusedAndOffersTheListAgain() {
		BuletoothControler.printMarketByZK(host, market());
		ActivityController<com.nl.iportalsdk.zk.ui.ZKprintMarketCaseActivity> screen = started(host, com.nl.iportalsdk.zk.ui.ZKprintMarketCaseActivity.class);
		chooseDevice(screen.get(), null);
		click(screen.get());
		assertEquals("没有选择打印机", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.get().isFinishing());
		assertTrue(label.lines.isEmpty());
		// the refusal opens the device list again, and the printer picked there prints
		chooseDevice(screen.get(), "ZK-LABEL");
		click(screen.get());
		assertTrue(shadowOf(screen.get()).getResultIntent().getBooleanExtra("print_res", false));
	}
}
