package cn.oblarex.portol.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.PreferenceStore;
import cn.oblarex.portol.interfaces.IDCardInfo;
import cn.oblarex.portol.util.CommonMethod;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.GoogleAddressBean;
import cn.oblarex.portol.util.OKHttp3Tool;
import cn.oblarex.portol.widget.LoadingDialog;

import com.google.gson.Gson;
import com.lanvovel.idcard.OTGReadCardAPI;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends PortolBaseActivity implements View.OnClickListener {

    public static boolean debugMode = false;
    public boolean debugEnabled = false;


    public WebView webView;

    public LoadingDialog loadingDialog;

    public String callbackName;

    public String cachedResult;

    public Handler handler;

    public String nfcCallback2;

    public String deviceCallback;

    private String idCardCallback;  // 读取身份证回调

    public String asyncCallback;

    public String errorCallback;  // 活体检测错误回调

    private String locationCallback;  // 地图定位回调


    public boolean cancelled;

    public boolean fileNeedsBase64;

    private OTGReadCardAPI otgCardReader;  // 亿数身份证读卡器


    Intent intent;

    private double latitude;

    private double longitude;

    private String address;

    private OkHttpClient httpClient;

    private void sendReadResult(final int status, boolean isOk) {
        final JSONObject jsView = new JSONObject();
        try {
            jsView.put("deviceType", "2");
            jsView.put("deviceName", "亿数");
            if (90 == status) {
                jsView.put("readName", fullWidthToHalfWidth(otgCardReader.Name()));
                jsView.put("readIdNo", fullWidthToHalfWidth(otgCardReader.CardNo()));
                jsView.put("readAddress", fullWidthToHalfWidth(otgCardReader.Address()));
                jsView.put("phone_type", Build.MODEL);
                String photoBase64 = Base64.encodeToString(otgCardReader.GetImage(), Base64.DEFAULT);
                jsView.put("imageA", photoBase64);  // 加个A
                jsView.put("certeffdate", otgCardReader.Activity().substring(0, 8));
                jsView.put("certexpdate", otgCardReader.Activity().substring(8));

                jsView.put("idCardSex", otgCardReader.SexL().trim());
                jsView.put("idCardNation", CommonMethod.formatNation(otgCardReader.NationL()));
                jsView.put("idCardBirth_Year", otgCardReader.Born().substring(0, 4));
                jsView.put("idCardBirth_Month", CommonMethod.trimZeroOfAhead(otgCardReader.Born().substring(4, 6)));
                jsView.put("idCardBirth_Day", CommonMethod.trimZeroOfAhead(otgCardReader.Born().substring(6, 8)));
                jsView.put("idCardOrganization", fullWidthToHalfWidth(otgCardReader.Police()));
                jsView.put("idCardValidity", CommonMethod.formatValidityDate(otgCardReader.Activity().substring(0, 8) +
                        "-" + otgCardReader.Activity().substring(8)));
                if ("J".equals(otgCardReader.getCardType())) {
                    if ((otgCardReader.CardNo() != null) && fullWidthToHalfWidth(otgCardReader.CardNo().trim()).startsWith("830000")) {
                        jsView.put("idCardType", "IdCardTW");
                    } else {
                        jsView.put("idCardType", "IdCardGA");
                    }
                    jsView.put("passNumber", otgCardReader.getPassNumber());
                    jsView.put("issuesNums", otgCardReader.getIssueFrequency());
                } else if ("I".equals(otgCardReader.getCardType())) {
                    jsView.put("idCardType", "IdCardForeigners");
                } else {
                    jsView.put("idCardType", "IdCard");
                }
                if (isOk) {
                    jsView.put("retCode", "0");
                    jsView.put("retMsg", "读取成功");
                    jsView.put("status", "2");
                    // 存储数据
                    IDCardInfo idCardInfo = new IDCardInfo();
                    idCardInfo.setIdCardName(otgCardReader.Name());
                    idCardInfo.setIdCardSex(otgCardReader.SexL());
                    idCardInfo.setIdCardNation(otgCardReader.NationL());
                    idCardInfo.setIdCardBirth(otgCardReader.Born());
                    idCardInfo.setIdCardAddress(otgCardReader.Address());
                    idCardInfo.setIdCardIDNum(otgCardReader.CardNo());
                    idCardInfo.setIdCardImgBase64Str(photoBase64);
                    idCardInfo.setIdCardOrganization(otgCardReader.Police());
                    idCardInfo.setIdCardValidity(otgCardReader.Activity().substring(0, 8) + "-" +
                            otgCardReader.Activity().substring(8));
                    if ("J".equals(otgCardReader.getCardType())) {
                        idCardInfo.setIdCardTypeStr("1");
                    } else if ("I".equals(otgCardReader.getCardType())) {
                        idCardInfo.setIdCardTypeStr("2");
                    } else {
                        idCardInfo.setIdCardTypeStr("0");
                    }
                    idCardInfo.setIdCardPassNumber(otgCardReader.getPassNumber());
                    idCardInfo.setIdCardNumberOfIssues(otgCardReader.getIssueFrequency());
                    Constants.idCardInfo = idCardInfo;
                    if (decodeBase64Bitmap(Constants.idCardInfo.getIdCardImgBase64Str()) == null) {
                        jsView.put("retCode", "2");
                        jsView.put("retMsg", "身份证头像数据读取空白，请更换蓝牙设备或手机重新读取");
                        jsView.put("status", "2");
                    }
                } else {
                    jsView.put("retCode", "-99");
                    jsView.put("retMsg", "未查询到读卡记录，请重新读取");
                    jsView.put("status", "1");
                }
            } else if (2 == status) {
                jsView.put("retCode", "1");
                jsView.put("retMsg", "接收数据超时,请重新放置身份证");
                jsView.put("status", "1");
            } else if (41 == status) {
                jsView.put("retCode", "1");
                jsView.put("retMsg", "读卡失败,请重新放置身份证");
                jsView.put("status", "1");
            } else if (42 == status) {
                jsView.put("retCode", "1");
                jsView.put("retMsg", "没有找到服务器,请重新放置身份证");
                jsView.put("status", "1");
            } else if (43 == status) {
                jsView.put("retCode", "1");
                jsView.put("retMsg", "服务器忙,请重新放置身份证");
                jsView.put("status", "1");
            } else if (-98 == status) {
                jsView.put("retCode", "-98");
                jsView.put("retMsg", "读卡记录查询失败，请重新读取");
                jsView.put("status", "1");
            } else {
                Log.e("@@@==错误码==@@", status + "");
                jsView.put("retCode", "1");
                jsView.put("retMsg", "设备连接错误,请重新放置身份证");
                jsView.put("status", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("亿数设备读取返回", jsView.toString());
        final String urlEnd = "javascript:" + idCardCallback + "(" + JSONObject.quote(jsView.toString()) + ")";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(urlEnd);
            }
        });
        loadingDialog.hideLoading();
    }

    // 测量view显示效果
    private void measureView(View view, int width, int height) {
        view.layout(0, 0, width, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    // 根据经纬度反编码获取地址
    private void reverseGeocode(Double latitude, Double longitude) {
        if (latitude != 0 && longitude != 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("output", "json");
            params.put("location", latitude + "," + longitude);
            params.put("ak", "YOUR_BAIDU_MAP_AK");
            params.put("radius", "100");
            params.put("coordtype", "gcj02ll");
            params.put("pois", "1");
            OKHttp3Tool ok3 = new OKHttp3Tool("http://api.map.baidu.com/geocoder/v2/",
                    params, OKHttp3Tool.OKHttpRequestMode.GET);
            ok3.setOkHttpCallBack(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e("反编译地址失败:", e + "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String r = response.e().e();
                    Log.e("地址反编码", r);
                    Gson gson = new Gson();
                    GoogleAddressBean locationBean = gson.fromJson(r, GoogleAddressBean.class);
                    Log.e("GoogleAddressBean", locationBean != null ? locationBean.toString() : "为空");
                    if (locationBean != null && locationBean.getStatus() == 0) {
                        address = locationBean.getResult().getFormatted_address();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("latitude", "" + CustomWebView.this.latitude);
                        params.put("longitude", "" + CustomWebView.this.longitude);
                        params.put("address", address);
                        // 返回结果
                        final String json = gson.toJson(params);
                        Log.e("定位信息", json);
                        if (address != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:" + locationCallback + "(" + json + ")");
                                }
                            });
                        }
                    } else {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("latitude", "" + CustomWebView.this.latitude);
                        params.put("longitude", "" + CustomWebView.this.longitude);
                        params.put("address", "");
                        // 返回结果
                        final String json = gson.toJson(params);
                        Log.e("定位信息", json);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + locationCallback + "(" + json + ")");
                            }
                        });
                    }
                }
            });
        } else {
            cn.oblarex.portol.widget.MessageDialog messageDialog = cn.oblarex.portol.widget.MessageDialog.create(CustomWebView.this, "提示", "GPS定位失败，没有地址信息返回");
            messageDialog.setCancelable(true);
            messageDialog.setCanceledOnTouchOutside(true);
            messageDialog.show();
        }
    }

    // 上传录像文件
    private void uploadImage(String url, final String FileName, String strPath) {
        loadingDialog.showLoading("录像文件上传中...");
        httpClient = new OkHttpClient.Builder()
                .a(30, TimeUnit.SECONDS)
                .c(30, TimeUnit.SECONDS)
                .build();
        File fIdCard = new File(strPath);
        RequestBody fileBody = RequestBody.create(MediaType.a("application/octet-stream"), fIdCard);
        Log.e("文件路径:", strPath);
        String length = "";
        try {
            length = fileBody.contentLength() + "";
            Log.e("文件流：", fileBody + ",文件大小：" + length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MultipartBody.Builder multiBuild = new MultipartBody.Builder();
        Log.e("文件名：", FileName);
        multiBuild.addFormDataPart("File", FileName, fileBody);
        multiBuild.setType(MultipartBody.e);
        MultipartBody mBody = multiBuild.build();
        Request.Builder requestBuild = new Request.Builder();
        requestBuild.b("Charset", "GBK");
        requestBuild.b("Content-Length", length);//设置一些头协议信息
        requestBuild.a(url);
        requestBuild.a(mBody);
        Request m_request = requestBuild.build();
        Call call = httpClient.newCall(m_request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hideLoading();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("retMsg", e.toString());
                        params.put("retCode", "-1");
                        // 返回结果
                        final String json = new Gson().toJson(params);
                        Log.e("活体检测回调", json);
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + errorCallback + "('" + json + "')");
                            }
                        }, 100);
                        deleteFaceVideo();
                    }
                });
                Log.e("上传录像失败:", e + "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.e().e();
                Log.e("上传录像成功:", result);
                Log.e("返回状态码", "" + response.b());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hideLoading();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            if (jsonObject.optString("result").equals("0")) {
                                callbackFaceAction();  // 执行回调
                            } else {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("retMsg", jsonObject.optString("errorMessage"));
                                params.put("retCode", "-1");
                                // 返回结果
                                final String json = new Gson().toJson(params);
                                Log.e("活体检测回调", json);
                                webView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:" + errorCallback + "('" + json + "')");
                                    }
                                }, 100);
                            }
                            deleteFaceVideo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    // 绑定并填充身份证肖像信息
    private boolean fillIdCardInfo(View view) {
        boolean isSuccess = true;
        if (Constants.idCardInfo != null) {
            TextView idCardName = (TextView) view.findViewById(R.id.idCardName);
            TextView idCardSex = (TextView) view.findViewById(R.id.idCardSex);
            TextView idCardNation = (TextView) view.findViewById(R.id.idCardNation);
            TextView idCardBirth_Year = (TextView) view.findViewById(R.id.idCardBirth_Year);
            TextView idCardBirth_Month = (TextView) view.findViewById(R.id.idCardBirth_Month);
            TextView idCardBirth_Day = (TextView) view.findViewById(R.id.idCardBirth_Day);
            TextView idCardAddress = (TextView) view.findViewById(R.id.idCardAddress);
            TextView idCardIDNum = (TextView) view.findViewById(R.id.idCardIDNum);
            TextView idCardOrganization = (TextView) view.findViewById(R.id.idCardOrganization);
            TextView idCardValidity = (TextView) view.findViewById(R.id.idCardValidity);
            ImageView idCardImg = (ImageView) view.findViewById(R.id.idCardImg);
            LinearLayout nativeLayout = (LinearLayout) view.findViewById(R.id.nativeLayout);
            FrameLayout oppositeLayout = (FrameLayout) view.findViewById(R.id.oppositeLayout);
            LinearLayout shenfenzhengLayout = (LinearLayout) view.findViewById(R.id.shenfenzhengLayout);
            RelativeLayout juzhuLayout = (RelativeLayout) view.findViewById(R.id.juzhuzhengLayout);
            TextView idCardPassNumBer = (TextView) view.findViewById(R.id.idCardPassNumber);
            TextView idCardValidity_gat = (TextView) view.findViewById(R.id.idCardValidity_gat);
            TextView issuesNums = (TextView) view.findViewById(R.id.issuesNumTv);
            TextView idCardOrganization_gat = (TextView) view.findViewById(R.id.idCardOrganization_gat);
            IDCardInfo idCardInfo = Constants.idCardInfo;
            if ("1".equals(idCardInfo.getIdCardTypeStr())) {
                String idCardNum = idCardInfo.getIdCardIDNum();
                if (idCardNum != null && idCardNum.length() >= 6) {
                    if ("830000".equals(idCardNum.substring(0, 6))) {
                        oppositeLayout.setBackground(getResources().
                                getDrawable(R.drawable.idcard_tw_opposite));
                    } else {
                        oppositeLayout.setBackground(getResources().
                                getDrawable(R.drawable.idcard_ga_opposite));
                    }
                }
                shenfenzhengLayout.setVisibility(View.GONE);
                juzhuLayout.setVisibility(View.VISIBLE);
                nativeLayout.setVisibility(View.GONE);
                idCardOrganization_gat.setText(idCardInfo.getIdCardOrganization());
                idCardValidity_gat.setText(CommonMethod.formatValidityDate(idCardInfo.getIdCardValidity()));
                issuesNums.setText(idCardInfo.getIdCardNumberOfIssues());
                idCardPassNumBer.setText(idCardInfo.getIdCardPassNumber());
            } else {
                juzhuLayout.setVisibility(View.GONE);
                shenfenzhengLayout.setVisibility(View.VISIBLE);
                nativeLayout.setVisibility(View.VISIBLE);
                idCardNation.setText(CommonMethod.formatNation(idCardInfo.getIdCardNation()));
                idCardOrganization.setText(idCardInfo.getIdCardOrganization());
                idCardValidity.setText(CommonMethod.formatValidityDate(idCardInfo.getIdCardValidity()));
            }
            idCardName.setText(idCardInfo.getIdCardName());
            idCardSex.setText(idCardInfo.getIdCardSex());
            idCardBirth_Year.setText(idCardInfo.getIdCardBirth().substring(0, 4));
            idCardBirth_Month.setText(CommonMethod.trimZeroOfAhead(idCardInfo.getIdCardBirth().substring(4, 6)));
            idCardBirth_Day.setText(CommonMethod.trimZeroOfAhead(idCardInfo.getIdCardBirth().substring(6, 8)));
            idCardAddress.setText(idCardInfo.getIdCardAddress());
            idCardIDNum.setText(idCardInfo.getIdCardIDNum());
            Bitmap icon = decodeBase64Bitmap(idCardInfo.getIdCardImgBase64Str());
            if (icon != null) {
                idCardImg.setImageBitmap(IDCardConfirmActivity.processIdCardPhoto(icon));
            } else {
                isSuccess = false;
                writeIdCardLog(); // 身份证头像数据读取空白
            }
        } else {
            // 提示未读卡
            isSuccess = false;
        }
        return isSuccess;
    }

    // 身份证视图截图
    private String captureIdCardImage(View view) {
        String result = null;
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);// 设置绘图缓存的画质为高
        view.setDrawingCacheBackgroundColor(Color.WHITE);// 设置绘图的背景色
        try {
            Bitmap viewBitmap = captureView(view);
            boolean isSpecialColor = CommonMethod.checkHadSpecialColor(viewBitmap, Color.rgb(41, 155, 232));
            if (!isSpecialColor) {
                PreferenceStore.setSelfFontUsed(CustomWebView.this, false);
                result = "photoMeakException";
            } else {
                PreferenceStore.setSelfFontUsed(CustomWebView.this, true);
                if (viewBitmap != null) {
                    String imgName = "IdCardImg";
                    // 保存身份证照片
                    saveBitmapToCamera(viewBitmap, imgName);
                    File idCardSrcImg = new File(Environment.getExternalStorageDirectory().getPath() +
                            "/DCIM/Camera/" + imgName + ".jpg");
                    // 压缩图片
                    Bitmap compressBit = new c.a.a.a_2.a_3(this)
                            .a(80)
                            .a(510.0F)
                            .b(680.0F)
                            .a()
                            .b(idCardSrcImg);
                    saveBitmapToCamera(compressBit, imgName);  // 覆盖保存压缩版的身份证图片
                    result = imgName + ".jpg";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        view.destroyDrawingCache();
        return result;
    }
}
