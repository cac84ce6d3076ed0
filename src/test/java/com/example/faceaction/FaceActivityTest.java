package com.example.faceaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblarex.portol.PortalRun;

import com.example.face_lib.FaceEngineStandIn;
import com.example.utils.PictureStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** The liveness check's retry rule, on the face screen with the camera and engine stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FaceEngineStandIn.class, FaceDevices.Cameras.class, FaceDevices.JpegEncoder.class,
		FaceDevices.Camcorder.class})
public class FaceActivityTest {

	@Test
	public void failureComesAfterSixteenTriesAndEndsThroughTheDialog() throws Exception {
		FaceDevices.install();
		FaceEngineStandIn.failing(-2);
		ActivityController<FaceActivity> face = Robolectric.buildActivity(FaceActivity.class, new Intent()).setup();
		FaceDevices.runCheck(face.get());
		// Sixteen tries, each on fresh frames, then the reasons; 1002 only through the button.
		String shown = PortalRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(16, shown.split("人脸离屏幕过远", -1).length - 1);
		assertFalse(face.get().isFinishing());
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(face.get().isFinishing());
		assertEquals(1002, shadowOf(face.get()).getResultCode());
		face.pause().stop().destroy();
		assertNull(PictureStorage.load("face.jpg"));
	}

	@Test
	public void checkFilmsThroughTheFrontCameraWhateverItsId() throws Exception {
		FaceDevices.install();
		// A phone whose front camera has id 0 and back camera id 1.
		FaceDevices.cameras(1, 0);
		ActivityController<FaceActivity> face = Robolectric.buildActivity(FaceActivity.class, new Intent()).setup();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		face.pause().stop().destroy();
	}

	/** Clicks the view showing the text (a dialog's button). */
	public static void clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
