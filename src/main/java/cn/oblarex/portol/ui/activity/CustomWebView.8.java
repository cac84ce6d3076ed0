/*
 * Reads a SIM card through a SIMCardUnifiedInterface for a web page and returns the outcome by
 * loading a javascript: URL that calls callbackName2 in the WebView. Each read method builds an
 * AsyncTask. Its onPreExecute shows the loading dialog and creates delayHandler, then
 * doInBackground submits the card call to executorService and waits up to 60 seconds on the
 * Future. The worker turns the returned code into a retCode/retMsg map. Either the worker or the
 * waiting thread sends the callback, and the shared busy flag decides whether a late worker result
 * is still delivered. readSimCardInfo also appends a per-run trace to writeLog.txt under the
 * external storage directory.
 */
package cn.oblarex.portol.ui.activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.util.FileUtils;
import cn.oblarex.portol.widget.LoadingDialog;

import com.a.a.f;
import com.test.libopsreader.SIMCardUnifiedInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Hosts the card-reading helpers; webView, loadingDialog and callbackName2 are used without null
 * checks, so they must be set before either read method is called, while a null simCardInterface
 * is handled as the device-not-connected case.
 */
public class CustomWebView extends PortolBaseActivity implements View.OnClickListener {
    public static boolean debugMode = false;

    public WebView webView;
    public LoadingDialog loadingDialog;
    public SIMCardUnifiedInterface simCardInterface;
    /**
     * Replaced by every read in onPreExecute; the worker uses it only when simCardInterface is
     * null, so the dialog is closed and the alert shown on the main thread rather than on the pool
     * thread.
     */
    private Handler delayHandler;
    /**
     * Created by the first read and reused afterwards; being a cached pool, a worker still stuck
     * after a timeout does not keep a later read from getting a thread.
     */
    public ExecutorService executorService;
    public Handler handler;
    Intent intent;
    /**
     * Name of the page function that receives every result; it is read when each script string is
     * built, so a value changed mid-read affects that read's callback.
     */
    public String callbackName2;
    public String nfcCallback2;
    public String jsonData;
    public String bluetoothPin;
    /**
     * Set true when a read starts and cleared only after the waiting thread has cancelled the
     * worker; the worker checks it after the card call returns, so a result that arrives after a
     * timeout or interrupt does not produce a second callback.
     */
    boolean busy;
    public boolean debugEnabled = false;

