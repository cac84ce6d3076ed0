/*
 * Runs a camera-based face liveness check with a recorded video. onCreate loads six raw model
 * files into a FaceHandler, opens the camera, and starts a worker thread that keeps asking for one
 * preview frame at a time. onPreviewFrame turns each frame into an upright JPEG and stores it in
 * frames until two are held. The worker then judges the second one: first a frontal-face check,
 * then a check for any of four actions. Results reach the UI thread through uiHandler. Code 1
 * prompts the action, code 2 finishes with result 1001, and code 3 shows the collected fail
 * reasons and finishes with 1002.
 */
package com.example.faceaction;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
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
import cn.oblarex.portol.widget.MessageDialog;

import com.example.face_lib.FaceHandler;
import com.example.utils.BitmapUtils;
import com.example.utils.CameraUtils;
import com.example.utils.PictureStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the preview-frame and surface callback for its own camera and surface. Its monitor
 * guards frameIndex changes and camera release between the worker thread, the camera callback and
 * the UI thread.
 */
public class FaceActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Self-reference used inside the anonymous Runnable and listeners, both as the Context and as
     * the lock that the synchronized methods also use.
     */
    private FaceActivity activity = this;
    /**
     * Built in onCreate and kept in static fields, so it outlives this instance.
     */
    public static FaceHandler faceHandler;
    public static ContentResolver contentResolver;
    /**
     * Raw model bytes from readRawResource, handed to the FaceHandler constructor.
     */
    static byte landmarkModel[];
    static byte leftSymbolModel[];
    static byte rightSymbolModel[];
    static byte poseModel[];
    static byte liveModel[];
    static byte edgeModel[];

    /**
     * Volatile because the worker thread reads it while lifecycle callbacks on the UI thread open
     * and release it.
     */
    private volatile Camera camera;
    private SurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    private Bitmap previewBitmap;

    /**
     * Capture state: 0 and 1 mean frames are still being collected, 2 means frames[1] is ready to
     * judge, and 3 ends the worker loop and blocks any more frame storing.
     */
    private volatile int frameIndex = 0;
    /**
     * Counts rejected frame pairs since the last pass; onErrorFrame ends the check when it reaches
     * 16.
     */
    private int errorTimes = 0;
    private volatile boolean stopped = false;
    private Thread workThread;
    private boolean surfaceReady = false;
    /**
     * Two JPEG slots filled in order by onPreviewFrame; only slot 1 is judged.
     */
    private byte[][] frames = new byte[2][];
    private boolean firstRun = true;
    private TextView tipText;
    private ImageView animImage = null;
    private boolean finishedFlag = false;
    /**
     * 0 while waiting for a frontal face, 1 while waiting for an action.
     */
    private int stepIndex = 0;
    private boolean detectSucceeded = false;
    private boolean resultOk = false;
    private int judgeResult;
    private AnimationDrawable animDrawable = null;
    private byte[] currentFrame;
    /**
     * Output buffer passed to FACE_detect.
     */
    private int[] faceInfo = new int[1024];
    MediaPlayer mediaPlayer;
    long actionEndTime;
    long actionStartTime;
    /**
     * Reasons collect across every rejected attempt and are shown together in the failure dialog
     * as a bracketed list.
     */
    private List<String> failReasons = new ArrayList<>();
    private File videoFile;
    private MediaRecorder mediaRecorder;

    /**
     * Sets frameIndex to 3, which stops the worker loop and makes later onErrorFrame calls return
     * at once. It then posts success code 2 and clears the error count.
     */
    private synchronized void onSuccess(Message msg) {
        frameIndex = 3;
        Message message1 = Message.obtain();
        message1.arg1 = 2;
        uiHandler.sendMessage(message1);
        errorTimes = 0;
    }

    /**
     * Reads the whole resource in 1024-byte chunks into a buffer sized from available() plus 1024
     * spare bytes. It returns that whole buffer, so the array length is available()+1024 and not
     * the count of bytes read. On IOException it returns whatever was assigned before the throw,
     * which is null if it fails before allocation.
     */
    @SuppressLint("NewApi")
    public static byte[] readRawResource(Context context, int id) {
        byte[] result = null;
        try (InputStream inputStream = context.getResources().openRawResource(id)) {
            int len = inputStream.available();
            Log.i("test", len + "  -----");
            byte[] buffer = new byte[len+1024];
            result = buffer;
            int c = 0;
            int off = 0;
            // Each read asks for at most 1024 bytes at the running offset and stops when read
            // returns -1.
            while ((c = inputStream.read(buffer, off, 1024)) >= 0) {
                off += c;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rejects the current frame pair. It resets frameIndex to 0 so onPreviewFrame collects two new
     * frames, and counts the attempt. It does nothing once frameIndex is 3, so a finished check is
     * never reopened.
     */
    private synchronized void onErrorFrame(Message msg) {
        if (frameIndex == 3) {
            return;
        }
        frameIndex = 0;
        errorTimes++;
        Log.e("==errorTimes===",errorTimes+"");
        // Equality test. In step 1 every fully failed pair adds exactly 4, so 0, 4, 8, 12 and then
        // 16 reach it on the fourth straight failed pair.
        if (errorTimes == 16) {
            frameIndex = 3;
            Message message1 = Message.obtain();
            message1.arg1 = 3;
            uiHandler.sendMessage(message1);
        }
    }

    /**
     * Returns the index of the first camera with the requested facing, or 0 when none matches.
     */
    static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    private void initPreview() {
        previewView = (SurfaceView) findViewById(R.id.preview);
        surfaceHolder = previewView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Ends the check at once with failure code 3, without counting attempts.
     */
    private synchronized void onFailure(Message msg) {
        frameIndex = 3;
        Message message1 = Message.obtain();
        message1.arg1 = 3;
        uiHandler.sendMessage(message1);
    }


    /**
     * Prefers the front camera and falls back to the back camera. It fixes the preview size at
     * 640x480, which is the size onPreviewFrame reads back to decode frames. It starts the preview
     * and then configures the recorder for this camera.
     */
    private void openCamera() throws IOException {
        if (CameraUtils.hasFrontCamera()) {
            camera = Camera.open(findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT));
        } else {
            camera = Camera.open(findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK));
        }
        //设置预览旋转角度和预览尺寸
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        // 640x480 matches the video size set in prepareRecorder.
        parameters.setPreviewSize(640,480);
        camera.setParameters(parameters);
        camera.setPreviewDisplay(surfaceHolder);
        camera.startPreview();
        prepareRecorder();
    }


    /**
     * Creates the recorder only if none exists, then sets it up on the current camera. Sources are
     * set before the output format, and encoders and sizes after it, as MediaRecorder's state
     * order requires. Any failure is only logged, so recording may later fail in startRecording.
     */
    private void prepareRecorder() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        if (camera != null) {
            try {
                // Needs an opened camera; when the camera is null the else branch only logs.
                mediaRecorder.setCamera(camera);
                //麦克风
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                //摄像头
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                //输出格式为mp4
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                //音频为AAC
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                //视频为H264
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                //设置分辨率
                mediaRecorder.setVideoSize(640, 480);
                //帧率为每秒30帧
                mediaRecorder.setVideoFrameRate(30);
                //设置比特率
                mediaRecorder.setVideoEncodingBitRate(3145728);
                //设置录制时间(毫秒)
                mediaRecorder.setMaxDuration(1000 * 10);
                //设置横向竖向显示
                if (CameraUtils.hasFrontCamera()) {
                    // 270 for the front camera and 90 for the back camera, the same angles
                    // onPreviewFrame uses to rotate frames upright.
                    mediaRecorder.setOrientationHint(270);
                } else {
                    mediaRecorder.setOrientationHint(90);
                }
                //设置存放路径
                String path = Environment.getExternalStorageDirectory().getPath();
                File file = new File(path + "/DCIM/Camera/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The same file name is used on each run, so each recording replaces the last one.
                String fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/FaceVideo.mp4";
                videoFile = new File(fileName);
                if (videoFile.exists()) {
                    videoFile.createNewFile();
                }
                mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            } catch (Exception e) {
                Log.e("初始化录像失败", e.toString());
            }

        } else {
            Log.e("视频录制", "摄像头未初始化！");
        }
    }

    /**
     * prepare must come before start. camera.unlock hands the camera to the recorder, which cannot
     * use it while the app holds the lock.
     */
    private void startRecording() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.prepare();
                camera.unlock();
                mediaRecorder.start();
            } else {
                // After stopRecording has released and nulled the recorder, this branch opens the
                // camera again, and that call builds a fresh recorder through prepareRecorder.
                openCamera();
                mediaRecorder.prepare();
                camera.unlock();
                mediaRecorder.start();
            }
        } catch (IOException e) {
            Log.e("开始视频录制异常", e.toString());
        }
    }

    /*停止录像*/
    private void stopRecording() {
        // stop throws if nothing usable was recorded. The partial file is then deleted, and the
        // recorder is still reset and released.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                Log.e("停止录制视频异常", e.toString());
                //如果停止出错就删除掉这次录制的视频
                if (videoFile != null && videoFile.exists()) {
                    videoFile.delete();
                }
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            // Nulling the field makes a later startRecording take the reopen path.
            mediaRecorder = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        stopped = false;
        long startTime = System.currentTimeMillis();
        // Loading is timed from startTime and logged in milliseconds.
        landmarkModel = readRawResource(getApplicationContext(),R.raw.landmark);
        leftSymbolModel = readRawResource(getApplicationContext(),R.raw.left);
        rightSymbolModel = readRawResource(getApplicationContext(),R.raw.right);
        poseModel = readRawResource(getApplicationContext(),R.raw.pose);
        liveModel = readRawResource(getApplicationContext(),R.raw.mobileliveness);
        edgeModel = readRawResource(getApplicationContext(),R.raw.edgeliveness);

        Log.i("FaceActivity","The length of landmark model: " + landmarkModel.length);
        Log.i("FaceActivity","The length of leftSymbol model: " + leftSymbolModel.length);
        Log.i("FaceActivity","The length of rightSymbol model: " + rightSymbolModel.length);
        Log.i("FaceActivity","The length of poseSymbol model: " + poseModel.length);
        Log.i("FaceActivity","The length of liveSymbol model: " + liveModel.length);
        Log.i("FaceActivity","The length of edgeSymbol model: " + edgeModel.length);

        contentResolver = getContentResolver();
        faceHandler = new FaceHandler(landmarkModel, leftSymbolModel, rightSymbolModel, poseModel, liveModel, edgeModel);
        String a = Long.toString(System.currentTimeMillis() - startTime);
        Log.i("FaceActivity","Load raw file eclipsed: " + a + " ms");
        setContentView(R.layout.activity_face);
        Log.e("------onCreate-----","------onCreate-----");
        tipText = (TextView) findViewById(R.id.text10);
        animImage = (ImageView) findViewById(R.id.img10);
        mediaPlayer = MediaPlayer.create(activity,R.raw.face_in_frome);
        mediaPlayer.start();
        initPreview();
        faceHandler.FACE_detect_init();
        try {
            openCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Loops until frameIndex is 3 or stopped is set, re-arming a one-shot preview callback on
        // each pass without sleeping. It acts only when frameIndex is 2, meaning two frames are
        // stored.
        workThread = new Thread(new Runnable() {

            @Override
            public void run() {

                while (frameIndex < 3 && !stopped) {
                    // Delays the first frame request by 100 ms, once only.
                    if (firstRun) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        firstRun = false;
                    }
                    // Locks the activity so onDestroy cannot release the camera between the null
                    // check and the call.
                    synchronized (activity) {
                        if (camera != null) {
                            camera.setOneShotPreviewCallback(activity);
                        }
                    }
                    if (frameIndex == 2) {
                        // Judges the second of the two stored frames.
                        currentFrame = frames[1];
                        switch (stepIndex) {
                            case 0:
                                int faceNum = faceHandler.FACE_detect(currentFrame, faceInfo);
                                Log.i("人脸数目faceNum=", "" + faceNum);
                                Log.e("image1=",currentFrame.toString());
                                // Result codes: 0 passes. -1 to -4 reject this pair through
                                // onErrorFrame, adding a reason. -5 ends the check at once through
                                // onFailure. Any other value changes nothing, so frameIndex stays
                                // 2 and the same frame is judged again on the next pass.
                                judgeResult = faceHandler.EXFACE_ready_to_judge(currentFrame,-1);
                                if (judgeResult == 0) {
                                    // Moving to step 1 and resetting frameIndex and errorTimes
                                    // makes the next two captured frames the action frames, with a
                                    // fresh error budget.
                                    stepIndex++;
                                    Log.e("FaceActivity", "正脸检测通过,ready_judge=" + judgeResult);
                                    frameIndex = 0;
                                    errorTimes = 0;
                                    //存一下基准帧
                                    PictureStorage.save("face.jpg", currentFrame);
                                    // The worker pauses 1 s and only then posts code 1, which
                                    // plays the action prompt and records actionStartTime.
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Message message2 = Message.obtain();
                                    message2.arg1 = 1;
                                    uiHandler.sendMessage(message2);

                                } else if (judgeResult == -1) {
                                    Log.e("FaceActivity", "正脸检测没通过-基准帧不是正脸，ready_judge=" + judgeResult);
                                    failReasons.add("基准帧不是正脸");
                                    onErrorFrame(null);
                                } else if (judgeResult == -2) {
                                    Log.e("FaceActivity", "正脸检测没通过-人脸离屏幕过远，ready_judge=" + judgeResult);
                                    failReasons.add("人脸离屏幕过远");
                                    onErrorFrame(null);
                                } else if (judgeResult == -3) {
                                    Log.e("FaceActivity", "正脸检测没通过-检测不到人脸或多张人脸，ready_judge=" + judgeResult);
                                    failReasons.add("检测不到人脸或多张人脸(人脸数量=" + faceNum + ")");
                                    onErrorFrame(null);
                                } else if (judgeResult == -4) {
                                    Log.e("FaceActivity", "正脸检测没通过-不是真人（照片、视频攻击），ready_judge=" + judgeResult);
                                    failReasons.add("不是真人（照片、视频攻击）");
                                    onErrorFrame(null);
                                } else if (judgeResult == -5) {
                                    Log.e("FaceActivity", "正脸检测没通过-有边框，（照片、视频攻击），ready_judge=" + judgeResult);
                                    failReasons.add("有边框(可能照片视频攻击)");
                                    onFailure(null);
                                }break;
                            case 1:
                                Log.e("FaceActivity", "随意一个动作step------");
                                //存一下当前帧
                                Log.e("image2=",currentFrame.toString());

                                PictureStorage.save("faceAction.jpg", currentFrame);
                                // Action types are judged in the order 0, 2, 3, 1. The results are
                                // then handled in the order face, mouth, pose, eye.
                                int judge_action_face = faceHandler.EXFACE_judge_action(currentFrame, 0);
                                int judge_action_mouth = faceHandler.EXFACE_judge_action(currentFrame, 2);
                                int judge_action_pose = faceHandler.EXFACE_judge_action(currentFrame, 3);
                                int judge_action_eye = faceHandler.EXFACE_judge_action(currentFrame, 1);
                                actionEndTime = System.currentTimeMillis();
                                String b = Long.toString(actionEndTime - actionStartTime);
                                Log.i("FaceActivity","Load raw file eclipsed: " + b + " ms");
                                Log.e("FaceActivity", "judge_action_face ====== " + judge_action_face);
                                Log.e("FaceActivity", "judge_action_mouth==== " + judge_action_mouth);
                                Log.e("FaceActivity", "judge_action_pose==== " + judge_action_pose);
                                Log.e("FaceActivity", "judge_action_eye====== " + judge_action_eye);
                                // The first passing action ends the check through onSuccess; the
                                // later failing checks still add their reasons but return early
                                // from onErrorFrame. For example, face fails, so errorTimes is 1
                                // and frameIndex is 0. Mouth passes, so frameIndex is 3 and
                                // errorTimes is 0. Pose fails: its reason is added, but no error
                                // is counted. Each further pass posts another code 2.
                                if (judge_action_face == 1) {
                                    Log.e("FaceActivity", "judge_action_face = 1,通过");

                                    onSuccess(null);
                                } else {
                                    Log.e("FaceActivity", "judge_action_face = face 没有动作，不通过");
                                    failReasons.add("检测不到摇头");
                                    onErrorFrame(null);
                                }
                                if (judge_action_mouth == 1) {
                                    Log.e("FaceActivity", "judge_action_mouth = 1,通过");
                                    onSuccess(null);
                                } else {
                                    Log.e("FaceActivity", "judge_action_mouth = mouth 没有动作，不通过");
                                    failReasons.add("检测不到张嘴");
                                    onErrorFrame(null);
                                }
                                if (judge_action_pose == 1) {
                                    Log.e("FaceActivity", "judge_action_pose = 1,通过");
                                    onSuccess(null);
                                } else {
                                    Log.e("FaceActivity", "judge_action_pose = pose 没有动作，不通过");
                                    failReasons.add("检测不到点头");
                                    onErrorFrame(null);
                                }
                                if (judge_action_eye == 1) {
                                    Log.e("FaceActivity", "judge_action_eye = 1,通过");

                                    onSuccess(null);
                                } else {
                                    Log.e("FaceActivity", "judge_action_eye = eye 没有动作，不通过");
                                    failReasons.add("检测不到闭眼");
                                    onErrorFrame(null);
                                }
                                break;
                        }
                    }
                }
            }
        });
        workThread.start();
    }



    /**
     * Created on the UI thread with its default Looper, so the worker's messages are handled where
     * views may be touched. arg1 carries the code.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                // Step 0 passed. It swaps the opening sound for the action prompt, starts the
                // action animation and marks when the action timing begins.
                case 1: {
                    Log.e("FaceActivity","flag = " + msg.arg1);
                    tipText.setText("请您不用距离屏幕过远");
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                    actionStartTime = System.currentTimeMillis();
                    mediaPlayer = MediaPlayer.create(activity,R.raw.face_eye_mouse);
                    mediaPlayer.start();
                    animImage.setBackgroundResource(R.drawable.anim);
                    animDrawable = (AnimationDrawable) animImage.getBackground();
                    animDrawable.start();
                    break;
                }
                // Returns result code 1001 with an empty intent and finishes.
                case 2: {
                    Log.e("FaceActivity","检测成功 flag = " + msg.arg1);
                    tipText.setText("检测成功");
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    detectSucceeded = true;
                    resultOk = true;
                    frameIndex = 3;
                    Intent intent = new Intent();
                    // The break sits after this block's closing brace, so case 2 does not run on
                    // into case 3.
                    setResult(1001, intent);
                    finish();
                }
                break;
                case 3: {
                    Log.e("FaceActivity","检测失败 flag = " + msg.arg1);
                    tipText.setText("检测失败");
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    // The dialog is skipped if the activity is already finishing. Otherwise it
                    // cannot be cancelled, so only its button sets result 1002 and finishes.
                    if(!isFinishing()){
                        MessageDialog dialog= MessageDialog.create(activity, "检测失败！",  failReasons.toString(), "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                setResult(1002, intent);
                                dialogInterface.cancel();
                                finish();
                            }
                        });
                        dialog.show();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Setting stopped and frameIndex to 3 makes the worker loop exit on its next check.
        stopped = true;
        frameIndex = 3;
        stopRecording();
        // Released under the same lock the worker holds when it re-arms the preview callback.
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
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the foreground stops recording and ends the activity; there is no resume path.
        super.onPause();
        stopRecording();
        finish();
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        Log.e("FaceActivity","onPreviewFrame");
        {
            // Reads the size from the field camera, not from the camera argument.
            Camera.Parameters parameters = this.camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int w = size.width;
            int h = size.height;
            YuvImage image = new YuvImage(bytes, ImageFormat.NV21, w, h, null);
            // Convert to jpg
            Rect rect = new Rect(0, 0, w, h);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);
            System.out.println("in2");
            if (image.compressToJpeg(rect, 100, baos)) {
                // Output to byte stream
                byte[] data = baos.toByteArray();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (CameraUtils.hasFrontCamera()) {
                    previewBitmap = BitmapUtils.rotate(270, bitmap);
                } else {
                    previewBitmap = BitmapUtils.rotate(90, bitmap);
                }
                System.out.println("out2");
                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                previewBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos2);
                data = baos2.toByteArray();
                Log.e("frameIndex=",""+frameIndex);
                // Shares the monitor with onErrorFrame, onSuccess and onFailure, so storing a
                // frame and resetting frameIndex never interleave.
                synchronized (this) {
                    if (frameIndex < 2) {
                        frames[frameIndex] = data;
                        frameIndex++;
                    }
                }
                System.out.println("out3");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on each focus gain and loss, restarting the first animation and replacing the one
        // case 1 of uiHandler set.
        super.onWindowFocusChanged(hasFocus);
        animImage.setBackgroundResource(R.drawable.fir);
        animDrawable = (AnimationDrawable) animImage.getBackground();
        animDrawable.start();
    }

    //SurfaceHolder.Callback
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Re-applies the camera's own parameters unchanged, then rebinds the display and restarts
        // the preview.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            try {
                camera.setPreviewDisplay(this.surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
            surfaceReady = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(previewView.getHolder());
                camera.startPreview();
                startRecording();
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            camera.stopPreview();
        }
        surfaceReady = false;
        this.surfaceHolder = null;
        stopped = true;
        frameIndex = 3;
    }
}
