// Stand-ins for the devices the face screens use, on top of Robolectric's camera shadows: a front
// and a back camera, camera frames (NV21), the platform's YUV-to-JPEG encoder (native, absent under
// Robolectric), a camcorder that leaves a recording in the output file, and audio prompts that play.
package com.example.faceaction;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

public final class FaceDevices {

	private FaceDevices() {
	}

	/** A phone with a back camera (id 0) and a front camera (id 1); audio prompts play. */
	public static void install() {
		Cameras.opened = null;
		cameras(0, 1);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Gives the phone its back camera under backId and its front camera under frontId. */
	public static void cameras(int backId, int frontId) {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(backId, back);
		ShadowCamera.addCameraInfo(frontId, front);
	}

	/** The camera that is open now (null before any is opened). */
	public static Camera opened() {
		return Cameras.opened;
	}

	/** The open camera delivers one preview frame to the callback waiting for one. */
	public static void deliverFrame() {
		Camera camera = opened();
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height));
	}

	/** Gives the face screen its surface, then camera frames until it finishes or shows a dialog. */
	public static void runCheck(android.app.Activity face) throws InterruptedException {
		surfaceReady((SurfaceView) face.findViewById(cn.oblarex.portol.R.id.preview));
		long end = System.currentTimeMillis() + 15000;
		while (!face.isFinishing() && System.currentTimeMillis() < end) {
			deliverFrame();
			ShadowLooper.idleMainLooper();
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				break;
			}
			Thread.sleep(10);
		}
	}

	/** The window system gives the preview its surface. */
	private static void surfaceReady(SurfaceView view) {
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** One NV21 preview frame: a light oval (a face) on a dark background. */
	private static byte[] frame(int width, int height) {
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double dx = (x - width / 2.0) / (width / 5.0);
				double dy = (y - height / 2.0) / (height / 3.0);
				nv21[y * width + x] = (byte) (dx * dx + dy * dy < 1 ? 200 : 40);
			}
		}
		java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		return nv21;
	}

	/** Robolectric's cameras, remembering the one opened last. */
	@Implements(Camera.class)
	public static class Cameras extends ShadowCamera {

		private static volatile Camera opened;

		@Implementation
		protected static Camera open(int cameraId) {
			opened = ShadowCamera.open(cameraId);
			return opened;
		}
	}

	/** The platform's YUV-to-JPEG encoder (NV21 only, as the camera delivers). */
	@Implements(YuvImage.class)
	public static class JpegEncoder {

		@Implementation
		protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height,
				int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			int chroma = offsets[0] + strides[0] * height;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int l = (yuv[offsets[0] + y * strides[0] + x] & 0xff) - 16;
					int c = chroma + (y / 2) * strides[0] + (x & ~1);
					int v = (yuv[c] & 0xff) - 128;
					int u = (yuv[c + 1] & 0xff) - 128;
					int r = clamp(1.164 * l + 1.596 * v);
					int g = clamp(1.164 * l - 0.813 * v - 0.391 * u);
					int b = clamp(1.164 * l + 2.018 * u);
					image.setRGB(x, y, (r << 16) | (g << 8) | b);
				}
			}
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
				ImageWriteParam param = writer.getDefaultWriteParam();
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(quality / 100f);
				writer.setOutput(out);
				writer.write(null, new IIOImage(image, null, null), param);
				return true;
			} catch (IOException e) {
				return false;
			} finally {
				writer.dispose();
			}
		}

		private static int clamp(double value) {
			return (int) Math.max(0, Math.min(255, value));
		}
	}

	/** A camcorder: what it recorded is in the output file once it stops. */
	@Implements(MediaRecorder.class)
	public static class Camcorder extends ShadowMediaRecorder {

		/** An MP4 file-type box, all a recording of no frames holds. */
		private static final byte[] RECORDING = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
				0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

		@Override
		@Implementation
		protected void stop() {
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(RECORDING);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
