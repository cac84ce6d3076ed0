// Stand-in for the face library's camera helper (com.example.utils.CameraUtils).
package com.example.utils;

import android.hardware.Camera;

public class CameraUtils {

    /** Whether the device has a front-facing camera. */
    public static boolean hasFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}
