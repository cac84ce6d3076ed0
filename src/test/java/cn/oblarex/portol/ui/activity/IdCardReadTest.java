package cn.oblarex.portol.ui.activity;

import cn.oblarex.portol.PortalRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.oblarex.portol.util.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.PortalServer;
import standin.idcard.Card;
import standin.idcard.CardDecodeServer;
import standin.idcard.Readers;

/** upload.readIdCard on the web container, one reader type at a time, each with two cards made for the run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardReadTest {
	private PortalServer server;
	private CardDecodeServer decode;
	private CustomWebView page;
	private int calls;

	@Before
	public void start() throws Exception {
		server = CardRun.signedIn();
		Readers.reset();
		decode = new CardDecodeServer().start();
		CardRun.cardServer(decode);
	}

	@After
	public void stop() throws Exception {
		PortalRun.stop(server);
		decode.stop();
	}

	/** The page pairs with the first bonded known reader (autoReadDevise), then reads the card on it twice. */
	private void readTwoCards(String deviceName, String mac, String type, String maker, boolean photo) throws Exception {
		Readers.Reader reader = Readers.bonded(deviceName, mac, Card.zhang());
		page = CardRun.open();
		CardRun.upload(page).autoReadDevise("onDevice");
		Readers.discover();
		JSONObject device = CardRun.awaitCall(CardRun.web(page), "onDevice", 5000);
		assertEquals("0", device.getString("retCode"));
		assertEquals(type, device.getString("deviceType"));
		assertEquals(maker, device.getString("deviceName"));

		JSONObject first = read();
		assertCard(Card.zhang(), first, type, photo);
		assertEquals("福建省福州市鼓楼区五四路100号", Constants.idCardInfo.getIdCardAddress());
		reader.card = Card.li();
		JSONObject second = read();
		assertCard(Card.li(), second, type, photo);
		assertEquals("32010219921130002X", Constants.idCardInfo.getIdCardIDNum());
		if (photo) {
			assertNotEquals(first.getString("imageA"), second.getString("imageA"));
		}
		assertNotSame("the reader was read on the UI thread", android.os.Looper.getMainLooper().getThread(), reader.openedBy);
	}

	private JSONObject read() throws Exception {
		String fn = "onCard" + (++calls);
		CardRun.upload(page).readIdCard(fn);
		JSONObject card = CardRun.awaitCall(CardRun.web(page), fn, 20000);
		assertNotNull("no answer to " + fn, card);
		return card;
	}

	private static void assertCard(Card c, JSONObject r, String type, boolean photo) throws Exception {
		assertEquals(r.toString(), "0", r.getString("retCode"));
		assertEquals("2", r.getString("status"));
		assertEquals(type, r.getString("deviceType"));
		assertEquals(c.name, r.getString("readName"));
		assertEquals(c.idNum, r.getString("readIdNo"));
		assertEquals(c.address, r.getString("readAddress"));
		assertEquals(c.validFrom, r.getString("certeffdate"));
		assertEquals(c.validTo, r.getString("certexpdate"));
		assertEquals("1".equals(c.sexCode) ? "男" : "女", r.getString("idCardSex"));
		assertEquals(c.birth.substring(0, 4), r.getString("idCardBirth_Year"));
		assertEquals(c.authority, r.getString("idCardOrganization"));
		if (photo) {
			byte[] jpeg = Base64.decode(r.getString("imageA"), Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			assertEquals(102, bitmap.getWidth());
			assertEquals(126, bitmap.getHeight());
		}
	}

	@Test
	public void type7Unified() throws Exception {
		readTwoCards("SR-2001", "00:15:83:00:00:07", "7", "森锐", true);
	}

	@Test
	public void type1SamReader() throws Exception {
		readTwoCards("linvor-01", "00:15:83:00:00:01", "1", "惠泉", true);
	}

	@Test
	public void type3HdReader() throws Exception {
		readTwoCards("HD-3001", "00:15:83:00:00:03", "3", "华大", true);
	}

	@Test
	public void type4SsReader() throws Exception {
		readTwoCards("SS-4001", "00:15:83:00:00:04", "4", "神思", true);
	}

	@Test
	public void type6KtReader() throws Exception {
		readTwoCards("KT-6001", "00:15:83:00:00:06", "6", "卡尔", true);
	}

	@Test
	public void type8HodReader() throws Exception {
		readTwoCards("HOD-8001", "00:15:83:00:00:08", "8", "恒鸿达", true);
	}

	/** The type-9 driver leaves its photo in /sdcard/eps_photo.bmp, a path a run on this machine does not write. */
	@Test
	public void type9EpsReader() throws Exception {
		readTwoCards("HD-100", "00:15:83:00:00:09", "9", "易普森", false);
	}

	/** Type 2 reads through the decode server (relayed SAM frames), then the record check finds the card there. */
	@Test
	public void type2RelayReader() throws Exception {
		readTwoCards("Dual-SPP", "00:15:83:00:00:02", "2", "亿数", true);
		assertEquals(2, decode.cardNumbers().size());
		// getBaseCapacitys re-sends the last read after a new record check
		Constants.idCardInfo = null;
		CardRun.web(page).loadUrl("about:blank");
		((cn.oblarex.portol.util.PublicJavaScriptInterface) org.robolectric.Shadows.shadowOf(CardRun.web(page))
				.getJavascriptInterface("WebViewFunc")).getBaseCapacitys(true);
		JSONObject again = CardRun.awaitCall(CardRun.web(page), "onCard2", 10000);
		assertCard(Card.li(), again, "2", true);
		assertEquals(Card.li().idNum, Constants.idCardInfo.getIdCardIDNum());
	}

	/** No card on the reader, then the reader switched off: each type answers the page as its code does. */
	@Test
	public void noCardAndReaderOff() throws Exception {
		Readers.Reader r2 = Readers.bonded("Dual-SPP", "00:15:83:00:00:02", null);
		Readers.Reader r3 = Readers.bonded("HD-3001", "00:15:83:00:00:03", null);
		Readers.Reader r7 = Readers.bonded("SR-2001", "00:15:83:00:00:07", null);
		page = CardRun.open();
		String[][] cases = {{"2", r2.mac, "读卡失败,请重新放置身份证"}, {"3", r3.mac, "请重新放置身份证"}, {"7", r7.mac, "请重新放置身份证"}};
		for (String[] c : cases) {
			select(c[0], c[1]);
			JSONObject r = read();
			assertEquals(r.toString(), "1", r.getString("retCode"));
			assertEquals(c[2], r.getString("retMsg"));
		}
		r2.on = false;
		r3.on = false;
		r7.on = false;
		select("2", r2.mac);
		assertEquals("读卡失败,请重新放置身份证", read().getString("retMsg"));
		select("3", r3.mac);
		assertEquals("请重新放置身份证", read().getString("retMsg"));
		select("7", r7.mac);
		CardRun.upload(page).readIdCard("onOff7");
		assertEquals(null, CardRun.awaitCall(CardRun.web(page), "onOff7", 3000));
		android.app.Dialog alert = cn.oblarex.portol.PortalRun.awaitDialog(2000);
		assertEquals("提示\n蓝牙设备连接失败！\n确定\n", cn.oblarex.portol.PortalRun.texts(alert.getWindow().getDecorView()));
	}

	/** The reader the page picked (as autoReadDevise or the device list leave it). */
	private void select(String type, String mac) {
		org.robolectric.util.ReflectionHelpers.setField(page, "applicationType", type);
		org.robolectric.util.ReflectionHelpers.setField(page, "bluetoothAddress", mac);
	}

	/** NFC: the page asks for support, starts a read, the card is held to the phone; the reader kit relays to the decode server. */
	@Test
	public void nfcReader() throws Exception {
		org.robolectric.android.controller.ActivityController<CustomWebView> controller = CardRun.controller();
		page = controller.get();
		org.robolectric.Shadows.shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(page)).setEnabled(true);
		CardRun.upload(page).isSupportNFC("onNfc");
		assertEquals("0", CardRun.awaitCall(CardRun.web(page), "onNfc", 2000).getString("retCode"));
		for (Card card : new Card[] {Card.zhang(), Card.li()}) {
			Readers.nfcCard = card;
			String fn = "onNfcCard" + (++calls);
			CardRun.upload(page).nfcReadIdCard(fn);
			controller.newIntent(Readers.tagIntent());
			JSONObject r = CardRun.awaitCall(CardRun.web(page), fn, 10000);
			assertNotNull(r);
			assertCard(card, r, "5", true);
			assertEquals(card.idNum, Constants.idCardInfo.getIdCardIDNum());
		}
	}

	/** getIdNum as the page's first Bluetooth call: the device list, a tap pairs and reads; a name no maker uses offers the manual type list. */
	@Test
	public void getIdNumFromDeviceList() throws Exception {
		Readers.bonded("SS-4001", "00:15:83:00:00:04", Card.li());
		page = CardRun.open();
		CardRun.upload(page).getIdNum("{}", "onList");
		android.widget.ListView list = deviceList();
		java.util.List<String> shown = org.robolectric.util.ReflectionHelpers.getField(page, "discoveredDevices");
		assertEquals("已配对： SS-4001\n00:15:83:00:00:04", shown.get(0));
		list.performItemClick(null, 0, 0);
		assertCard(Card.li(), CardRun.awaitCall(CardRun.web(page), "onList", 10000), "4", true);

		Readers.bonded("Phone-X", "00:15:83:00:00:0A", null);
		CardRun.upload(page).getIdNum("{}", "onList2");
		list = deviceList();
		int unknown = -1;
		shown = org.robolectric.util.ReflectionHelpers.getField(page, "discoveredDevices");
		for (int i = 0; i < shown.size(); i++) {
			if (shown.get(i).contains("Phone-X")) {
				unknown = i;
			}
		}
		list.performItemClick(null, unknown, 0);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("未能识别厂家设备！请手动选择", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		String manual = cn.oblarex.portol.PortalRun.texts(deviceList().getRootView());
		assertEquals(manual, true, manual.startsWith("手动选择设备类型\n惠泉\n亿数\n华大\n神思\n卡尔\n森锐\n恒鸿达\n易普森"));
	}

	/** The list of the newest showing dialog that has one (device list, manual type list). */
	private static android.widget.ListView deviceList() {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			android.widget.ListView list = shown.get(i).findViewById(cn.oblarex.portol.R.id.bluetoothlist);
			if (list != null && shown.get(i).isShowing()) {
				return list;
			}
		}
		return null;
	}
}