    /**
     * Fetches the card info, reports it to the page as one callback, and logs each step of the run
     * to writeLog.txt.
     */
    public void readSimCardInfo() {
        final String logDir = Environment.getExternalStorageDirectory().getPath() + "/nlTmpData/";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Taken once before the task starts, so every trace line from this run carries the start
        // time, not the time of its own step.
        final String timestamp = dateFormat.format(new Date());
        // Written right away on the calling thread; the rest of the trace is appended in one piece
        // only after the wait ends.
        FileUtils.writeFileAppend(logDir, "writeLog.txt", timestamp + "：开始发卡\r\n");
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                busy = true;
                // Filled by the worker on success, or by the waiting thread on failure; the
                // worker's entries are overwritten by the failure path, because both use the same
                // keys.
                final Map map = new HashMap();
                final f gson = new f();
                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }
                // Shared by the worker and the waiting thread; only lines added before the final
                // append below reach the file.
                final StringBuffer buffer = new StringBuffer();
                Future future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (simCardInterface != null) {
                                buffer.append(timestamp + "：调用getSimCardInfo()方法\r\n");
                                // A null return makes the equals call below throw a
                                // NullPointerException, which lands in the catch and is reported
                                // as retCode "-1" with the exception text.
                                String resultCode = simCardInterface.getSimCardInfo();
                                buffer.append(timestamp + "：getSimCardInfo()返回码=" + resultCode + "\r\n");
                                // Codes 1001 to 1007 and -1 pass through with a fixed message
                                // each; any other string is taken as the card data, so a return of
                                // "ABC" becomes retCode "0" and retMsg "ABC".
                                if (resultCode.equals("1001")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "未找到读卡器");
                                } else if (resultCode.equals("1002")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "设备连接失败");
                                } else if (resultCode.equals("1003")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "SIM卡未插入");
                                } else if (resultCode.equals("1004")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "APDU发送失败");
                                } else if (resultCode.equals("1005")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "卡片下电失败");
                                } else if (resultCode.equals("1006")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "APDU响应数据错误");
                                } else if (resultCode.equals("1007")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "参数错误");
                                } else if (resultCode.equals("-1")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "未知错误");
                                } else {
                                    map.put("retCode", "0");
                                    map.put("retMsg", resultCode);
                                }
                                // False only if the waiting thread already timed out or failed and
                                // sent its own callback, in which case this result is just traced.
                                if (busy) {
                                    buffer.append(timestamp + "：调用成功有返回\r\n");
                                    // With callbackName2 "onSim" the URL is "javascript:onSim(" +
                                    // gson.a(map) + ")", so whatever gson.a produces from the map
                                    // becomes the function's argument.
                                    final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                                    Log.e("SIM读卡信息", script);
                                    loadingDialog.dismiss();
                                    // loadUrl is posted to the WebView's thread because WebView
                                    // methods must run on the thread that created the view.
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(script);
                                        }
                                    });
                                } else {
                                    buffer.append(timestamp + "：调用成功无返回\r\n");
                                }
                            } else {
                                buffer.append(timestamp + "：mSimCardUnifiedInterface对象空值\r\n");
                                // No page callback is sent here; the user only sees the alert from
                                // delayHandler, and the Future still completes normally.
                                final Message message = new Message();
                                message.what = 0;
                                message.obj = "设备未连接！请先连接设备！";
                                delayHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            buffer.append(timestamp + "：获取卡信息过程出现异常\r\n");
                            map.put("retCode", "-1");
                            map.put("retMsg", e.toString());
                            final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                            Log.e("SIM读卡信息", script);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(script);
                                }
                            });
                            loadingDialog.dismiss();
                        }
                    }
                });
                // Wait up to 60 seconds for the card read to finish
                try {
                    // The worker catches every Exception itself, so a normal return means it
                    // already sent a callback or alert, and ExecutionException is reached only for
                    // throwables outside Exception.
                    future.get(60L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // cancel(true) returns true only while the worker has not finished; it also
                    // interrupts the worker, and clearing busy afterwards stops any later worker
                    // success from being sent.
                    if (future.cancel(true)) {
                        map.put("retCode", "-1");
                        map.put("retMsg", e.toString());
                        final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM读卡信息", script);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                        busy = false;
                        buffer.append(timestamp + "：InterruptedException异常有返回\r\n");
                    } else {
                        buffer.append(timestamp + "：InterruptedException异常无返回\r\n");
                    }
                } catch (ExecutionException e) {
                    if (future.cancel(true)) {
                        map.put("retCode", "-1");
                        map.put("retMsg", e.toString());
                        final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM读卡信息", script);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                        busy = false;
                        buffer.append(timestamp + "：ExecutionException异常有返回\r\n");
                    } else {
                        buffer.append(timestamp + "：ExecutionException异常无返回\r\n");
                    }
                } catch (TimeoutException e) {
                    // After 60 s without a result: cancel succeeds, retCode "-1" with the timeout
                    // message is sent, busy becomes false, and a card answer arriving at 65 s only
                    // adds a trace line.
                    if (future.cancel(true)) {
                        map.put("retCode", "-1");
                        map.put("retMsg", "读卡超时");
                        final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM读卡信息", script);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                        busy = false;
                        buffer.append(timestamp + "：TimeoutException异常有返回\r\n");
                    } else {
                        buffer.append(timestamp + "：TimeoutException异常无返回\r\n");
                    }
                }
                // One append per run, made on the background thread after every outcome above, so
                // the file gets the whole trace even when the read timed out.
                FileUtils.writeFileAppend(logDir, "writeLog.txt", buffer.toString());
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show("设备读SIM卡中...");
                // Keeps the dialog from being closed by an outside tap, so it stays up until one
                // of the result paths dismisses it.
                loadingDialog.dialog.setCanceledOnTouchOutside(false);

                // The no-argument Handler binds to the current thread's Looper, which is why it is
                // built here and not in doInBackground.
                delayHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        loadingDialog.dismiss();
                        if (msg.what == 0) {
                            showAlert("" + msg.obj);
                        }
                    }
                };
            }
        };
        // Returns at once; the result reaches the page only through the posted javascript: URL.
        task.execute();
    }

    /**
     * Same flow as readSimCardInfo but calls getSimCardICCID, shows its own dialog text and writes
     * no trace file.
     */
    public void readSimCardIccid() {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Resets the flag that a timed-out earlier read may have cleared, so this read's
                // worker can deliver its result.
                busy = true;
                final Map map = new HashMap();
                final f gson = new f();
                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }
                Future future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (simCardInterface != null) {
                                String resultCode = simCardInterface.getSimCardICCID();
                                // Logs the concrete class behind simCardInterface, which tells
                                // which reader implementation handled the call.
                                Log.e("SIM具体实现类", simCardInterface.getClass().getName());
                                // Same mapping as the card-info read: known codes keep their
                                // value, anything else is sent as retCode "0" with the ICCID
                                // string as retMsg.
                                if (resultCode.equals("1001")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "未找到读卡器");
                                } else if (resultCode.equals("1002")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "设备连接失败");
                                } else if (resultCode.equals("1003")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "SIM卡未插入");
                                } else if (resultCode.equals("1004")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "APDU发送失败");
                                } else if (resultCode.equals("1005")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "卡片下电失败");
                                } else if (resultCode.equals("1006")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "APDU响应数据错误");
                                } else if (resultCode.equals("1007")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "参数错误");
                                } else if (resultCode.equals("-1")) {
                                    map.put("retCode", resultCode);
                                    map.put("retMsg", "未知错误");
                                } else {
                                    map.put("retCode", "0");
                                    map.put("retMsg", resultCode);
                                }
                                // There is no else branch, so a result that arrives after the
                                // waiting thread gave up is dropped without any trace.
                                if (busy) {
                                    final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                                    Log.e("SIM读卡ICCID信息", script);
                                    loadingDialog.dismiss();
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(script);
                                        }
                                    });
                                }
                            } else {
                                // Device-not-connected case: delayHandler closes the dialog and
                                // shows the alert, and the page gets no callback.
                                final Message message = new Message();
                                message.what = 0;
                                message.obj = "设备未连接！请先连接设备！";
                                delayHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            map.put("retCode", "-1");
                            map.put("retMsg", e.toString());
                            final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                            Log.e("SIM读卡ICCID信息", script);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(script);
                                }
                            });
                            loadingDialog.dismiss();
                        }
                    }
                });
                // Wait up to 60 seconds for the ICCID read to finish
                try {
                    // Same 60-second limit; a timeout or failure here sends the "-1" callback only
                    // if cancel(true) still succeeds.
                    future.get(60L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    if (future.cancel(true)) {
                        map.put("retCode", "-1");
                        map.put("retMsg", e.toString());
                        final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM读卡信息", script);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                        busy = false;
                    }
                } catch (ExecutionException e) {
                    if (future.cancel(true)) {
                        map.put("retCode", "-1");
                        map.put("retMsg", e.toString());
                        final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM读卡信息", script);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                        busy = false;
                    }
                } catch (TimeoutException e) {
                    // Timeout while the worker is still running: the page gets retCode "-1" with
                    // the timeout message, and busy turns false to suppress the worker's late
                    // callback.
                    if (future.cancel(true)) {
                        map.put("retCode", "-1");
                        map.put("retMsg", "读卡超时");
                        final String script = "javascript:" + callbackName2 + "(" + gson.a(map) + ")";
                        Log.e("SIM读卡信息", script);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(script);
                            }
                        });
                        busy = false;
                    }
                }
                // The AsyncTask result is unused; everything is delivered through the WebView
                // callback or the alert.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show("设备读取SIM卡ICCID中...");
                loadingDialog.dialog.setCanceledOnTouchOutside(false);

                // Rebuilt for each read so the message is handled on the main thread that ran
                // onPreExecute.
                delayHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        loadingDialog.dismiss();
                        if (msg.what == 0) {
                            showAlert("" + msg.obj);
                        }
                    }
                };
            }
        };
        // Each call starts a new task; two reads at once share busy and delayHandler, so a later
        // read can change how an earlier one reports.
        task.execute();
    }

}
