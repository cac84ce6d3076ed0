// Stand-in for the face engine's native libraries (libdetect, libopencv_java) and its models,
// which can't be had: a Robolectric shadow of FaceHandler's native methods, so that the project's
// own FaceHandler file loads and runs unchanged. Each method checks what the engine is given
// (six models, a JPEG frame); the verdicts are those of a detector that passes or one that fails.
package com.example.face_lib;

import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FaceHandler.class, isInAndroidSdk = false)
public class FaceEngineStandIn {

	/** Frontal check code (0 passes, -1 to -5 as FaceActivity reads them) and action verdict (1 seen). */
	private static volatile int readyCode = 0;
	private static volatile int actionCode = 1;
	private static int handles;

	/** A detector that sees one frontal live face and an action in every frame. */
	public static void passing() {
		readyCode = 0;
		actionCode = 1;
	}

	/** A detector whose frontal check gives frontalCode (-1 to -5, or 0 on a blurred picture) and that sees no action. */
	public static void failing(int frontalCode) {
		readyCode = frontalCode;
		actionCode = 0;
	}

	/** The libraries are not loaded: there are none on this machine. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static synchronized int FACE_load_model(byte[] model1, byte[] model2, byte[] model3,
			byte[] model4, byte[] model5, byte[] model6) {
		for (byte[] model : new byte[][] {model1, model2, model3, model4, model5, model6}) {
			if (model == null || model.length == 0) {
				return -1;
			}
		}
		return ++handles;
	}

	@Implementation
	protected static void FACE_detect_init() {
	}

	/** The number of faces: one in a frame that decodes as an image, none otherwise. */
	@Implementation
	protected static int FACE_detect(byte[] image, int[] landmark) {
		return isFrame(image) ? 1 : 0;
	}

	@Implementation
	protected static int EXFACE_ready_to_judge(byte[] image, int px) {
		return isFrame(image) ? readyCode : -3;
	}

	@Implementation
	protected static int EXFACE_judge_action(byte[] image, int action) {
		return isFrame(image) ? actionCode : 0;
	}

	/** Frontal check for a still picture; scores[0] is the sharpness (above 60 is sharp enough). */
	@Implementation
	protected static int EXFACE_judge_front(byte[] image, double[] scores, int count) {
		scores[0] = actionCode == 1 ? 100 : 30;
		return isFrame(image) ? readyCode : -3;
	}

	private static synchronized boolean isFrame(byte[] image) {
		if (handles == 0 || image == null) {
			return false;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
		return bounds.outWidth > 0 && bounds.outHeight > 0;
	}
}
