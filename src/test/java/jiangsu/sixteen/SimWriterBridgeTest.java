package jiangsu.sixteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.activity.CustomWebView;
import cn.oblarex.portol.util.PublicJavaScriptInterface;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;

import standin.sim.SimWriter;

/** The page drives the SIM writer through the container's "WebViewFunc" bridge. */
@RunWith(RobolectricTestRunner.class)
public class SimWriterBridgeTest {

	private static final String WRITER = "00:11:22:33:44:0A";
	private CustomWebView container;
	private WebView page;
	private PublicJavaScriptInterface webViewFunc;

	@Before
	public void openContainer() {
		SimWriter.reset();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
		BluetoothDevice writer = adapter.getRemoteDevice(WRITER);
		((ShadowBluetoothDevice) Shadow.extract(writer)).setName("SR-SIM01");
		((ShadowBluetoothAdapter) Shadow.extract(adapter)).setBondedDevices(Collections.singleton(writer));
		container = Robolectric.buildActivity(CustomWebView.class).setup().get();
		page = (WebView) container.findViewById(R.id.mwebView);
		webViewFunc = (PublicJavaScriptInterface) shadowOf(page).getJavascriptInterface("WebViewFunc");
	}

	/** Runs the main looper until the page's callback is called; returns the script. */
	private String awaitCallback(String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			String url = shadowOf(page).getLastLoadedUrl();
			if (url != null && url.startsWith("javascript:" + name + "(")) {
				return url.substring(("javascript:" + name).length());
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no call of " + name + ", last: " + shadowOf(page).getLastLoadedUrl());
	}

	private void connect() throws InterruptedException {
		webViewFunc.connectDevice("onConnect");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Dialog list = ShadowDialog.getLatestDialog();
		assertNotNull(list);
		((ListView) list.findViewById(R.id.bluetoothlist)).performItemClick(null, 0, 0);
		assertEquals("({\"retCode\":\"0\",\"retMsg\":\"设备连接成功！\"})", awaitCallback("onConnect"));
	}

	@Test
	public void readsTwiceAndWritesOnce() throws Exception {
		connect();
		webViewFunc.getSimCardICCID("onIccid");
		assertEquals("({\"retCode\":\"0\",\"retMsg\":\"89860012345678901234\"})", awaitCallback("onIccid"));
		webViewFunc.writeCardData("4600 0123 4567 890F", "onWrite");
		assertEquals("({\"retCode\":\"0\",\"retMsg\":\"9000\"})", awaitCallback("onWrite"));
		assertEquals("460001234567890F", SimWriter.written());
		webViewFunc.getSimCardIMSI("onImsi");
		assertEquals("({\"retCode\":\"0\",\"retMsg\":\"460001234567890\"})", awaitCallback("onImsi"));
	}

	@Test
	public void refusesOddLengthDataAndReadsWithoutSim() throws Exception {
		connect();
		webViewFunc.writeCardData("ABC", "onWrite");
		assertEquals("({\"retCode\":\"1007\",\"retMsg\":\"参数错误\"})", awaitCallback("onWrite"));
		SimWriter.insertSim(false);
		webViewFunc.getCardInfo("onInfo");
		assertEquals("({\"retCode\":\"1003\",\"retMsg\":\"SIM卡未插入\"})", awaitCallback("onInfo"));
	}

	/** The search for a writer that finds a bonded ID card reader, which is no writer, answers the page and closes its wait. */
	@Test
	public void searchAnswersForABondedIdCardReader() throws Exception {
		BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:83:00:00:01");
		((ShadowBluetoothDevice) Shadow.extract(reader)).setName("linvor-01");
		((ShadowBluetoothDevice) Shadow.extract(reader)).setBondState(BluetoothDevice.BOND_BONDED);
		webViewFunc.searchSimDevice("onSearch");
		container.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
		assertEquals("({\"retCode\":\"-1\",\"retMsg\":\"未发现已配对读卡设备\",\"status\":\"0\"})", awaitCallback("onSearch"));
	}
}
