package cn.oblarex.portol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.PublicJavaScriptInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import server.PortalServer;
import standin.idcard.Card;
import standin.idcard.Readers;

/** Bridge jobs that open the container's own screens: the ID-card image, the face photo, the app download. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebScreensTest {

	private PortalServer server;
	private CustomWebView home;
	private PublicJavaScriptInterface page;
	private Application app;

	@Before
	public void start() throws Exception {
		server = WebRun.server();
		Readers.reset();
		home = WebRun.openHome(server).get();
		page = WebRun.page(home);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() throws Exception {
		PortalRun.stop(server);
	}

	private ActivityController<IDCardConfirmActivity> confirmScreen() {
		page.createImageForPhoneLocal("IDCard", "onIdImage");
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(IDCardConfirmActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<IDCardConfirmActivity> screen = Robolectric.buildActivity(IDCardConfirmActivity.class, open).setup().visible();
		screen.get().findViewById(R.id.idcardbutton).performClick();
		return screen;
	}

	/** createImageForPhoneLocal("IDCard"): refused with no card read; after a read the card image is saved and the page told. */
	@Test
	public void idCardImageAfterARead() throws Exception {
		Constants.idCardInfo = null;
		ActivityController<IDCardConfirmActivity> none = confirmScreen();
		assertTrue(PortalRun.texts(PortalRun.awaitDialog(2000).getWindow().getDecorView()).contains("本地没有二代证信息缓存，请重新进行实名制认证操作"));
		none.pause().stop().destroy();

		Readers.bonded("SS-4001", "00:15:83:00:00:04", Card.zhang());
		WebRun.upload(home).autoReadDevise("onDevice");
		Readers.discover();
		assertNotNull(CardRun.awaitCall(WebRun.web(home), "onDevice", 5000));
		WebRun.upload(home).readIdCard("onCard");
		assertEquals(Card.zhang().idNum, CardRun.awaitCall(WebRun.web(home), "onCard", 20000).getString("readIdNo"));

		ActivityController<IDCardConfirmActivity> screen = confirmScreen();
		assertEquals(Card.zhang().name, ((android.widget.TextView) screen.get().findViewById(R.id.idCardName)).getText().toString());
		assertTrue(screen.get().isFinishing());
		JsonObject reply = WebBridgeTest.arg(WebRun.awaitUrl(home, "javascript:onIdImage(", 5000), "onIdImage");
		assertEquals("0", reply.get("retCode").getAsString());
		assertEquals("IdCardImg.jpg", reply.get("retName").getAsString());
		assertTrue(new File(reply.get("retPath").getAsString()).length() > 0);
	}

	/** openFaceCamre: the face screen's photo goes to the compare endpoint; a known staff number passes, an unknown one gets the alert. */
	@Test
	public void facePhotoIsCompared() throws Exception {
		String url = server.baseUrl() + "/servlet/faceCompareServlet";
		for (String staff : new String[] {"13800000001", "13900000009"}) {
			page.openFaceCamre(url, staff, "onFace");
			ShadowActivity.IntentForResult face = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(9, face.requestCode);
			ActivityController<FsopFaceActivity> screen = Robolectric.buildActivity(FsopFaceActivity.class, face.intent).setup();
			ShadowActivity.IntentForResult shot = shadowOf(screen.get()).getNextStartedActivityForResult();
			WebBridgeTest.photo(WebBridgeTest.camera(((Uri) shot.intent.getParcelableExtra("output")).getLastPathSegment()), 480, 640);
			shadowOf(screen.get()).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
			assertTrue(screen.get().isFinishing());
			shadowOf(home).receiveResult(face.intent, Activity.RESULT_OK, null);
			if ("13800000001".equals(staff)) {
				JsonObject reply = WebBridgeTest.arg(WebRun.awaitUrl(home, "javascript:onFace(", 10000), "onFace");
				assertEquals("1", reply.get("retCode").getAsString());
			}
		}
		long end = System.currentTimeMillis() + 10000;
		String shown = "";
		while (!shown.contains("人脸识别调用失败,请重新尝试！") && System.currentTimeMillis() < end) {
			android.app.Dialog d = PortalRun.awaitDialog(100);
			shown = d == null ? "" : PortalRun.texts(d.getWindow().getDecorView());
		}
		assertTrue(shown, shown.contains("人脸识别调用失败,请重新尝试！"));
		synchronized (server) {
			JsonArray faces = server.data().getAsJsonArray("webFaces");
			assertEquals(1, faces.size());
			assertEquals("13800000001", faces.get(0).getAsJsonObject().get("msidn").getAsString());
			assertTrue(faces.get(0).getAsJsonObject().get("size").getAsInt() > 0);
		}
	}

	/** downloadAPP: on "是" the APK is queued with the download manager; when it completes, the installer is asked to open it. */
	@Test
	public void appDownloadThenInstall() throws Exception {
		page.downloadAPP(server.baseUrl() + "/apk/sales.apk", "新版本");
		WebBridgeTest.click(PortalRun.awaitDialog(2000), "是");
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(manager).getRequestCount());
		long id = 0; // the first download queued in a run
		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		assertEquals(server.baseUrl() + "/apk/sales.apk", shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().toString().endsWith("/sales.apk"));
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
