package cn.oblarex.portol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.MainScreenRun;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.fragment.MainFragment;
import cn.oblarex.portol.ui.fragment.MainHtml5Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.PortalServer;
import standin.idcard.Card;
import standin.idcard.CardDecodeServer;
import standin.idcard.Readers;

/** MainHtml5Fragment's upload bridge (the page over the native main screen) reading ID cards on reader types 1-4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainHtml5CardTest {
	private PortalServer server;
	private CardDecodeServer decode;
	private ActivityController<MainActivity> main;
	private WebView web;
	private Object upload;
	private int calls;

	@Before
	public void start() throws Exception {
		server = PortalRun.startServer(data -> { });
		Readers.reset();
		decode = new CardDecodeServer().start();
		CardRun.cardServer(decode);
		main = MainScreenRun.start(server);
		main.get().findViewById(R.id.ivMainHome).performLongClick();
		MainScreenRun.idle();
		MainFragment mainFragment = (MainFragment) main.get().getSupportFragmentManager().findFragmentByTag("main");
		MainHtml5Fragment page = (MainHtml5Fragment) mainFragment.getChildFragmentManager().findFragmentById(R.id.htmlFLayout);
		web = page.getView().findViewById(R.id.webview);
		upload = Shadows.shadowOf(web).getJavascriptInterface("upload");
	}

	@After
	public void stop() throws Exception {
		main.pause().stop().destroy();
		PortalRun.stop(server);
		decode.stop();
	}

	private JSONObject call(String method, String... args) throws Exception {
		String fn = "on" + method + (++calls);
		Class<?>[] types = new Class<?>[args.length + 1];
		Object[] values = new Object[args.length + 1];
		for (int i = 0; i < args.length; i++) {
			types[i] = String.class;
			values[i] = args[i];
		}
		types[args.length] = String.class;
		values[args.length] = fn;
		java.lang.reflect.Method m = upload.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(upload, values);
		if ("autoReadDevise".equals(method)) {
			Readers.discover();
		}
		return CardRun.awaitCall(web, fn, 20000);
	}

	/** Each maker's reader alone and on: autoReadDevise finds it, readIdCard reads the card on it (two cards in turn). */
	@Test
	public void readsOnReaderTypes1To4() throws Exception {
		String[][] readers = {{"linvor-01", "00:15:83:00:00:01", "1", "惠泉"}, {"Dual-SPP", "00:15:83:00:00:02", "2", "亿数"},
				{"HD-3001", "00:15:83:00:00:03", "3", "华大"}, {"SS-4001", "00:15:83:00:00:04", "4", "神思"}};
		Readers.Reader last = null;
		for (int i = 0; i < readers.length; i++) {
			String[] r = readers[i];
			if (last != null) {
				last.on = false;
			}
			Card card = i % 2 == 0 ? Card.zhang() : Card.li();
			last = Readers.bonded(r[0], r[1], card);
			JSONObject device = call("autoReadDevise");
			assertEquals(device.toString(), "1", device.getString("status"));
			assertEquals(r[2], device.getString("deviceType"));
			assertEquals(r[3], device.getString("deviceName"));
			JSONObject read = call("readIdCard");
			assertNotNull(r[0], read);
			assertEquals(read.toString(), "0", read.getString("retCode"));
			assertEquals(r[2], read.getString("deviceType"));
			assertEquals(card.name, read.getString("readName"));
			assertEquals(card.idNum, read.getString("readIdNo"));
			assertEquals(card.address, read.getString("readAddress"));
		}
		// the type-4 reader with no card: the code's refusal
		last.card = null;
		JSONObject none = call("readIdCard");
		assertEquals("1", none.getString("retCode"));
		assertEquals("请重新放置身份证", none.getString("retMsg"));
	}

	/** getIdNum as the page's first call: the device list, a tap on the bonded reader, then the read. */
	@Test
	public void getIdNumReadsOnTheReaderPickedFromTheList() throws Exception {
		Readers.bonded("SS-4001", "00:15:83:00:00:04", Card.li());
		String fn = "onPicked";
		java.lang.reflect.Method getIdNum = upload.getClass().getMethod("getIdNum", String.class, String.class);
		getIdNum.setAccessible(true);
		getIdNum.invoke(upload, "{}", fn);
		Dialog list = PortalRun.awaitDialog(2000);
		ListView devices = list.findViewById(R.id.bluetoothlist);
		MainScreenRun.idle();
		String row = PortalRun.texts(devices.getAdapter().getView(0, null, devices));
		org.junit.Assert.assertTrue(row, row.contains("已配对:SS-4001\n00:15:83:00:00:04"));
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		JSONObject read = CardRun.awaitCall(web, fn, 20000);
		assertEquals(Card.li().idNum, read.getString("readIdNo"));
		assertEquals("神思", read.getString("deviceName"));
	}

	/** getIdNum: a tap on a bonded device that is no reader says so and leaves the screen free. */
	@Test
	public void getIdNumOnADeviceThatIsNoReaderClosesTheProgress() throws Exception {
		Readers.bonded("SS-4001", "00:15:83:00:00:04", Card.li());
		Readers.bonded("Headset", "00:15:83:00:00:09", null);
		assertEquals("4", call("autoReadDevise").getString("deviceType"));
		java.lang.reflect.Method getIdNum = upload.getClass().getMethod("getIdNum", String.class, String.class);
		getIdNum.setAccessible(true);
		getIdNum.invoke(upload, "{}", "onPicked");
		ListView devices = PortalRun.awaitDialog(2000).findViewById(R.id.bluetoothlist);
		MainScreenRun.idle();
		int row = 0;
		while (!PortalRun.texts(devices.getAdapter().getView(row, null, devices)).contains("Headset")) {
			row++;
		}
		devices.performItemClick(devices.getChildAt(row), row, row);
		MainScreenRun.idle();
		org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}
}
