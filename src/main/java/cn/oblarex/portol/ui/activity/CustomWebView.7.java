package cn.oblarex.portol.ui.activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.ui.fragment.DetailItemAdapter;
import cn.oblarex.portol.widget.LoadingDialog;
import cn.oblarex.portol.widget.MessageDialog;

import com.a.a.f;
import com.huawei.g3pluginjar.Function;
import com.test.libopsreader.SIMCardUnifiedInterface;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jiangsu.sixteen.SimCardManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CustomWebView extends PortolBaseActivity implements View.OnClickListener {
    public static boolean debugMode = false;
    public String webParam;
    public LoadingDialog loadingDialog;
    public WebView webView;
    public Function pluginFunction;
    public SIMCardUnifiedInterface simCardInterface;
    public String callbackName2;
    public String deviceModelCode;
    public Handler mainHandler;
    public ExecutorService executorService;
    private OkHttpClient httpClient;
    private Handler delayHandler;
    private Runnable scanTimeoutTask;
    public String callbackParam;
    public String extraParam;
    private DetailItemAdapter deviceAdapter;
    private String bluetoothAddress;
    private Button loadMoreButton;
    private ListView deviceListView;
    private boolean bluetoothReceiverRegistered;
    public Handler workHandler;
    Intent intent;
    public String pageParam;
    public String deviceCallback;
    public ArrayList<String> deviceNames;
    public ArrayList<String> extraItems;
    public String jsonData;
    public String bluetoothPin;
    public String bankCode;
    public String orderNo;
    public String amount;
    public boolean extraFlag;
    public boolean statusFlag = false;
    private boolean discoveryRequested = false;
    private BluetoothAdapter bluetoothAdapter = null;
    private ArrayList<String> discoveredDevices = new ArrayList<>();
    private ArrayList<String> bondedDevices = new ArrayList<>();
    private MessageDialog bluetoothDialog = null;

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null && res.getConfiguration().fontScale != 1.0F) {
            Configuration config = res.getConfiguration();
            config.fontScale = 1.0F;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        return res;
    }

    public void uploadFilesWithParams() {
        if (this.deviceNames != null && this.deviceNames.size() > 0 && this.bluetoothPin != null) {
            this.loadingDialog.show("文件正在上传中...");
            this.httpClient = (new OkHttpClient.Builder()).a(40L, TimeUnit.SECONDS).c(40L, TimeUnit.SECONDS).b(30L, TimeUnit.SECONDS).build();
            ArrayList requestFiles = new ArrayList();

            for(int uploadParams = 0; uploadParams < this.deviceNames.size(); ++uploadParams) {
                File formBody = new File(this.deviceNames.get(uploadParams));
                RequestBody inputIndx = RequestBody.create(MediaType.a("application/octet-stream"), formBody);
                requestFiles.add(inputIndx);
                Log.e("文件路径:", this.deviceNames.get(uploadParams));

                try {
                    Log.e("文件流：", inputIndx + ",文件大小：" + inputIndx.contentLength());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            MultipartBody.Builder uploadParams1 = new MultipartBody.Builder();

            int inputIndx1;
            for(inputIndx1 = 0; inputIndx1 < requestFiles.size(); ++inputIndx1) {
                String[] fileSplit = this.deviceNames.get(inputIndx1).split("/");
                String httpMethod = fileSplit[fileSplit.length - 1];
                Log.e("文件名：", httpMethod);
                uploadParams1.addFormDataPart("File", httpMethod, (RequestBody)requestFiles.get(inputIndx1));
            }

            uploadParams1.setType(MultipartBody.e);
            MultipartBody multipartBody = uploadParams1.build();
            this.bluetoothPin = this.bluetoothPin + "?fileSavePath=" + (this.jsonData == null ? "" : this.jsonData) + "&uploadParams=" + (this.bankCode == null ? "" : this.bankCode) + "&formId=" + (this.deviceCallback == null ? "" : this.deviceCallback);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.b("Charset", "GBK");
            // extra headers come as "name,value;name,value"
            if (this.orderNo != null && !this.orderNo.equals("")) {
                String[] headerEntries = this.orderNo.split(";");

                for(inputIndx1 = 0; inputIndx1 < headerEntries.length; ++inputIndx1) {
                    String[] headerParts = headerEntries[inputIndx1].split(",");
                    String headerName = headerParts[0];
                    String headerValue = headerParts.length == 1 ? "" : headerParts[1];
                    Log.e("请求头分析", headerName + ":" + headerValue);
                    if (!headerName.equals("") && headerName != null) {
                        requestBuilder.b(headerName, headerValue);
                    }
                }
            }

            requestBuilder.a(this.bluetoothPin);
            requestBuilder.a(multipartBody);
            Request request = requestBuilder.build();
            this.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    CustomWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomWebView.this.loadingDialog.dismiss();
                            f gson = new f();
                            Map resultMap = new HashMap();
                            resultMap.put("retCode", "-1");
                            resultMap.put("retInfo", "文件上传失败");
                            final String resultInfo = gson.a(resultMap);
                            CustomWebView.this.webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomWebView.this.webView.loadUrl("javascript:" + CustomWebView.this.amount + "(" + resultInfo + ")");
                                }
                            });
                        }
                    });
                    Log.e("上传文件失败:", "" + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final String result = response.e().e();
                    Log.e("上传文件成功:", result);
                    final int code = response.code();
                    Log.e("返回状态码", code + "");
                    CustomWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomWebView.this.loadingDialog.dismiss();
                            f gson = new f();
                            Map resultMap = new HashMap();
                            String resultInfo2;
                            if (code == 200) {
                                resultMap.put("retCode", code + "");
                                resultMap.put("retInfo", result);
                                resultInfo2 = gson.a(resultMap);
                            } else {
                                resultMap.put("retCode", code + "");
                                resultMap.put("retInfo", result);
                                resultInfo2 = gson.a(resultMap);
                            }

                            Log.e("文件上传回调", resultInfo2);
                            final String callbackResult = resultInfo2;
                            CustomWebView.this.webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomWebView.this.webView.loadUrl("javascript:" + CustomWebView.this.amount + "(" + callbackResult + ")");
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    public Bitmap decodeBase64Bitmap(String base64Image) {
        Bitmap bitmap = null;

        try {
            byte[] input = Base64.decode(base64Image, 0);
            bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void uploadFiles() {
        if (this.deviceNames != null && this.deviceNames.size() > 0 && this.bluetoothPin != null) {
            this.loadingDialog.show("文件正在上传中...");
            this.httpClient = (new OkHttpClient.Builder()).a(30L, TimeUnit.SECONDS).c(30L, TimeUnit.SECONDS).b(20L, TimeUnit.SECONDS).build();
            ArrayList requestFiles = new ArrayList();

            for(int uploadParams = 0; uploadParams < this.deviceNames.size(); ++uploadParams) {
                File formBody = new File(this.deviceNames.get(uploadParams));
                RequestBody uploadParams1 = RequestBody.create(MediaType.a("application/octet-stream"), formBody);
                requestFiles.add(uploadParams1);
                Log.e("文件路径:", this.deviceNames.get(uploadParams));

                try {
                    Log.e("文件流：", uploadParams1 + ",文件大小：" + uploadParams1.contentLength());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

            int inputIndx;
            for(inputIndx = 0; inputIndx < requestFiles.size(); ++inputIndx) {
                String[] httpMethod = this.deviceNames.get(inputIndx).split("/");
                String inputIndx1 = httpMethod[httpMethod.length - 1];
                Log.e("文件名：", inputIndx1);
                multipartBuilder.addFormDataPart("File", inputIndx1, (RequestBody)requestFiles.get(inputIndx));
            }

            multipartBuilder.setType(MultipartBody.e);
            MultipartBody multipartBody = multipartBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.b("Charset", "GBK");
            // extra headers come as "name,value;name,value"
            if (this.orderNo != null && !this.orderNo.equals("")) {
                String[] headerEntries = this.orderNo.split(";");

                for(inputIndx = 0; inputIndx < headerEntries.length; ++inputIndx) {
                    String[] headerParts = headerEntries[inputIndx].split(",");
                    String headerName = headerParts[0];
                    String headerValue = headerParts.length == 1 ? "" : headerParts[1];
                    Log.e("请求头分析", headerName + ":" + headerValue);
                    if (!headerName.equals("") && headerName != null) {
                        requestBuilder.b(headerName, headerValue);
                    }
                }
            }

            requestBuilder.a(this.bluetoothPin);
            requestBuilder.a(multipartBody);
            Request request = requestBuilder.build();
            this.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    f gson = new f();
                    Map resultMap = new HashMap();
                    resultMap.put("retCode", "-1");
                    resultMap.put("retInfo", "文件上传失败");
                    resultMap.put("retMsg", "文件上传地址：" + CustomWebView.this.bluetoothPin + "，错误信息：" + CustomWebView.this.getStackTraceString(e));
                    final String resultInfo = gson.a(resultMap);
                    CustomWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomWebView.this.loadingDialog.dismiss();
                            CustomWebView.this.webView.loadUrl("javascript:" + CustomWebView.this.amount + "(" + resultInfo + ")");
                        }
                    });
                    Log.e("上传文件失败:", "" + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final String result = response.e().e();
                    Log.e("上传文件成功:", result);
                    final int code = response.code();
                    Log.e("返回状态码", code + "");
                    CustomWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomWebView.this.loadingDialog.dismiss();
                            f gson = new f();
                            Map resultMap = new HashMap();
                            String resultInfo2;
                            if (code == 200) {
                                resultMap.put("retCode", "0");
                                resultMap.put("retInfo", result);
                                resultInfo2 = gson.a(resultMap);

                                // uploaded files are removed after a successful upload
                                for (int file = 0; file < CustomWebView.this.deviceNames.size(); ++file) {
                                    File callbackResult = new File(CustomWebView.this.deviceNames.get(file));
                                    if (callbackResult.exists()) {
                                        callbackResult.delete();
                                    }
                                }
                            } else {
                                resultMap.put("retCode", code + "");
                                String message = "文件上传地址：" + CustomWebView.this.bluetoothPin + "，响应码：" + code;
                                if (result != null) {
                                    message = message + "，返回报文：" + result;
                                }

                                resultMap.put("retMsg", message);
                                resultInfo2 = gson.a(resultMap);
                            }

                            Log.e("文件上传回调", resultInfo2);
                            final String callbackResult = resultInfo2;
                            CustomWebView.this.webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomWebView.this.webView.loadUrl("javascript:" + CustomWebView.this.amount + "(" + callbackResult + ")");
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    public void startScanTimeout() {
        this.initialize();
        this.discoveryRequested = true;
        this.bluetoothHandler.sendEmptyMessage(0);
        this.scanTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (CustomWebView.this.loadingDialog.isShowing() && CustomWebView.this.discoveryRequested) {
                    CustomWebView.this.bluetoothHandler.sendEmptyMessage(3);
                }

            }
        };
        this.mainHandler.postDelayed(this.scanTimeoutTask, 10000L);
    }

    public void showBluetoothDeviceList() {
        final Map resultMap = new HashMap();
        final f gson = new f();
        this.delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!CustomWebView.this.bluetoothReceiverRegistered) {CustomWebView.this.initialize();}
                    CustomWebView.this.discoveryRequested = false;
                    if (CustomWebView.this.bluetoothAdapter != null && CustomWebView.this.bluetoothAdapter.isEnabled()) {
                        CustomWebView.this.startBluetoothDiscovery();
                        CustomWebView.this.bluetoothDialog = MessageDialog.create(CustomWebView.this,
                                "已搜索蓝牙设备,点击连接", "",
                                "取消连接", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        CustomWebView.this.bluetoothDialog.cancel();
                                        if (CustomWebView.this.bluetoothAdapter.isDiscovering()) {
                                            CustomWebView.this.bluetoothAdapter.cancelDiscovery();
                                        }
                                    }
                                }, null, null);
                        CustomWebView.this.bluetoothDialog.setContentLayout(cn.oblarex.portol.R.layout.dialog_bluetooth_detail);
                        CustomWebView.this.bluetoothDialog.setCancelable(true);
                        CustomWebView.this.bluetoothDialog.setCanceledOnTouchOutside(true);
                        CustomWebView.this.bluetoothDialog.show();
                        CustomWebView.this.deviceListView = (ListView) CustomWebView.this.bluetoothDialog.findViewById(cn.oblarex.portol.R.id.bluetoothlist);
                        final View resultView = LayoutInflater.from(CustomWebView.this).inflate(cn.oblarex.portol.R.layout.moredata, null);
                        CustomWebView.this.loadMoreButton = (Button) resultView.findViewById(cn.oblarex.portol.R.id.bt_load);
                        CustomWebView.this.deviceListView.addFooterView(resultView);
                        CustomWebView.this.deviceListView.setAdapter(CustomWebView.this.deviceAdapter);
                        CustomWebView.this.deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // each entry holds the device name on the first line and its MAC address on the second
                                CustomWebView.this.bluetoothAddress = ((String) CustomWebView.this.discoveredDevices.get(position)).split("\\n")[1].trim();
                                String deviceName = ((String) CustomWebView.this.discoveredDevices.get(position)).split("\\n")[0].trim().replace("已配对： ", "");
                                if (deviceName.startsWith("KT")) {
                                    CustomWebView.this.deviceModelCode = "KT";
                                } else if (deviceName.startsWith("SR")) {
                                    CustomWebView.this.deviceModelCode = "SR";
                                } else if (deviceName.startsWith("HOD")) {
                                    CustomWebView.this.deviceModelCode = "HOD";
                                }

                                Log.e("将要连接的蓝牙设备MAC地址", CustomWebView.this.bluetoothAddress);
                                CustomWebView.this.bluetoothDialog.cancel();
                                CustomWebView.this.loadingDialog.show("连接SIM读卡设备中...");
                                CustomWebView.this.loadingDialog.dialog.setCanceledOnTouchOutside(false);
                                if (CustomWebView.this.bluetoothAdapter.isDiscovering()) {
                                    CustomWebView.this.bluetoothAdapter.cancelDiscovery();
                                }

                                if (CustomWebView.this.bluetoothAddress == null) {
                                    CustomWebView.this.loadingDialog.dismiss();
                                    CustomWebView.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CustomWebView.this.showAlert("该设备MAC地址无效，请重新进行连接！");
                                        }
                                    });
                                } else if (CustomWebView.this.simCardInterface == null) {
                                    (new AsyncTask() {
                                        @Override
                                        protected Object doInBackground(Object[] objects) {
                                            CustomWebView.this.simCardInterface = SimCardManager.getInstance();
                                            if(CustomWebView.this.simCardInterface.connectSimCardDeVice(CustomWebView.this.bluetoothAddress, CustomWebView.this.deviceModelCode)) {
                                                resultMap.put("retCode", "0");
                                                resultMap.put("retMsg", "设备连接成功！");
                                            } else {
                                                resultMap.put("retCode", "-1");
                                                resultMap.put("retMsg", "设备连接失败！");
                                                CustomWebView.this.simCardInterface.disConnectSimCardDevice();
                                                CustomWebView.this.simCardInterface = null;
                                            }

                                            final String connectInfo = "javascript:" + CustomWebView.this.callbackName2 + "(" + gson.a(resultMap) + ")";
                                            Log.e("设备连接信息", connectInfo);
                                            CustomWebView.this.webView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CustomWebView.this.webView.loadUrl(connectInfo);
                                                }
                                            });
                                            CustomWebView.this.loadingDialog.dismiss();
                                            return null;
                                        }
                                    }).execute(new Object[0]);
                                } else {
                                    CustomWebView.this.loadingDialog.dismiss();
                                    CustomWebView.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CustomWebView.this.showAlert("设备已经连接！");
                                        }
                                    });
                                }

                            }
                        });
                        CustomWebView.this.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CustomWebView.this.discoveredDevices.addAll(CustomWebView.this.bondedDevices);
                                CustomWebView.this.deviceAdapter.notifyDataSetChanged();
                                CustomWebView.this.deviceListView.removeFooterView(resultView);
                            }
                        });
                    } else {
                        CustomWebView.this.showToast("蓝牙未打开！");
                    }
                } catch (Exception e) {
                    resultMap.put("retCode", "-1");
                    resultMap.put("retMsg", e.toString());
                    final String errorInfo = "javascript:" + CustomWebView.this.callbackName2 + "(" + gson.a(resultMap) + ")";
                    Log.e("设备连接信息", errorInfo);
                    CustomWebView.this.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomWebView.this.webView.loadUrl(errorInfo);
                        }
                    });
                }

            }
        }, 500L);
    }

    public void disconnectSimCard() {
        final Map resultMap = new HashMap();
        final f gson = new f();
        if (this.executorService == null) {
            this.executorService = Executors.newCachedThreadPool();
        }

        this.executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (CustomWebView.this.simCardInterface != null) {
                    CustomWebView.this.simCardInterface.disConnectSimCardDevice();
                    CustomWebView.this.simCardInterface = null;
                }

                resultMap.put("retCode", "0");
                resultMap.put("retMsg", "断开连接成功！");
                final String disconnectInfo = "javascript:" + CustomWebView.this.callbackName2 + "(" + gson.a(resultMap) + ")";
                Log.e("设备断连信息", disconnectInfo);
                CustomWebView.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomWebView.this.webView.loadUrl(disconnectInfo);
                    }
                });
            }
        });
    }
}
