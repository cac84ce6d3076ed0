package cn.oblarex.portol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.util.PublicJavaScriptInterface;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import server.PortalServer;

/** WebViewFunc.openFileSelect from the portal's start: images from the gallery or the camera, videos from the camera or the file picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileSelectTest {

	private PortalServer server;
	private CustomWebView home;
	private PublicJavaScriptInterface page;

	@Before
	public void start() throws Exception {
		server = WebRun.server();
		home = WebRun.openHome(server).get();
		page = WebRun.page(home);
	}

	@After
	public void stop() throws Exception {
		PortalRun.stop(server);
	}

	private ShadowActivity.IntentForResult choose(String fileType, String callback, String base64, String button) throws Exception {
		page.openFileSelect(fileType, "http://127.0.0.1/upload", "pathBox", "E100", callback, base64);
		Dialog dialog = PortalRun.awaitDialog(2000);
		WebBridgeTest.click(dialog, button);
		return shadowOf(home).getNextStartedActivityForResult();
	}

	/** The gallery's pick and the camera's shot each come back compressed (≤ 510×680) with the page's field ids and, asked for, Base64. */
	@Test
	public void imageFromGalleryAndCamera() throws Exception {
		ShadowActivity.IntentForResult pick = choose("image_file", "onPicked", "1", "选择照片文件");
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File picked = WebBridgeTest.photo(new File(home.getCacheDir(), "shop.jpg"), 1200, 1600);
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		JsonObject reply = WebBridgeTest.arg(WebRun.awaitUrl(home, "javascript:onPicked(", 5000), "onPicked");
		assertEquals("shop.jpg", reply.get("fileName").getAsString());
		assertEquals("E100", reply.get("fileIdDomId").getAsString());
		assertEquals("pathBox", reply.get("filePathDomId").getAsString());
		byte[] jpeg = Base64.decode(reply.get("fileImage").getAsString(), Base64.DEFAULT);
		Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(510, image.getWidth());
		assertEquals(680, image.getHeight());

		ShadowActivity.IntentForResult shot = choose("image_file", "onShot", "0", "照片拍摄");
		assertEquals(6, shot.requestCode);
		File file = WebBridgeTest.camera(((Uri) shot.intent.getParcelableExtra("output")).getLastPathSegment());
		WebBridgeTest.photo(file, 1530, 2040);
		shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		JsonObject taken = WebBridgeTest.arg(WebRun.awaitUrl(home, "javascript:onShot(", 5000), "onShot");
		assertEquals(file.getPath(), taken.get("filePath").getAsString());
		assertFalse(taken.has("fileImage"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), size);
		assertEquals(510, size.outWidth);
	}

	/** A recorded video is moved into DCIM/Camera as VID_*.mp4 (the recorder's file removed); the picker lists .mp4 files there. */
	@Test
	public void videoFromCameraAndPicker() throws Exception {
		ShadowActivity.IntentForResult record = choose("video_file", "onVideo", "0", "视频拍摄");
		assertEquals("android.media.action.VIDEO_CAPTURE", record.intent.getAction());
		File recorded = new File(home.getCacheDir(), "rec.mp4");
		Files.write(recorded.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		shadowOf(home).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
		JsonObject reply = WebBridgeTest.arg(WebRun.awaitUrl(home, "javascript:onVideo(", 5000), "onVideo");
		File video = new File(reply.get("filePath").getAsString());
		assertTrue(reply.toString(), video.getName().startsWith("VID_") && video.getName().endsWith(".mp4"));
		assertEquals("video_file", reply.get("fileType").getAsString());
		assertEquals(12, video.length());
		assertFalse(recorded.exists());

		ShadowActivity.IntentForResult pick = choose("video_file", "onVideo2", "0", "选择视频文件");
		assertEquals(4, pick.requestCode);
		assertEquals(com.nbsp.materialfilepicker.FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result_file_path", video.getPath()));
		JsonObject picked = WebBridgeTest.arg(WebRun.awaitUrl(home, "javascript:onVideo2(", 5000), "onVideo2");
		assertEquals(video.getName(), picked.get("fileName").getAsString());
	}

	/** A picked video reaches the page also when the page asks for Base64, which only pictures carry. */
	@Test
	public void videoPickedWithBase64() throws Exception {
		ShadowActivity.IntentForResult pick = choose("video_file", "onVideo", "1", "选择视频文件");
		File video = new File(home.getCacheDir(), "VID_1.mp4");
		Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result_file_path", video.getPath()));
		JsonObject picked = WebBridgeTest.arg(WebRun.awaitUrl(home, "javascript:onVideo(", 5000), "onVideo");
		assertEquals(video.getPath(), picked.get("filePath").getAsString());
		assertFalse(picked.has("fileImage"));
	}
}
