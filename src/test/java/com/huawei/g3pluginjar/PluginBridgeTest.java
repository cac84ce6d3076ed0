package com.huawei.g3pluginjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;

import com.huawei.g3pluginjar.support.SerializableBean;
import com.huawei.jssdk.business.main.VerifyMainActivity;

import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.activity.CustomWebView;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The page calls the plug-in through the container's "fromg3esop" bridge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginBridgeTest {

	private static final String COMPANION = "com.fiberhome.exmobi.client.adminjiangsuyidong4827135960195387501_4";
	private CustomWebView container;
	private WebView page;
	private Function fromg3esop;

	@Before
	public void openContainer() {
		ActivityController<CustomWebView> c = Robolectric.buildActivity(CustomWebView.class).setup();
		container = c.get();
		page = (WebView) container.findViewById(R.id.mwebView);
		fromg3esop = (Function) shadowOf(page).getJavascriptInterface("fromg3esop");
		assertNotNull(fromg3esop);
	}

	private Intent nextStarted() {
		ShadowLooper.idleMainLooper();
		Intent next;
		do {
			next = shadowOf(container).getNextStartedActivity();
		} while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
		return next;
	}

	@Test
	public void cityToastAndCompanionApp() {
		fromg3esop.saveUserCurrentCity("南京");
		assertEquals("南京", fromg3esop.getUserCurrentCity());
		fromg3esop.showToast("已保存");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());

		assertFalse(fromg3esop.getApkIsInstal());
		fromg3esop.startAPK("13912345678");
		assertNull(nextStarted());
		PackageInfo info = new PackageInfo();
		info.packageName = COMPANION;
		shadowOf(container.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(COMPANION, COMPANION + ".Main");
		shadowOf(container.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(container.getPackageManager()).addIntentFilterForActivity(main, launcher);
		assertTrue(fromg3esop.getApkIsInstal());
		fromg3esop.startAPK("13912345678");
		Intent started = nextStarted();
		assertEquals(main, started.getComponent());
		assertEquals("13912345678", started.getStringExtra("phone"));
	}

	@Test
	public void phoneCallWaitsForThePermissionAnswer() {
		fromg3esop.phoneTo("10086");
		ShadowActivity.PermissionsRequest asked = shadowOf(container).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(asked.requestedPermissions));
		container.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(nextStarted());

		fromg3esop.phoneTo("10086");
		asked = shadowOf(container).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		container.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
	}

	@Test
	public void attachmentsAndPictureNeedStorage() throws Exception {
		assertEquals("", fromg3esop.getFileString());
		assertEquals("申请权限中, 确认后重试", ShadowToast.getTextOfLatestToast());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		File attach = new File(Environment.getExternalStorageDirectory(), "G3/portol/attach");
		attach.mkdirs();
		new File(attach, "合同.pdf").createNewFile();
		new File(attach, "身份证.jpg").createNewFile();
		assertEquals(new HashSet<>(Arrays.asList("合同", "身份证")), new HashSet<>(Arrays.asList(fromg3esop.getFileString().split("\\|"))));

		Bitmap picture = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File file = new File(attach, "p.png");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		Files.write(file.toPath(), bytes.toByteArray());
		byte[] png = Base64.decode(fromg3esop.getPictureBase64(file.getPath()), Base64.DEFAULT);
		Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(6, back.getWidth());
		assertEquals(Color.RED, back.getPixel(1, 1));
		assertEquals("", fromg3esop.getPictureBase64(new File(attach, "none.png").getPath()));
	}

	@Test
	public void payOrderStopsAtTheSigningKeyCheck() {
		fromg3esop.sendInfoToServer("T20260101001", "13912345678", "1234", "YOUR_SELLER_KEY");
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		fromg3esop.sendInfoToServer("T20260101001", "13912345678", "12元", "YOUR_SELLER_KEY");
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void identityCheckAnswersCancelled() {
		fromg3esop.pullUnifiedVerify("内容", "r1", "13912345678", "c1", "b1", "a1", "p1", "ch1", "s1", "l1");
		ShadowActivity.IntentForResult verify = shadowOf(container).getNextStartedActivityForResult();
		assertEquals(4, verify.requestCode);
		assertEquals(VerifyMainActivity.class.getName(), verify.intent.getComponent().getClassName());
		SerializableBean bean = (SerializableBean) verify.intent.getSerializableExtra("verfiyInfo");
		assertEquals("r1|a1|c1|b1|13912345678|内容", bean.first + "|" + bean.second + "|" + bean.third + "|" + bean.fourth + "|" + bean.fifth + "|" + bean.sixth);

		Activity signIn = Robolectric.buildActivity(VerifyMainActivity.class, verify.intent).setup().get();
		assertTrue(signIn.isFinishing());
		shadowOf(container).receiveResult(verify.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
		assertNull(shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void mposConsumeAnswersUnpaid() {
		fromg3esop.tryToStartThirdPartyApp("{\"extOrderNo\":\"M20260101\",\"mrchNo\":\"898320154110001\",\"amount\":1234,\"currency\":\"156\",\"pkg\":\"com.newland.pay\"}");
		ShadowLooper.idleMainLooper();
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		fromg3esop.tryToStartThirdPartyApp("{\"extOrderNo\":\"M20260101\",\"amount\":1234}");
		ShadowLooper.idleMainLooper();
		assertEquals("订单信息不完整", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startsAnotherAppsScreen() {
		fromg3esop.tryToStartThirdPartyApp("com.other.app", "com.other.app.Main", "tok", "13912345678", "op1", "", "");
		Intent started = nextStarted();
		assertEquals(new ComponentName("com.other.app", "com.other.app.Main"), started.getComponent());
		assertEquals("tok", started.getStringExtra("ssotoken"));
		assertEquals("13912345678", started.getStringExtra("contactphone"));
		assertEquals("op1", started.getStringExtra("operid"));
	}
}
