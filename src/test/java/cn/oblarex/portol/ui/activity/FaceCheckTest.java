package cn.oblarex.portol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.WebView;

import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;

import com.example.face_lib.FaceEngineStandIn;
import com.example.faceaction.FaceActivity;
import com.example.faceaction.FaceActivityTest;
import com.example.faceaction.FaceDevices;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.PortalServer;

/** The container's face check: bridge call, face screen, result back, video upload, page callback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FaceEngineStandIn.class, FaceDevices.Cameras.class, FaceDevices.JpegEncoder.class,
		FaceDevices.Camcorder.class})
public class FaceCheckTest {

	private PortalServer server;
	private ActivityController<CustomWebView> web;

	@Before
	public void phone() throws Exception {
		FaceDevices.install();
		server = PortalRun.startServer(data -> { });
	}

	@After
	public void stopServer() throws Exception {
		PortalRun.stop(server);
	}

	/** The page calls WebViewFunc.openFaceActionCheckPage; the face screen runs; its result goes back. */
	private String check(String serial, String callback) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		web = Robolectric.buildActivity(CustomWebView.class, new Intent(RuntimeEnvironment.getApplication(), CustomWebView.class)).setup();
		WebView page = (WebView) web.get().findViewById(R.id.mwebView);
		Object bridge = shadowOf(page).getJavascriptInterface("WebViewFunc");
		bridge.getClass().getMethod("openFaceActionCheckPage", String.class, String.class).invoke(bridge, serial, callback);
		ShadowActivity.IntentForResult started = shadowOf(web.get()).getNextStartedActivityForResult();
		assertEquals(FaceActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(8, started.requestCode);
		ActivityController<FaceActivity> face = Robolectric.buildActivity(FaceActivity.class, started.intent).setup();
		FaceDevices.runCheck(face.get());
		if (!face.get().isFinishing()) {
			FaceActivityTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		}
		face.pause().stop().destroy();
		shadowOf(web.get()).receiveResult(started.intent, shadowOf(face.get()).getResultCode(), shadowOf(face.get()).getResultIntent());
		long end = System.currentTimeMillis() + 5000;
		String url = null;
		while (System.currentTimeMillis() < end && (url == null || !url.startsWith("javascript:" + callback))) {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			url = shadowOf(page).getLastLoadedUrl();
			Thread.sleep(20);
		}
		return shadowOf(face.get()).getResultCode() + " " + url;
	}

	@Test
	public void passingCheckUploadsTheVideoAndAnswersThePage() throws Exception {
		assertNotNull(PortalRun.login(server, "13800000001", "Zq7!pass"));
		FaceEngineStandIn.passing();
		String result = check("SN20261218001", "onFaceChecked");
		assertTrue(result, result.startsWith("1001 javascript:onFaceChecked('"));
		// Inside the script's string literal an escaped line break would break the page's JSON.parse.
		assertFalse(result.contains("\\n"));
		JsonObject reply = JsonParser.parseString(result.substring(result.indexOf('\'') + 1, result.lastIndexOf('\''))).getAsJsonObject();
		assertEquals("0", reply.get("retCode").getAsString());
		// The action frame, upright: the front camera's 640x480 preview turned by 270 degrees.
		byte[] picture = Base64.decode(reply.get("imageB").getAsString(), Base64.DEFAULT);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(picture, 0, picture.length, size);
		assertEquals(480, size.outWidth);
		assertEquals(640, size.outHeight);
		JsonObject video = server.data().getAsJsonArray("faceVideos").get(0).getAsJsonObject();
		assertEquals("SN20261218001", video.get("serialNum").getAsString());
		assertTrue(video.get("size").getAsInt() > 0);
	}

	@Test
	public void failingCheckUploadsNothingAndLeavesThePageWaiting() throws Exception {
		FaceEngineStandIn.failing(-5);
		String result = check("SN20261218002", "onFaceChecked");
		assertTrue(result, result.startsWith("1002 "));
		assertFalse(result, result.contains("onFaceChecked"));
		assertEquals(0, server.data().getAsJsonArray("faceVideos").size());
	}
}
