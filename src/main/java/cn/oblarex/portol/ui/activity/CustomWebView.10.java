package cn.oblarex.portol.ui.activity;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.util.OKHttp3Tool;
import cn.oblarex.portol.widget.LoadingDialog;
import cn.oblarex.portol.widget.MessageDialog;

import com.a.a.f;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends PortolBaseActivity implements View.OnClickListener {

    // WebView对象
    public WebView webView;
    // 当前选择或录制的文件路径
    public String currentUrl;
    public static boolean debugMode = false;

    // 回调方法
    public String callbackName;
    public String faceCallbackName;
    public String callbackName2;
    public String callbackData;
    // 文件信息domId
    public String cardNumber, baseUrl, merchantId, channel, bizType;
    // 活体检测序列号
    public String cachedResult;

    //照片信息
    public String fileName, appId, photoPath, fileType, filePathDomId;

    public boolean debugEnabled = false;
    public boolean cancelled;
    // 是否需要base64位字符串
    public boolean fileNeedsBase64;
    public ArrayList<String> deviceAddresses;

    Intent intent;
    public Handler handler;

    public boolean nfcEnabled;

    // js回调方法名
    public String errorCallback;
    public String cardNo;
    public String cardHolder;
    //扫描回调方法名
    public String pageTitle;
    //手机号
    public String phoneNumber;
    //人脸比对地址
    public String faceUrl;

    private MessageDialog alertDialog;

    //提示框
    public LoadingDialog loadingDialog;
    private Handler delayHandler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Intent intent = data;
        if (resultCode == 1) { // 获取回调返回的结果
            final String jsMethod = intent.getStringExtra("jsMethod");
            final String jsValue = intent.getStringExtra("jsValue");

            Log.e("上个页面传来的参数", jsMethod + "/" + jsValue);

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + jsMethod + "('" + jsValue + "')");
                }
            });
        }

        if (resultCode == 2) {
            final String jsScript = intent.getExtras().getString("jsStr");

            Log.e("上个页面传来的参数", jsScript);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + jsScript);
                }
            });
        }

        //拍照结果回调
        if (requestCode == 3 && resultCode == RESULT_OK) {
            Log.e("当前线程", Thread.currentThread().toString());

            loadingDialog.show("图片压缩中...");

            @SuppressLint("HandlerLeak") final Handler progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) loadingDialog.dismiss();
                    super.handleMessage(msg);
                }
            };

            //后台线程压缩图片
            ExecutorService es = Executors.newCachedThreadPool();
            es.execute(new Runnable() {
                @Override
                public void run() {
                    File imageFile = null;
                    if (photoPath != null) {
                        imageFile = new File(photoPath);
                        imageFile.setReadOnly();                    //文件只读
                    }

                    if (imageFile != null) {
                        Bitmap bitmap = new c.a.a.a_2.a_3(CustomWebView.this)
                                .a(80)
                                .a(510.0F)
                                .b(680.0F)
                                .a()
                                .b(imageFile);

                        //获取当前压缩文件流 同时更新文件
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(photoPath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        String result = "";
                        String resultJson;

                        if (nfcEnabled) {//返回base64位字符串
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] bitmapInfoByteArray = baos.toByteArray();
                            result = Base64.encodeToString(bitmapInfoByteArray, Base64.DEFAULT);
                        }

                        if (cancelled) {
                            Map<String, Object> imageMap = new HashMap<>();
                            if (nfcEnabled) imageMap.put("imageB", result);
                            resultJson = new f().a(imageMap);
                            Log.e("拍照回调", resultJson);

                            if (imageFile.exists()) imageFile.delete();

                            final String jsonStr = resultJson;
                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {//回调js拍照方法
                                    webView.loadUrl("javascript:" + errorCallback + "('" + jsonStr + "')");
                                }
                            }, 100);
                        } else {
                            Map<String, Object> maps = new HashMap<>();
                            maps.put("fileIdDomId", bizType);
                            maps.put("fileNameDomId", channel);
                            maps.put("filePathDomId", merchantId);
                            maps.put("fileId", appId);
                            maps.put("fileName", fileName);
                            maps.put("filePath", photoPath);

                            if (nfcEnabled) {
                                maps.put("fileImage", result);
                                maps.put("imageSize", formatFileSize(photoPath));
                            }
                            resultJson = new f().a(maps);
                            Log.e("拍照回调", resultJson);

                            final String jsonStr = resultJson;
                            webView.post(new Runnable() {
                                @Override
                                public void run() {//回调js拍照方法，将照片的路径地址返回去
                                    webView.loadUrl("javascript:" + errorCallback + "(" + jsonStr + ")");
                                }
                            });
                        }
                        progressHandler.sendEmptyMessage(1);
                    }
                }
            });
        }

        //  文件选择回调
        if (requestCode == 4 && resultCode == RESULT_OK) {
            loadingDialog.show("图片压缩中...");

            @SuppressLint("HandlerLeak") final Handler progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) loadingDialog.dismiss();
                    super.handleMessage(msg);
                }
            };

            //后台线程压缩图片
            ExecutorService es = Executors.newCachedThreadPool();
            es.execute(new Runnable() {
                @Override
                public void run() {
                    currentUrl = intent.getStringExtra("result_file_path");

                    Log.e("选择的文件路径", currentUrl);

                    String[] cardHolders = currentUrl.split("/");
                    cardHolder = cardHolders[cardHolders.length - 1];
                    cardNo = UUID.randomUUID() + "";


                    byte[] bitmapBytes = null;
                    if (currentUrl.contains(".jpg") || currentUrl.contains(".png") || currentUrl.contains(".PNG") || currentUrl.contains(".JPG")) {
                        File imageFile = new File(currentUrl);

                        Bitmap bitmap = new c.a.a.a_2.a_3(CustomWebView.this)
                                .a(510.0F)
                                .b(680.0F)
                                .a(80)
                                .a()
                                .b(imageFile);

                        //获取当前压缩文件流
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(currentUrl);
                            //更新压缩文件
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (fileNeedsBase64) {
                            //将生成的图片转为Base64位字符串
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            bitmapBytes = baos.toByteArray();
                            Log.e("选择文件Base64字符串", Base64.encodeToString(bitmapBytes, Base64.DEFAULT));
                        }

                        Map<String, Object> maps = new HashMap<>();
                        maps.put("fileIdDomId", cardNumber);
                        maps.put("fileNameDomId", baseUrl);
                        maps.put("filePathDomId", filePathDomId);
                        maps.put("fileType", fileType);
                        maps.put("fileId", cardNo);
                        maps.put("fileName", cardHolder);
                        maps.put("filePath", currentUrl);
                        if (fileNeedsBase64) maps.put("fileImage", Base64.encodeToString(bitmapBytes, Base64.DEFAULT));

                        final String resultJson = new f().a(maps);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + callbackName + "(" + resultJson + ")");
                            }
                        });
                        progressHandler.sendEmptyMessage(1);
                    }

                }
            });
        }


        //系统相机对图片和视频进行录入
        if (requestCode == 6 && resultCode == RESULT_OK) {
            loadingDialog.show("图片压缩中...");

            @SuppressLint("HandlerLeak") final Handler progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) loadingDialog.dismiss();
                    else if (msg.what == 2) {
                        //设置对话框弹出文字和标题
                        alertDialog = MessageDialog.create(CustomWebView.this, "提示", "当前SD卡不可用，请检测SD卡是否可用", "好", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.cancel();
                            }
                        });
                        alertDialog.show();
                        alertDialog.setCancelable(false);//点击后退不会消失
                        alertDialog.setCanceledOnTouchOutside(false);//点击屏幕不取消对话框
                    }
                    super.handleMessage(msg);
                }
            };

            //后台线程处理图片和视频
            ExecutorService es = Executors.newCachedThreadPool();
            es.execute(new Runnable() {
                @Override
                public void run() {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断SD卡是否可用
                        byte[] bitmapBytes = null;
                        if (fileType.equals("image_file")) {//只有是图片文件的时候进行压缩
                            File imageFile = new File(currentUrl);

                            Bitmap bitmap = new c.a.a.a_2.a_3(CustomWebView.this)
                                    .a(80)
                                    .a(510.0F)
                                    .b(680.0F)
                                    .a()
                                    .b(imageFile);

                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(currentUrl);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            if (fileNeedsBase64) {//将生成的图片转为Base64位字符串
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                bitmapBytes = baos.toByteArray();
                                Log.e("选择文件Base64字符串", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                            }
                        }

                        if (!fileType.equals("image_file")) {//录像回调
                            FileInputStream inputStream = null;
                            FileOutputStream fileOutputStream = null;
                            String dir, videoPath = null;

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            String format = dateFormat.format(new Date());
                            cardHolder = "VID_" + format + ".mp4"; //video/mp4格式
                            cardNo = UUID.randomUUID() + "";

                            Log.e("SD卡根路径", Environment.getExternalStorageDirectory().getPath());
                            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/");
                            if (!file.exists()) file.mkdirs(); //如果路径不存在 就新建文件夹

                            dir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + cardHolder;
                            currentUrl = dir;

                            try {
                                //获取输出流
                                fileOutputStream = new FileOutputStream(currentUrl);
                                //获取Uri对应的文件路径
                                videoPath = getFilePathFromUri(CustomWebView.this, intent.getData());
                                //录制视频时候的路径
                                Log.e("系统自带拍摄视频保存路径", videoPath);
                                inputStream = getContentResolver().openAssetFileDescriptor(intent.getData(), "r").createInputStream();

                                //write inputStream to fileOutputStream
                                byte[] buffer = new byte[1024]; //缓冲区数据
                                int length;
                                while ((length = inputStream.read(buffer)) > 0) {
                                    fileOutputStream.write(buffer, 0, length);
                                }
                            } catch (FileNotFoundException e) {
                                Log.e("FileNotFoundException", e.toString());

                                e.printStackTrace();
                            } catch (IOException e) {
                                Log.e("IOException", e.toString());
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (videoPath != null) {
                                        //获取到路径 删除源机路径录像
                                        File f = new File(videoPath);
                                        if (f.exists() && f.isFile()) {
                                            f.delete();
                                        }
                                    }

                                    if (fileType.equals("video_file")) {
                                        inputStream.close();
                                    }
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        Map<String, Object> maps = new HashMap<>();
                        maps.put("fileIdDomId", cardNumber);
                        maps.put("fileNameDomId", baseUrl);
                        maps.put("filePathDomId", filePathDomId);
                        maps.put("fileType", fileType);
                        maps.put("fileId", cardNo);
                        maps.put("fileName", cardHolder);
                        maps.put("filePath", currentUrl);
                        if (fileNeedsBase64) maps.put("fileImage", Base64.encodeToString(bitmapBytes, Base64.DEFAULT));

                        final String resultJson = new f().a(maps);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + callbackName + "(" + resultJson + ")");
                            }
                        });
                        progressHandler.sendEmptyMessage(1);

                    } else { //SD卡不可用，进行提示
                        Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                        progressHandler.sendEmptyMessage(2);
                    }
                }
            });
        }

        //扫描结果
        else if (requestCode == 7) {//这里处理扫描结果
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.getInt("result_type") == 1) {//解析成功
                        final String parseResult = bundle.getString("result_string");

                        Log.e("解析结果:", parseResult);

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + pageTitle + "(" + toJsString(parseResult) + ")");
                            }
                        });

                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        //活体检测
        else if (requestCode == 8) {
            if (resultCode == 1001) {
                String serialNumber = cachedResult;
                String videoUrl = "http://ip:port/video-uploader/upload?serialNum=" + serialNumber + "&videoType=mp4";
                String videoAddress = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/FaceVideo.mp4";

                File file = new File(videoAddress);
                if (file.exists()) {//上传录像
                    uploadImage(videoUrl, serialNumber, videoAddress);
                } else {
                    Map<String, String> stringMap = new HashMap<>();
                    stringMap.put("retMsg", "视频文件不存在！录像上传失败");
                    stringMap.put("retCode", "-1");
                    final String resultJson = new f().a(stringMap);
                    Log.e("活体检测回调", resultJson);

                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + errorCallback + "('" + resultJson + "')");
                        }
                    }, 100);
                }
            } else {//活体检测失败
                Log.e("活体检测失败", "1002");
            }
        }

        //人脸识别回调
        else if (requestCode == 9) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    //读取人脸照片
                    final Bitmap faceBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/FsopFacePhoto.jpg");

                    if (faceBitmap != null) {
                        //提示框
                        delayHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.show("正在进行人脸比对中...");
                                loadingDialog.dialog.setCancelable(false);
                                loadingDialog.dialog.setCanceledOnTouchOutside(false);
                            }
                        });

                        //将bitmap变成Base64字符串
                        String normalBitmapStr = bitmapToBase64(faceBitmap);
                        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/FsopFacePhoto.jpg");
                        if (file.exists()) file.delete();

                        final Map<String, Object> params2 = new HashMap<>();
                        params2.put("msidn", phoneNumber);
                        params2.put("fimage", normalBitmapStr);

                        OKHttp3Tool okHttp = new OKHttp3Tool(faceUrl, params2);
                        okHttp.setOkHttpCallBack(new Callback() {//异步请求网络数据
                            @Override
                            public void onFailure(Call request, IOException e) {
                                Log.e("人脸识别调用失败", e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        MessageDialog messageDialog = MessageDialog.create(CustomWebView.this, "提示", "人脸识别调用失败,请重新尝试！", "确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        messageDialog.show();
                                        messageDialog.setCanceledOnTouchOutside(false);
                                        messageDialog.setCancelable(false);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call request, Response response) {
                                final String resultJson = response.e().e();
                                Log.e("人脸识别请求成功", resultJson);

                                /**
                                 * 针对人脸识别返回的结果，我们做一些判断
                                 */
                                try {
                                    JSONObject json = new JSONObject(resultJson);
                                    String retCode = json.getString("retCode");
                                    if (!retCode.equals("1")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismiss();
                                                MessageDialog messageDialog = MessageDialog.create(CustomWebView.this, "提示", "人脸识别调用失败,请重新尝试！", "确认", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                messageDialog.show();
                                                messageDialog.setCanceledOnTouchOutside(false);
                                                messageDialog.setCancelable(false);
                                            }
                                        });
                                    } else {
                                        //延时100毫秒后回调js
                                        webView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismiss();
                                                webView.loadUrl("javascript:" + faceCallbackName + "('" + resultJson + "')");
                                            }
                                        }, 100);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    return null;
                }
            }.execute();
        }

        else if (requestCode == 888 && resultCode == RESULT_OK) {
            webView.loadUrl("javascript:onSuccess()");
        }
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }
}
