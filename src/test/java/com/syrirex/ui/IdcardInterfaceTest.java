package com.syrirex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.idcard.Card;
import standin.idcard.CardDecodeServer;
import standin.idcard.Readers;

/** The ID-card read screen as another app starts it: settings through its own screens, then Bluetooth reads. */
@RunWith(RobolectricTestRunner.class)
public class IdcardInterfaceTest {
	private static final String MAC = "00:1B:DC:0F:56:78";
	private static final Card ZHANG = new Card("张三", "1", "01", "19800101", "北京市东城区景山前街4号",
			"110101198001010016", "北京市公安局东城分局", "20150101", "20350101");
	private static final Card LI = new Card("李四", "2", "03", "19920315", "上海市黄浦区中山东一路1号",
			"310101199203150027", "上海市公安局黄浦分局", "20200315", "长期");
	private CardDecodeServer server;
	private Readers.Reader reader;

	@Before
	public void reader() throws Exception {
		Readers.reset();
		reader = Readers.bonded("SAM-BT", MAC, null);
		server = new CardDecodeServer().start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** What another app sends: an explicit intent with its login ticket. */
	private static idcardinterfaceActivity open(String ticket) {
		Intent intent = new Intent().setComponent(new ComponentName("cn.oblarex.portol", idcardinterfaceActivity.class.getName()))
				.putExtra("loginTicket", ticket);
		return Robolectric.buildActivity(idcardinterfaceActivity.class, intent).setup().get();
	}

	/** The screen's plain buttons in order: Bluetooth reader, server IP, read. */
	private static List<Button> buttons(View v, List<Button> out) {
		if (v instanceof Button && !(v instanceof CompoundButton)) {
			out.add((Button) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				buttons(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private static Button button(Activity a, int index) {
		return buttons(a.getWindow().getDecorView(), new ArrayList<Button>()).get(index);
	}

	/** Sets the server address and the reader through the screen's own settings screens. */
	private void configure(String ip, int port) {
		idcardinterfaceActivity screen = open("T0");
		button(screen, 1).performClick();
		Intent ipRequest = shadowOf(screen).getNextStartedActivity();
		idcardSetServerIPActivity ipScreen = Robolectric.buildActivity(idcardSetServerIPActivity.class, ipRequest).setup().get();
		List<EditText> fields = new ArrayList<EditText>();
		collect(ipScreen.getWindow().getDecorView(), fields);
		fields.get(0).setText(ip);
		fields.get(1).setText("300.1");
		assertEquals("idcardIpEditer refuses a part over 255", "", fields.get(1).getText().toString());
		button(ipScreen, 0).performClick();
		assertTrue(ipScreen.isFinishing());
		shadowOf(screen).receiveResult(ipRequest, Activity.RESULT_OK, null);

		button(screen, 0).performClick();
		Intent btRequest = shadowOf(screen).getNextStartedActivity();
		while (btRequest != null && !btRequest.getComponent().getClassName().endsWith("idcardDeviceListActivity")) {
			btRequest = shadowOf(screen).getNextStartedActivity();
		}
		idcardDeviceListActivity list = Robolectric.buildActivity(idcardDeviceListActivity.class, btRequest).setup().get();
		ListView paired = firstList(list.getWindow().getDecorView());
		View item = paired.getAdapter().getView(0, null, paired);
		paired.performItemClick(item, 0, 0);
		assertEquals(MAC, shadowOf(list).getResultIntent().getStringExtra(idcardinterfaceActivity.KEY));
		shadowOf(screen).receiveResult(btRequest, Activity.RESULT_OK, shadowOf(list).getResultIntent());

		SQLiteDatabase db = screen.openOrCreateDatabase("usingservice.db", 0, null);
		db.execSQL("insert or replace into setipconfig (ID,IP) values (6,?)", new Object[] { String.valueOf(port) });
		db.close();
	}

	private static void collect(View v, List<EditText> out) {
		if (v instanceof EditText) {
			out.add((EditText) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static ListView firstList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = firstList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	private static Intent read(String ticket) {
		idcardinterfaceActivity screen = open(ticket);
		button(screen, 2).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent();
	}

	/** Two cards read over Bluetooth through the decode server; the extras carry each card. */
	@Test
	public void readsTwoCardsOverBluetooth() throws Exception {
		configure("127.0.0.1", server.port());

		reader.card = ZHANG;
		Intent first = read("TICKET-1");
		assertEquals("90", first.getStringExtra("Result"));
		assertEquals("张三", first.getStringExtra("Name"));
		assertEquals("男", first.getStringExtra("SexL"));
		assertEquals("汉", first.getStringExtra("NationL"));
		assertEquals("1980年01月01日", first.getStringExtra("BornL"));
		assertEquals("110101198001010016", first.getStringExtra("CardNo"));
		assertEquals("2015010120350101", first.getStringExtra("Activity"));
		assertEquals("BT", first.getStringExtra("ReadType"));
		assertEquals("R1", first.getStringExtra("Keyback"));
		byte[] photo = first.getByteArrayExtra("bitmap");
		assertEquals("BM", new String(photo, 0, 2, java.nio.charset.StandardCharsets.US_ASCII));
		assertEquals("TICKET-1", server.lastTicket);
		assertEquals(3, server.lastType);

		reader.card = LI;
		Intent second = read("TICKET-2");
		assertEquals("90", second.getStringExtra("Result"));
		assertEquals("李四", second.getStringExtra("Name"));
		assertEquals("女", second.getStringExtra("SexL"));
		assertEquals("20200315长期", second.getStringExtra("Activity"));
		assertEquals("R2", second.getStringExtra("Keyback"));
		assertFalse(java.util.Arrays.equals(photo, second.getByteArrayExtra("bitmap")));
	}

	/** No decode server answers at the stored address: Result 42 and empty fields. */
	@Test
	public void noServerGives42() throws Exception {
		int closedPort = server.port();
		server.stop();
		configure("127.0.0.1", closedPort);
		reader.card = ZHANG;
		Intent result = read("TICKET-3");
		assertEquals("42", result.getStringExtra("Result"));
		assertEquals("", result.getStringExtra("Name"));
	}

	/** The server at 127.0.0.1:port in rows 1 and 6, and the read mode chosen by its checkbox (0 Bluetooth, 1 NFC, 2 OTG). */
	private static void mode(int box, int port) {
		idcardinterfaceActivity screen = open("T0");
		SQLiteDatabase db = screen.openOrCreateDatabase("usingservice.db", 0, null);
		db.execSQL("insert or replace into setipconfig (ID,IP) values (1,?)", new Object[] { "127.0.0.1" });
		db.execSQL("insert or replace into setipconfig (ID,IP) values (6,?)", new Object[] { String.valueOf(port) });
		db.close();
		boxes(screen.getWindow().getDecorView(), new ArrayList<CompoundButton>()).get(box).performClick();
	}

	private static List<CompoundButton> boxes(View v, List<CompoundButton> out) {
		if (v instanceof CompoundButton) {
			out.add((CompoundButton) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				boxes(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** OTG: a card in the USB reader read through the server; with no reader plugged in, the screen says so and stays. */
	@Test
	public void readsCardOverOtg() throws Exception {
		mode(2, server.port());
		idcardinterfaceActivity screen = open("TICKET-OTG");
		button(screen, 2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("设备未连接！", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(screen.isFinishing());
		assertTrue(button(screen, 2).isEnabled());

		Readers.Reader usb = Readers.usb(ZHANG);
		button(screen, 2).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("90", result.getStringExtra("Result"));
		assertEquals("张三", result.getStringExtra("Name"));
		assertEquals("110101198001010016", result.getStringExtra("CardNo"));
		assertEquals("OTG", result.getStringExtra("ReadType"));
		assertEquals("BM", new String(result.getByteArrayExtra("bitmap"), 0, 2, java.nio.charset.StandardCharsets.US_ASCII));
		assertEquals(1, server.lastType);
		assertEquals("TICKET-OTG", server.lastTicket);
		assertEquals("[20 01, 20 02, 30 01]", usb.commands.toString());
	}

	/** NFC: a card held to the antenna while the screen is open; a tag taken away before the read gives 41. */
	@Test
	public void readsCardOverNfc() throws Exception {
		mode(1, server.port());
		Intent start = new Intent().setComponent(new ComponentName("cn.oblarex.portol", idcardinterfaceActivity.class.getName()))
				.putExtra("loginTicket", "TICKET-NFC");
		org.robolectric.android.controller.ActivityController<idcardinterfaceActivity> c = Robolectric
				.buildActivity(idcardinterfaceActivity.class, start).setup();
		Readers.nfcCard = LI;
		c.newIntent(Readers.tagIntent());
		ShadowLooper.idleMainLooper();
		assertTrue(c.get().isFinishing());
		Intent result = shadowOf(c.get()).getResultIntent();
		assertEquals("90", result.getStringExtra("Result"));
		assertEquals("李四", result.getStringExtra("Name"));
		assertEquals("310101199203150027", result.getStringExtra("CardNo"));
		assertEquals("20200315长期", result.getStringExtra("Activity"));
		assertEquals("NFC", result.getStringExtra("ReadType"));
		assertEquals(2, server.lastType);
		assertEquals("TICKET-NFC", server.lastTicket);

		c = Robolectric.buildActivity(idcardinterfaceActivity.class, start).setup();
		Intent tag = Readers.tagIntent();
		Readers.nfcCard = null;
		c.newIntent(tag);
		ShadowLooper.idleMainLooper();
		assertEquals("41", shadowOf(c.get()).getResultIntent().getStringExtra("Result"));
		assertEquals("", shadowOf(c.get()).getResultIntent().getStringExtra("Name"));
	}
}
