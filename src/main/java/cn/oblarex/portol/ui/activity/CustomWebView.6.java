package cn.oblarex.portol.ui.activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.DeviceListAdapter;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.widget.LoadingDialog;
import cn.oblarex.portol.widget.MessageDialog;

import com.a.a.f;
import com.huawei.g3pluginjar.Function;
import com.test.libopsreader.SIMCardUnifiedInterface;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CustomWebView extends PortolBaseActivity implements View.OnClickListener {
    public boolean cancelled;
    public static boolean debugMode = false;
    public boolean debugEnabled = false;
    public Handler handler;
    public String callbackName2;
    private String applicationType;
    private String bluetoothAddress;
    public String deviceCallback;
    public String pendingCallback;
    public String nfcCallback2;
    private boolean discoveryRequested = false;
    private BluetoothAdapter bluetoothAdapter = null;
    private ArrayList<String> discoveredDevices = new ArrayList<>();
    private ArrayList<String> bondedDevices = new ArrayList<>();
    private MessageDialog bluetoothDialog = null;
    private ListView deviceListView;
    private DeviceListAdapter deviceAdapter;
    private Button loadMoreButton;
    public NfcAdapter nfcAdapter = null;
    private MessageDialog progressDialog;
    public Function function;
    private Handler delayHandler;
    public String jsonData;
    public String baseUrl;
    public String fileType;
    private OkHttpClient httpClient;
    public ExecutorService executorService;
    public SIMCardUnifiedInterface simCardInterface;
    public String asyncCallback;
    Intent intent;
    boolean busy;
    public ArrayList<String> deviceAddresses;
    public String cardHolder;
    public LoadingDialog loadingDialog;
    public WebView webView;
    public String resultCallback;
    public String extraData;
    public String currentUrl;

    public void uploadRecordFile(final String filePath, final String callbackName) {

        File file = null;

        try {
            file = new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (file != null && file.exists()) {

            httpClient = new OkHttpClient.Builder().a(
                    120, TimeUnit.SECONDS).c(
                    120, TimeUnit.SECONDS).a();
            RequestBody body = RequestBody.create(MediaType.a("application/octet-stream"), file);
            Log.e("文件路径:", filePath);
            try {
                Log.e("文件大小：", "---" + body.b());
            } catch (IOException e) {
                e.printStackTrace();
            }
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.addFormDataPart("File", file.getName(), body);
            multipartBuilder.setType(MultipartBody.e);
            MultipartBody multipartBody = multipartBuilder.build();
            String serverUrl = RequestUrl.CHECK_SERVER + "/servlet/recordingServlet";
            Request.Builder builder = new Request.Builder();
            builder.b("Charset", "GBK");
            builder.a(serverUrl);
            builder.a(multipartBody);
            final Request request = builder.a();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Map<String, String> responseStateInfo = null;
                            responseStateInfo = new HashMap<String, String>();
                            responseStateInfo.put("retCode", "-1");
                            final String info = new f().a(responseStateInfo);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:" + callbackName + "(" + info + ")");
                                }
                            });
                        }
                    });
                    Log.e("上传文件失败:", e + "");

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String json = response.e().e();
                    Log.e("录音文件完成:", json);
                    final int code = response.b();
                    Log.e("返回状态码", code + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            String s;
                            f gson = new f();
                            Map<String, String> map = new HashMap<>();
                            if (code == 200) {
                                s = json;
                                deleteFileIfSuccess(filePath, json);
                            } else {
                                map.put("retCode", -1 + "");
                                s = gson.a(map);
                            }
                            Log.e("文件上传回调", s);

                            final String finalS = s;
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:" + callbackName + "(" + finalS + ")");
                                }
                            });
                        }
                    });
                }
            });

        } else {
            Log.e("---录音文件上传失败:", "录音文件不存在:");
            Map<String, String> responseStateInfo = null;
            responseStateInfo = new HashMap<String, String>();
            responseStateInfo.put("retCode", "-1");
            final String info = new f().a(responseStateInfo);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + callbackName + "(" + info + ")");
                }
            });
        }
    }


    public void initialize() {

        initBluetoothAdapter();
        registerBluetoothReceivers();
    }

    public void setTargetAddress(String s) {
        pendingCallback = s;
        startScanTimeout();
    }

    public void startBluetoothScan() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            startBluetoothDiscovery();
            if (discoveryRequested == false) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBluetoothDeviceDialog();
                    }
                });
            } else {
                loadingDialog.show("蓝牙设备匹配中...");
                loadingDialog.dialog.setCancelable(false);
                loadingDialog.dialog.setCanceledOnTouchOutside(false);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("蓝牙未打开！");
                }
            });
        }
    }

    public void writeSimCard(final String data) {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                busy = true;
                final Map<String, String> map = new HashMap<>();
                final f gson = new f();
                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }
                Future future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (simCardInterface != null) {

                                String result = simCardInterface.writeDataToSimCard(data);
                                if (result.equals("1001")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "未找到读卡器");
                                } else if (result.equals("1002")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "设备连接失败");
                                } else if (result.equals("1003")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "SIM卡未插入");
                                } else if (result.equals("1004")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "APDU发送失败");
                                } else if (result.equals("1005")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "卡片下电失败");
                                } else if (result.equals("1006")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "APDU响应数据错误");
                                } else if (result.equals("1007")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "参数错误");
                                } else if (result.equals("-1")) {
                                    map.put("retCode", result);
                                    map.put("retMsg", "未知错误");
                                } else {
                                    map.put("retCode", "0");
                                    map.put("retMsg", result);
                                }

                                // Skip the callback if the write already timed out or failed
                                if (busy) {
                                    final String info = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                                    Log.e("SIM写卡信息", info);
                                    loadingDialog.dismiss();
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(info);
                                        }
                                    });
                                }

                            } else {
                                Message message = new Message();
                                message.what = 0;
                                message.obj = "设备未连接！请先连接设备！";
                                delayHandler.sendMessage(message);
                            }

                        } catch (Exception e) {
                            map.put("retCode", "-1");
                            map.put("retMsg", e.toString());
                            final String info = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                            Log.e("SIM写卡信息", info);

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(info);
                                }
                            });

                            loadingDialog.dismiss();
                        }
                    }
                });

                try {
                    future.get(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    if (future.cancel(true)) {

                        map.put("retCode", "-1");
                        map.put("retMsg", e.toString());
                        final String info = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM写卡信息", info);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(info);
                            }
                        });

                        busy = false;
                    }
                } catch (ExecutionException e) {
                    if (future.cancel(true)) {

                        map.put("retCode", "-1");
                        map.put("retMsg", e.toString());
                        final String info = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM写卡信息", info);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(info);
                            }
                        });

                        busy = false;
                    }
                } catch (TimeoutException e) {
                    if (future.cancel(true)) {

                        map.put("retCode", "-1");
                        map.put("retMsg", "写卡超时");
                        final String info = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM写卡信息", info);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(info);
                            }
                        });

                        busy = false;
                    }
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show("设备写SIM卡中...");
                loadingDialog.dialog.setCanceledOnTouchOutside(false);
                delayHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        loadingDialog.dismiss();
                        if (msg.what == 0) {
                            showAlert(msg.obj + "");
                        }
                    }
                };
            }
        }.execute();


    }

    public void showBluetoothDeviceDialog() {
        bluetoothDialog = MessageDialog.create(this, "已搜索蓝牙设备,点击连接", "", "取消连接",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bluetoothDialog.cancel();
                        loadingDialog.dismiss();
                        if (bluetoothAdapter.isDiscovering()) {
                            bluetoothAdapter.cancelDiscovery();
                        }
                        return;
                    }
                }, null, null);
        bluetoothDialog.setContentLayout(R.layout.dialog_bluetooth_detail);
        bluetoothDialog.setCancelable(true);
        bluetoothDialog.setCanceledOnTouchOutside(true);
        bluetoothDialog.show();
        deviceListView = (ListView) bluetoothDialog.findViewById(R.id.bluetoothlist);
        final View bottom_view = LayoutInflater.from(this).inflate(R.layout.moredata,
                null);
        loadMoreButton = (Button) bottom_view.findViewById(R.id.bt_load);
        deviceListView.addFooterView(bottom_view);
        deviceListView.setAdapter(deviceAdapter);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each entry holds the device name on the first line and its address on the second
                bluetoothAddress = discoveredDevices.get(position).split("\\n")[1].trim();
                if (bluetoothAddress == null) {
                    Toast.makeText(CustomWebView.this, "请先连接外部蓝牙设备", Toast.LENGTH_SHORT).show();
                    return;
                }
                bluetoothDialog.cancel();
                bluetoothDialog.dismiss();

                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                applicationType = getDeviceType(discoveredDevices.get(position).split("\\n")[0].trim().replace("已配对： ", ""));

                if ("0".equals(applicationType)) {
                    showToast("未能识别厂家设备！请手动选择");
                    bluetoothDialog.cancel();
                    progressDialog.show();
                } else {
                    String bluetoothPin = getBluetoothPin(applicationType);
                    boolean pairSucc = pairBluetoothDevice(bluetoothAddress, bluetoothPin);
                    // Devices already marked as paired are accepted whatever the pairing result
                    pairSucc = discoveredDevices.get(position).split("\\n")[0].trim().contains("已配对") || pairSucc;

                    if (pairSucc == true) {
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] objects) {
                                readIdCard2(applicationType, bluetoothAddress);
                                return null;
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        cancel(true);
                                        loadingDialog.dismiss();
                                    }
                                }, 15 * 1000);
                            }
                        }.execute();

                    } else {
                        showToast("蓝牙配对失败！");
                    }
                }
            }
        });

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discoveredDevices.addAll(bondedDevices);
                deviceAdapter.notifyDataSetChanged();
                deviceListView.removeFooterView(bottom_view);
            }
        });
    }

    public String formatFileSize(String path) {
        File file = new File(path);
        FileInputStream fis = null;
        long size = 0;

        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                if (fis != null) {
                    size = fis.available();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("获取文件大小", "文件不存在!");
        }
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0) {
            fileSizeString = "0B";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }

        return fileSizeString;
    }

}
