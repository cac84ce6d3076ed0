package com.example.faceaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;

import com.example.face_lib.FaceEngineStandIn;
import com.example.utils.PictureStorage;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The liveness check's rules, on the face screen with the camera stand-ins and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FaceEngineStandIn.class, FaceDevices.Cameras.class, FaceDevices.JpegEncoder.class,
		FaceDevices.Camcorder.class})
public class FaceActivityTest {

	@Before
	public void phone() {
		FaceDevices.install();
	}

	/** Starts the check and feeds camera frames until it finishes or asks. */
	static void runCheck(ActivityController<FaceActivity> face) throws InterruptedException {
		FaceDevices.surfaceReady((SurfaceView) face.get().findViewById(R.id.preview));
		long end = System.currentTimeMillis() + 15000;
		while (!face.get().isFinishing() && System.currentTimeMillis() < end) {
			FaceDevices.deliverFrame();
			ShadowLooper.idleMainLooper();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				break;
			}
			Thread.sleep(10);
		}
	}

	@Test
	public void passingCheckKeepsPicturesAndVideo() throws Exception {
		FaceEngineStandIn.passing();
		ActivityController<FaceActivity> face = Robolectric.buildActivity(FaceActivity.class, new Intent()).setup();
		runCheck(face);
		assertTrue(face.get().isFinishing());
		assertEquals(1001, shadowOf(face.get()).getResultCode());
		assertEquals("检测成功", ((TextView) face.get().findViewById(R.id.text10)).getText().toString());
		face.pause().stop().destroy();
		// Frames are stored upright: the front camera's 640x480 preview turned by 270 degrees.
		for (String name : new String[] {"face.jpg", "faceAction.jpg"}) {
			byte[] jpeg = PictureStorage.load(name);
			BitmapFactory.Options size = new BitmapFactory.Options();
			size.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
			assertEquals(name, 480, size.outWidth);
			assertEquals(name, 640, size.outHeight);
		}
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/FaceVideo.mp4").length() > 0);
	}

	@Test
	public void failuresEndAfterSixteenTriesOrAtOnceOnABorder() throws Exception {
		FaceEngineStandIn.failing(-2);
		ActivityController<FaceActivity> face = Robolectric.buildActivity(FaceActivity.class, new Intent()).setup();
		// Sixteen tries, each on fresh frames, then the failure dialog; 1002 only through its button.
		runCheck(face);
		String shown = PortalRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(16, shown.split("人脸离屏幕过远", -1).length - 1);
		assertFalse(face.get().isFinishing());
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(face.get().isFinishing());
		assertEquals(1002, shadowOf(face.get()).getResultCode());
		face.pause().stop().destroy();
		assertNull(PictureStorage.load("face.jpg"));

		FaceEngineStandIn.failing(-5);
		face = Robolectric.buildActivity(FaceActivity.class, new Intent()).setup();
		runCheck(face);
		shown = PortalRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("[有边框(可能照片视频攻击)]"));
		face.pause().stop().destroy();
	}

	private static void clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
