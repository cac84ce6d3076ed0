package cn.oblarex.portol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.util.PublicJavaScriptInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.PortalServer;

/** The page's bridges (WebViewFunc, upload) called as the page calls them, their callbacks read back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebBridgeTest {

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

	static File camera(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		return new File(dir, name);
	}

	/** A JPEG photo of the given size, as a camera leaves it. */
	static File photo(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(41, 155, 232));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static JsonObject arg(String url, String callback) {
		assertTrue(url, url != null && url.startsWith("javascript:" + callback + "("));
		String json = url.substring(("javascript:" + callback + "(").length(), url.length() - 1);
		if (json.startsWith("'")) {
			json = json.substring(1, json.length() - 1);
		}
		return JsonParser.parseString(json).getAsJsonObject();
	}

	static void click(Dialog dialog, String label) {
		assertTrue(clickIn(dialog.getWindow().getDecorView(), label));
	}

	private static boolean clickIn(View view, String label) {
		if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickIn(((ViewGroup) view).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}

	private JsonArray stored(String key) {
		synchronized (server) {
			return server.data().has(key) ? server.data().getAsJsonArray(key).deepCopy() : new JsonArray();
		}
	}

	@Test
	public void noNfcOnThisDevice() throws Exception {
		WebRun.upload(home).isSupportNFC("onNfc");
		JsonObject reply = arg(WebRun.lastUrl(home), "onNfc");
		assertEquals("-1", reply.get("retCode").getAsString());
		assertEquals(android.os.Build.MODEL, reply.get("phone_type").getAsString());
	}

	/** No SD card: the camera is not opened, the user is told. */
	@Test
	public void cameraRefusedWithoutStorage() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		page.openCamera("onPhoto");
		assertTrue(PortalRun.texts(PortalRun.awaitDialog(1000).getWindow().getDecorView()).contains("当前SD卡不可用"));
		assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
	}

	@Test
	public void deviceValuesAndSystemInfo() throws Exception {
		page.getSysInfo("onInfo");
		JsonObject info = arg(WebRun.lastUrl(home), "onInfo");
		assertEquals(android.os.Build.MODEL, info.get("phonemodel").getAsString());
		assertEquals(android.os.Build.VERSION.RELEASE, info.get("phonesystemNum").getAsString());
		page.checkAPKIsInstall(home.getPackageName(), "onApk");
		assertEquals("0", arg(WebRun.lastUrl(home), "onApk").get("retCode").getAsString());
		page.checkAPKIsInstall("com.example.none", "onApk");
		assertEquals("-1", arg(WebRun.lastUrl(home), "onApk").get("retCode").getAsString());
		assertTrue(page.getAppVersion().contains("\"verison\""));
		assertEquals(android.os.Build.MODEL, page.qryDeviceType());
	}

	@Test
	public void callSmsAndAttachmentIntents() throws Exception {
		ShadowActivity shadow = shadowOf(home);
		page.openCallPhoneView("10086");
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		page.openMessageView("13900000002", "您好");
		Intent sms = shadow.getNextStartedActivity();
		assertEquals("13900000002", sms.getStringExtra("address"));
		assertEquals("您好", sms.getStringExtra("sms_body"));
		page.openMessageView("13900000002,13900000003", "通知");
		Intent many = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, many.getAction());
		assertEquals("smsto:13900000002;13900000003", many.getDataString());
		page.openAttachment(server.baseUrl() + "/doc/a.pdf");
		assertEquals(server.baseUrl() + "/doc/a.pdf", shadow.getNextStartedActivity().getDataString());
	}

	@Test
	public void waitViewOpensAndCloses() throws Exception {
		page.openWaitView("请稍候");
		Dialog dialog = PortalRun.awaitDialog(1000);
		assertNotNull(dialog);
		assertTrue(PortalRun.texts(dialog.getWindow().getDecorView()).contains("请稍候"));
		page.dismissWaitView();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	/** openCamera(cb): the camera's photo comes back compressed to 510×680 with its file info. */
	@Test
	public void cameraPhotoIsCompressedAndDescribed() throws Exception {
		page.openCamera("onPhoto");
		ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(3, shot.requestCode);
		assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
		File file = camera(((android.net.Uri) shot.intent.getParcelableExtra("output")).getLastPathSegment());
		photo(file, 1530, 2040);
		shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		JsonObject info = arg(WebRun.awaitUrl(home, "javascript:onPhoto(", 5000), "onPhoto");
		assertEquals(file.getPath(), info.get("filePath").getAsString());
		assertEquals(file.getName(), info.get("fileName").getAsString());
		assertTrue(info.has("fileId"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		byte[] jpeg = java.nio.file.Files.readAllBytes(file.toPath());
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
		assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth <= 510 && size.outHeight <= 680);
	}

	/** openCamera(cb, "1"): the NFC form answers the photo itself in Base64 and removes the file. */
	@Test
	public void cameraWithNfcFlagAnswersBase64() throws Exception {
		page.openCamera("onImage", "1");
		ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
		File file = camera(((android.net.Uri) shot.intent.getParcelableExtra("output")).getLastPathSegment());
		photo(file, 800, 600);
		shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		JsonObject reply = arg(WebRun.awaitUrl(home, "javascript:onImage(", 5000), "onImage");
		byte[] jpeg = android.util.Base64.decode(reply.get("imageB").getAsString(), android.util.Base64.DEFAULT);
		assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
		assertFalse(file.exists());
	}

	/** The device's geocoder, answering one place for every position. */
	@org.robolectric.annotation.Implements(android.location.Geocoder.class)
	public static class PlaceShadow {
		static String place;

		@org.robolectric.annotation.Implementation
		protected static boolean isPresent() {
			return true;
		}

		@org.robolectric.annotation.Implementation
		protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
			android.location.Address address = new android.location.Address(java.util.Locale.CHINA);
			address.setAddressLine(0, place);
			return java.util.Collections.singletonList(address);
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = PlaceShadow.class)
	public void locationAnswersPositionAndAddress() throws Exception {
		LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(26.08);
		fix.setLongitude(119.30);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		PlaceShadow.place = "福州市鼓楼区五四路";
		page.getLocation("GPS", "onPlace");
		JsonObject place = arg(WebRun.awaitUrl(home, "javascript:onPlace(", 5000), "onPlace");
		assertEquals("26.08", place.get("latitude").getAsString());
		assertEquals("119.3", place.get("longitude").getAsString());
		assertEquals("福州市鼓楼区五四路", place.get("address").getAsString());
	}

	@Test
	public void locationRefusedWithoutNetworkOrPermission() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setDefaultNetworkActive(false);
		page.getLocation("NET", "onPlace");
		Dialog dialog = PortalRun.awaitDialog(1000);
		assertTrue(PortalRun.texts(dialog.getWindow().getDecorView()).contains("没有网络连接"));
		dialog.dismiss();

		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		page.getLocation("GPS", "onPlace");
		assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
	}

	@Test
	public void qrScanAnswersTheText() throws Exception {
		page.scanQRcode("onScan");
		ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(7, scan.requestCode);
		assertEquals(com.uuzuche.lib_zxing.activity.CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		Intent result = new Intent().putExtra("result_type", 1).putExtra("result_string", "工单'42\"");
		shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, result);
		assertEquals("javascript:onScan(\"工单'42\\\"\")", WebRun.lastUrl(home));
	}

	/** submitFormWithMultiFiles: two photos in one multipart upload, stored with the form's fields and JSON upload parameters. */
	@Test
	public void formWithTwoPhotosIsUploaded() throws Exception {
		File a = photo(camera("form-a.jpg"), 64, 48);
		File b = photo(camera("form-b.jpg"), 32, 32);
		page.submitFormWithMultiFiles("orderForm", a.getPath() + "," + b.getPath(), "picA,picB", "/orders/7",
				server.baseUrl() + "/iportol/servlet/ChooseTelEnterServlet", "{\"site\":\"XM-0421\"}", "X-Staff,S1001", "onForm");
		JsonObject reply = arg(WebRun.awaitUrl(home, "javascript:onForm(", 5000), "onForm");
		assertEquals("200", reply.get("retCode").getAsString());
		JsonObject upload = stored("webUploads").get(0).getAsJsonObject();
		assertEquals(2, upload.getAsJsonArray("files").size());
		assertEquals("form-a.jpg", upload.getAsJsonArray("files").get(0).getAsJsonObject().get("name").getAsString());
		assertEquals(a.length(), upload.getAsJsonArray("files").get(0).getAsJsonObject().get("size").getAsLong());
		assertEquals("orderForm", upload.get("formId").getAsString());
		assertEquals("/orders/7", upload.get("fileSavePath").getAsString());
		assertEquals("{\"site\":\"XM-0421\"}", upload.get("uploadParams").getAsString());
	}

	/** uploadFileToFsop / uploadFileNewToFsop: files sent, removed after the server took them; a failed one answers -1. */
	@Test
	public void cameraFilesUploadedThenRemoved() throws Exception {
		File a = photo(camera("fsop-a.jpg"), 20, 20);
		File b = photo(camera("fsop-b.jpg"), 20, 20);
		page.uploadFileToFsop("fsop-a.jpg,fsop-b.jpg", "onSent");
		assertEquals("0", arg(WebRun.awaitUrl(home, "javascript:onSent(", 5000), "onSent").get("retCode").getAsString());
		assertEquals(2, stored("webUploads").get(0).getAsJsonObject().getAsJsonArray("files").size());
		assertFalse(a.exists() || b.exists());

		File c = photo(camera("new-c.jpg"), 20, 20);
		page.uploadFileNewToFsop(c.getPath(), server.baseUrl() + "/iportol/servlet/nowhere", "onNew");
		JsonObject refused = arg(WebRun.awaitUrl(home, "javascript:onNew(", 5000), "onNew");
		assertEquals("404", refused.get("retCode").getAsString());
		assertTrue(c.exists());
	}

	@Test
	public void recordingFileUploaded() throws Exception {
		File rec = camera("call.amr");
		java.nio.file.Files.write(rec.toPath(), new byte[] {35, 33, 65, 77, 82, 10, 1, 2, 3});
		page.submitAudioRecoderFile(rec.getPath(), "onRec");
		WebRun.awaitUrl(home, "javascript:onRec(", 5000);
		assertEquals(9, stored("webRecordings").get(0).getAsJsonObject().getAsJsonArray("files").get(0).getAsJsonObject().get("size").getAsInt());
		page.submitAudioRecoderFile(camera("missing.amr").getPath(), "onRec2");
		assertEquals("-1", arg(WebRun.awaitUrl(home, "javascript:onRec2(", 5000), "onRec2").get("retCode").getAsString());
	}
}
