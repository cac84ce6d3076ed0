/*
 * Runs a front-facing face capture screen that buffers camera frames, judges one of them with the
 * face library, and returns a result code to the caller. onCreate loads six raw model resources
 * into a static FaceHandler, plays a prompt sound, opens the camera and starts a worker thread.
 * The worker keeps asking the camera for single preview callbacks; onPreviewFrame turns each frame
 * into a rotated JPEG and fills three slots while advancing captureState, and the worker judges
 * the third slot once the count reaches 3. Results reach the UI thread as Handler messages: 2
 * saves face.jpg and finishes with code 1003, 3 shows the collected reasons and finishes with
 * 1004. captureState, stopRequested and camera are shared between the worker, the camera callbacks
 * and the lifecycle methods.
 */
package com.example.faceaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblarex.portol.R;

import com.example.face_lib.FaceHandler;
import com.example.utils.CameraUtils;
import com.example.utils.PictureStorage;
import com.example.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FaceFrontActivity extends Activity implements
        Camera.PreviewCallback, SurfaceHolder.Callback {
    private SurfaceView previewView;
    private FaceFrontActivity activity = this;
    private Camera camera;
    private Thread workerThread;
    /**
     * Counts buffered frames from 0 to 3, and values of 4 or more mean capture is over; it is
     * volatile because the worker thread reads it while the UI thread writes it.
     */
    private volatile int captureState = 0;
    /**
     * Failed judgements since the last reset; reaching 10 ends the session through recordFailure.
     */
    private int failCount = 0;
    private boolean previewRunning = false;
    private byte[] frameData;

    /**
     * Three JPEG frames filled in order by onPreviewFrame; only the last slot, frames[2], is
     * passed to detection.
     */
    private byte[][] frames = new byte[3][];
    private int previewWidth;
    private int previewHeight;
    private SurfaceHolder surfaceHolder;
    private Bitmap currentBitmap;

    /**
     * Set by each onCreate from the freshly loaded models and kept static, so it outlives this
     * activity instance.
     */
    public static FaceHandler faceHandler;

    public static ContentResolver contentResolver;


    static byte[] landmarkModel;
    static byte[] leftSymbolModel;
    static byte[] rightSymbolModel;
    static byte[] poseModel;
    static byte[] livenessModel;
    static byte[] edgeModel;
    private boolean firstRun = true;

    /**
     * Read by the worker loop on each pass and set by onDestroy and surfaceDestroyed to end it.
     */
    private volatile boolean stopRequested = false;

    private ImageView animView = null;
    private boolean active = false;
    private int detectMode = 0;
    private TextView statusText;
    private boolean succeeded = false;
    private boolean completed = false;
    private AnimationDrawable frameAnimation = null;
    private int[] faceBuffer = new int[4 * 256];
    /**
     * One-element out-parameter that EXFACE_judge_front fills with the blur score read right after
     * the call.
     */
    private double[] blurValue = new double[1];
    private int frontResult;
    /**
     * Gets one reason per failed judgement, so the failure dialog lists at most ten entries.
     */
    private List<String> errorReasons = new ArrayList<>();

    /**
     * Resets captureState to 0 so three fresh frames are buffered before the next judgement. On
     * the tenth failure it sets 4, which ends the worker loop, and posts arg1 = 3. The message
     * argument is not read.
     */
    private void recordFailure(Message message) {
        captureState = 0;
        failCount++;
        if (failCount == 10) {
            captureState = 4;
            Message message1 = Message.obtain();
            message1.arg1 = 3;
            handler.sendMessage(message1);
        }
    }

    /**
     * Receives the worker's results on the UI thread, where the views and the dialog can be
     * touched; msg.arg1 selects the outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    break;
                case 2://正脸检测通过
                    Log.e("FaceActivity", "flag = " + msg.arg1);
                    statusText.setText("正脸获取成功");
                    if (mediaPlayer != null) mediaPlayer.stop();
                    succeeded = true;
                    completed = true;
                    // Setting 4 ends the worker loop even though the worker already reset the
                    // state to 0 before posting.
                    captureState = 4;
                    Intent intent2 = new Intent();
                    setResult(1003, intent2);
                    finish();
                    break;
                case 3://正脸检测失败
                    statusText.setText("正脸获取失败");
                    Log.e("errorReasons:", errorReasons.toString());
                    if (mediaPlayer != null) mediaPlayer.stop();
                    // Skips the dialog once the activity is finishing, for example after onPause
                    // has called finish; in that case no 1004 result is set here.
                    if (!isFinishing()) {
                        new AlertDialog.Builder(FaceFrontActivity.this)
                                .setTitle("正脸获取失败，请重试。失败原因：")
                                .setMessage(errorReasons.toString())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int arg1) {
                                        Intent intent3 = new Intent();
                                        setResult(1004, intent3);
                                        di.dismiss();
                                        finish();
                                    }
                                }).setCancelable(false).show();
                    }

                    break;
            }
        }
    };
    MediaPlayer mediaPlayer;


    /**
     * Reads a raw resource into an array sized from available() plus 1024 spare bytes, filling it
     * 1024 bytes at a time at offset read until read returns -1. The returned array keeps that
     * full size, so a resource reporting 5000 bytes gives a 6024-byte array with zero-filled tail.
     * If the IOException comes before allocation, null is returned.
     */
    @SuppressLint("NewApi")
    public static byte[] readRawResource(Context context,
                                         int resourceId) {
        byte[] buffer = null;
        try (InputStream inputStream = context.getResources().openRawResource(resourceId)) {
            int size = inputStream.available();
            Log.i("test", size + "  -----");
            buffer = new byte[size + 1024];
            int read = 0;
            int count = 0;
            while ((count = inputStream.read(buffer, read, 1024)) >= 0) {
                read += count;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Registers this activity for surface callbacks, so surfaceCreated and surfaceChanged can
     * attach the preview once the surface exists.
     */
    private void initPreview() {
        previewView = (SurfaceView) findViewById(R.id.preview);
        surfaceHolder = previewView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Opens the front camera when CameraUtils reports one and otherwise the back camera, then
     * starts the preview on the current holder. previewWidth and previewHeight come from the
     * second supported size, while the preview itself is set to 640x480, the size onPreviewFrame
     * reads back.
     */
    private void openCamera() throws IOException {
        if (CameraUtils.hasFrontCamera()) {
            camera = Camera.open(FaceActivity.findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT));
        } else {
            camera = Camera.open(FaceActivity.findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK));
        }

        // Rotates only the on-screen preview; the frame bytes stay unrotated, which is why
        // onPreviewFrame rotates the decoded bitmap itself.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        final Camera.Size previewSize = sizes.get(1);
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;
        parameters.setPreviewSize(640,480);

        camera.setParameters(parameters);
        camera.setPreviewDisplay(surfaceHolder);
        camera.startPreview();
    }

    /**
     * The order matters: models and FaceHandler must exist before the worker calls the detection
     * methods, and the layout must be set before statusText and animView are looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The stop flag is cleared before a new worker starts.
        stopRequested = false;

        long t = System.currentTimeMillis();
        landmarkModel = FaceFrontActivity.readRawResource(getApplicationContext(), R.raw.landmark);
        leftSymbolModel = FaceFrontActivity.readRawResource(getApplicationContext(), R.raw.left);
        rightSymbolModel = FaceFrontActivity.readRawResource(getApplicationContext(), R.raw.right);
        poseModel = FaceFrontActivity.readRawResource(getApplicationContext(), R.raw.pose);
        livenessModel = FaceFrontActivity.readRawResource(getApplicationContext(), R.raw.mobileliveness);
        edgeModel = FaceFrontActivity.readRawResource(getApplicationContext(), R.raw.edgeliveness);

        Log.i("FaceActivity", "The length of landmark model: " + landmarkModel.length);
        Log.i("FaceActivity", "The length of leftSymbol model: " + leftSymbolModel.length);
        Log.i("FaceActivity", "The length of rightSymbol model: " + rightSymbolModel.length);
        Log.i("FaceActivity", "The length of poseSymbol model: " + poseModel.length);
        Log.i("FaceActivity", "The length of liveSymbol model: " + livenessModel.length);
        Log.i("FaceActivity", "The length of edgeSymbol model: " + edgeModel.length);
        contentResolver = getContentResolver();
        // Passes the six loaded models to a new FaceHandler, after which the worker calls its
        // static detection methods.
        faceHandler = new FaceHandler(landmarkModel, leftSymbolModel, rightSymbolModel, poseModel, livenessModel,edgeModel);
        t = System.currentTimeMillis() - t;
        Log.i("FaceActivity", "Load raw file eclipsed: " + Long.toString(t) + " ms");
        setContentView(R.layout.activity_face);
        statusText = (TextView) findViewById(R.id.text10);
        animView = (ImageView) findViewById(R.id.img10);

        // 首次加载自动播放声音
        mediaPlayer = MediaPlayer.create(this, R.raw.face_in_frome);
        mediaPlayer.start();
        initPreview();
        try {
            openCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs capture and detection off the UI thread; results come back only through handler
        // messages.
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker polls until three frames are buffered (captureState == 3). Values of
                // 4 or more, set on success, after ten failures, or on teardown, end the loop for
                // good. onCreate clears stopRequested first.
                while (captureState <= 3 && !stopRequested) {
                    // Waits 100 ms once before the first callback request, giving the preview time
                    // to start.
                    if (firstRun) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        firstRun = false;
                    }
                    // Locks the same object that onDestroy locks, so a callback is never requested
                    // on a camera that has been released and set to null.
                    synchronized (activity) {
                        if (camera != null) {
                            camera.setOneShotPreviewCallback(activity);
                        }
                    }
                    if (captureState == 3) {
                        frameData = frames[2];
                        switch (detectMode) {
                            case 0://正脸模式
                                int faceNum = FaceHandler.FACE_detect(frameData, faceBuffer);
                                Log.i("人脸数目faceNum=", "" + faceNum);
                                frontResult = FaceHandler.EXFACE_judge_front(frameData, blurValue, 30);
                                Log.e("====blur====", "" + blurValue[0]);
                                // Passes only when the judge returns 0 and the blur score is above
                                // 60; a score of 60.5 passes, while exactly 60 is recorded as
                                // blurred.
                                if (frontResult == 0 && blurValue[0] > 60) {
                                    Log.e("FaceActivity", "正脸检测通过," +
                                            "ready_front=" + frontResult + "," +
                                            "blur=" + blurValue[0]);
                                    captureState = 0;
                                    failCount = 0;
                                    // The state is reset and the frame stored before the success
                                    // message is posted, so face.jpg exists by the time the UI
                                    // handles case 2.
                                    PictureStorage.save("face.jpg", frameData);
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Message msg = Message.obtain();
                                    msg.arg1 = 2;
                                    handler.sendMessage(msg);
                                } else if (frontResult == 0 && blurValue[0] <= 60) {
                                    Log.e("FaceActivity", "正脸模糊," +
                                            "ready_front=" + frontResult + "," +
                                            "blur=" + blurValue[0]);
                                    errorReasons.add("正脸模糊");
                                    recordFailure(null);
                                } else if (frontResult == -1) {
                                    Log.e("FaceActivity", "正脸检测没通过-基准帧不是正脸," +
                                            "ready_front=" + frontResult);
                                    errorReasons.add("基准帧不是正脸");
                                    recordFailure(null);
                                } else if (frontResult == -2) {
                                    Log.e("FaceActivity", "正脸检测没通过-人脸离屏幕过远," +
                                            "ready_front=" + frontResult);
                                    errorReasons.add("人脸离屏幕过远");
                                    recordFailure(null);
                                } else if (frontResult == -3) {
                                    Log.e("FaceActivity", "正脸检测没通过-检测不到人脸或多张人脸," +
                                            "ready_front=" + frontResult);
                                    errorReasons.add("检测不到人脸或多张人脸(人脸数量=" + faceNum + ")");
                                    recordFailure(null);
                                } else if(frontResult == -5){
                                    Log.e("FaceActivity", "正脸检测没通过-有边框，可能照片、视频攻击," +
                                            "ready_front=" + frontResult);
                                    errorReasons.add("有边框(可能照片视频攻击)");
                                    recordFailure(null);
                                }
                                // A frontResult matched by none of the branches above leaves
                                // captureState at 3, so the next pass judges the same frames[2]
                                // again without counting a failure.
                                break;

                        }
                    }

                }
            }
        });
        workerThread.start();

    }

    /**
     * The stop flag and the state of 4 end the worker loop, and the camera is released under the
     * same lock the worker uses when requesting callbacks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRequested = true;
        captureState = 4;
        synchronized (this) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
    }

    /**
     * Finishing on pause means leaving the screen always ends the capture session instead of
     * resuming it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }


    /**
     * Called once per setOneShotPreviewCallback request. It encodes the NV21 frame to JPEG at
     * quality 100, decodes it, rotates it to upright, and re-encodes it at quality 80 before
     * buffering it. The size is read from this.camera, the field, and not from the callback
     * argument.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters parameters = this.camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        int width = size.width;// 图片的宽
        int height = size.height;// 图片的高

        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height,
                null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream(
                data.length);
        System.out.println("in2");
        if (image.compressToJpeg(new Rect(0, 0, width, height),
                100, stream)) {// 将NV21格式图片，以质量100压缩成JPEG，得到JPEG字节流
            byte[] bytes = stream.toByteArray();// 将图片输出为jpg格式

            Bitmap map_rgb = BitmapFactory.decodeByteArray(bytes, 0,
                    bytes.length);
            // Uses 270 degrees when a front camera exists and 90 otherwise, matching the camera
            // choice in openCamera.
            if (CameraUtils.hasFrontCamera()) {
                currentBitmap = BitmapUtils.rotate(270,map_rgb);
            }else{
                currentBitmap = BitmapUtils.rotate(90,map_rgb);// 图像向右旋转90度
            }
            System.out.println("out2");
            ByteArrayOutputStream stream_rgb = new ByteArrayOutputStream();
            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream_rgb);
            byte[] img_rgb = stream_rgb.toByteArray();
            // Stores frames only while fewer than three are buffered; frames arriving at state 3
            // or later are dropped, so the buffer holds still until recordFailure resets it.
            if (captureState < 3) {
                frames[captureState] = img_rgb;
                captureState++;
            }
            System.out.println("out3");
        }
    }

    /**
     * Restarts the frame animation each time the window gains or loses focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        animView.setBackgroundResource(R.drawable.fir);
        frameAnimation =
                (AnimationDrawable) animView.getBackground();
        frameAnimation.start();

    }

    /**
     * Reapplies the current parameters and restarts the preview on the new surface; it does
     * nothing if the camera failed to open.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
            previewRunning = true;
        }
    }

    /**
     * Attaches the camera to the surface as soon as it exists, since openCamera may have run
     * before the surface was ready.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(previewView.getHolder());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Stops the preview and sets the same stop flags as onDestroy, so the worker stops requesting
     * frames once the surface is gone.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if (camera != null) {
            camera.stopPreview();
        }
        previewRunning = false;
        surfaceHolder = null;
        stopRequested = true;
        captureState = 4;
    }
}
