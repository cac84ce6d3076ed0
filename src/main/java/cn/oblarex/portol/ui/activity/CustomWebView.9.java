package cn.oblarex.portol.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.widget.LoadingDialog;

import com.a.a.f;
import com.test.libopsreader.SIMCardUnifiedInterface;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Activity that reads SIM card data through simCardInterface and reports each result to the page
 * in webView by loading a javascript: URL that calls the function named in callbackName2. Each
 * read method runs the card call on executorService and waits up to 60 seconds for it, while
 * loadingDialog blocks the screen until a result, an error or a timeout is reported.
 */
public class CustomWebView extends PortolBaseActivity implements View.OnClickListener{

    public static boolean debugMode = false;
    /**
     * Target of every result: the javascript: URLs are loaded here, always through webView.post so
     * they run on the view's own thread.
     */
    public WebView webView;
    /**
     * Replaced in onPreExecute of every read, so it always belongs to the most recent read; the
     * worker uses it only when simCardInterface is null.
     */
    private Handler delayHandler;
    /**
     * Shown in onPreExecute of each read and dismissed on every path that reports a result, an
     * error or a missing device.
     */
    public LoadingDialog loadingDialog;
    public boolean debugEnabled = false;// 默认为false
    /**
     * When null, a read sends no JavaScript callback; it only posts an alert message through
     * delayHandler.
     */
    public SIMCardUnifiedInterface simCardInterface;
    /**
     * Name of the page function called with the result. It is concatenated without checks, so it
     * must be set before a read starts; a null value puts the text null into the URL.
     */
    public String callbackName2;//回调2
    /**
     * Created lazily by the first read and then shared by all three read methods, so later reads
     * reuse its idle threads.
     */
    public ExecutorService executorService;
    /**
     * Shared between the waiting thread and the worker. Each read sets it to true, and a wait that
     * ends by cancelling sets it to false, so a result that arrives later is not sent a second
     * time.
     */
    boolean busy;
    Intent currentIntent;
    public String nfcCallback2;
    public String resultText;
    public String paramText;
    public String extraText;
    public String valueText;

    /**
     * 读取SIM卡SN信息
     */
    public void readSimCardSn() {
        // Raw AsyncTask: onPreExecute runs first on the UI thread and sets up the dialog and
        // handler, then doInBackground runs on a background thread and blocks until the card call
        // ends or times out. The task's return value is not used.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Reset on every read, so a false left over from an earlier timeout does not
                // suppress this read's result.
                busy = true;
                // One new map per read, written either by the worker or by the catch blocks below,
                // never by both for a reported result.
                final Map retMap = new HashMap<String, String>();
                final f gson = new f();

                // The pool is only created here, so it exists only after the first read.
                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }

                // The card call runs on its own pool thread so that this thread can bound the wait
                // with future.get and cancel the call if it hangs.
                final Future<?> future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null interface means no reader is connected; that path reports
                            // through delayHandler instead of the page.
                            if (simCardInterface != null) {
                                // The returned string is either one of the error codes checked
                                // below or the SN itself. For example, "1003" gives retCode "1003"
                                // with the SIM-not-inserted message, while any other string such
                                // as a real SN gives retCode "0" and the SN as retMsg.
                                final String simCardSn = simCardInterface.getSimCardSN();
                                Log.e("SIM具体实现类", simCardInterface.getClass().getName());
                                if (simCardSn.equals("1001")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "未找到读卡器");
                                } else if (simCardSn.equals("1002")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "设备连接失败");
                                } else if (simCardSn.equals("1003")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "SIM卡未插入");
                                } else if (simCardSn.equals("1004")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "APDU发送失败");
                                } else if (simCardSn.equals("1005")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "卡片下电失败");
                                } else if (simCardSn.equals("1006")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "APDU响应数据错误");
                                } else if (simCardSn.equals("1007")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "参数错误");
                                } else if (simCardSn.equals("-1")) {
                                    retMap.put("retCode", simCardSn);
                                    retMap.put("retMsg", "未知错误");
                                } else {
                                    retMap.put("retCode", "0");
                                    retMap.put("retMsg", simCardSn);
                                }

                                // False only when the waiting thread has already cancelled the
                                // task and sent its own failure callback, so at most one callback
                                // reaches the page from these two paths.
                                if (busy) {
                                    //调用JS回调
                                    final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                                    Log.e("SIM读卡SN信息", promptStr);
                                    loadingDialog.dismiss();
                                    // WebView methods must be called on the thread the view
                                    // belongs to, so loadUrl is posted rather than called from
                                    // this pool thread.
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(promptStr);
                                        }
                                    });
                                }
                            } else {
                                //通过handler提示消息
                                Message message = new Message();
                                message.what = 0;
                                message.obj = "设备未连接！请先连接设备！";
                                delayHandler.sendMessage(message);
                            }

                        } catch (final Exception e) {
                            // Any exception from the card call, including a null return reaching
                            // equals, is reported as retCode "-1" with the exception text. This
                            // path does not check busy.
                            retMap.put("retCode", "-1");
                            retMap.put("retMsg", e.toString());
                            final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                            Log.e("SIM读卡SN信息", promptStr);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(promptStr);
                                }
                            });
                            loadingDialog.dismiss();
                        }
                    }
                });

                // This thread blocks here for at most 60 seconds. The catch blocks below act only
                // when cancel(true) returns true, which happens only if the task had not yet
                // completed; cancel(true) also interrupts the worker thread.
                try {
                    //等待任务结束，超时为60s
                    future.get(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // This thread was interrupted while waiting, so the task is cancelled and the
                    // interruption is reported to the page as retCode "-1".
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", e.toString());
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                } catch (ExecutionException e) {
                    // Same reporting as the interrupted case, but with the wrapped failure's text
                    // as retMsg.
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", e.toString());
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                } catch (TimeoutException e) {
                    //任务超时后执行内容
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", "读卡超时");
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        // From here on a result the worker still produces is dropped by its busy
                        // check, because the page has already received the timeout callback.
                        busy = false;
                    }
                }
                // No onPostExecute exists, so every result reaches the page only through the
                // posted loadUrl calls above.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Setting canceled-on-touch-outside to false stops a tap outside the dialog from
                // closing it, so the dialog stays up until a result path dismisses it.
                loadingDialog.show("设备读取SIM卡SN中...");
                loadingDialog.dialog.setCanceledOnTouchOutside(false);
                // Created in onPreExecute, which runs on the UI thread, so the no-argument Handler
                // is bound to the main looper. It must exist before doInBackground starts, because
                // the worker may send to it right away.
                delayHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        loadingDialog.dismiss();//取消加载框
                        // Only what 0 shows an alert; any other message would only dismiss the
                        // dialog.
                        if (msg.what == 0) {
                            showAlert("" + msg.obj);
                        }
                    }
                };
            }
        }.execute();
    }


    /**
     * 读取SIM卡2F99信息
     */
    public void readSimCard2F99() {
        // Same flow as readSimCardSn: the dialog and handler are set up first, then the card call
        // runs on the pool and the wait is capped at 60 seconds. The card call here is
        // getSimCard2F99.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Cleared to true for this read; a false left by an earlier cancelled read would
                // otherwise block the success callback.
                busy = true;
                final Map retMap = new HashMap<String, String>();
                final f gson = new f();

                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }

                // The worker reports a result or error itself, while this thread reports only
                // interruption, failure or timeout, and only after cancelling.
                final Future<?> future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (simCardInterface != null) {
                                // The same codes 1001 to 1007 and -1 are recognised. Any other
                                // string is taken as the 2F99 data and sent with retCode "0".
                                final String SMC_2F99_INFO = simCardInterface.getSimCard2F99();
                                Log.e("SIM具体实现类", simCardInterface.getClass().getName());
                                if (SMC_2F99_INFO.equals("1001")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "未找到读卡器");
                                } else if (SMC_2F99_INFO.equals("1002")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "设备连接失败");
                                } else if (SMC_2F99_INFO.equals("1003")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "SIM卡未插入");
                                } else if (SMC_2F99_INFO.equals("1004")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "APDU发送失败");
                                } else if (SMC_2F99_INFO.equals("1005")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "卡片下电失败");
                                } else if (SMC_2F99_INFO.equals("1006")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "APDU响应数据错误");
                                } else if (SMC_2F99_INFO.equals("1007")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "参数错误");
                                } else if (SMC_2F99_INFO.equals("-1")) {
                                    retMap.put("retCode", SMC_2F99_INFO);
                                    retMap.put("retMsg", "未知错误");
                                } else {
                                    retMap.put("retCode", "0");
                                    retMap.put("retMsg", SMC_2F99_INFO);
                                }

                                // Skips the callback if the waiting thread already cancelled and
                                // reported this read.
                                if (busy) {
                                    //调用JS回调
                                    final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                                    Log.e("SIM读卡2F99号", promptStr);
                                    loadingDialog.dismiss();
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(promptStr);
                                        }
                                    });
                                }
                            } else {
                                //通过handler提示消息
                                Message message = new Message();
                                message.what = 0;
                                message.obj = "设备未连接！请先连接设备！";
                                delayHandler.sendMessage(message);
                            }

                        } catch (final Exception e) {
                            // Any exception, such as a null returned by getSimCard2F99, is
                            // reported as retCode "-1" together with the exception text.
                            retMap.put("retCode", "-1");
                            retMap.put("retMsg", e.toString());
                            final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                            Log.e("SIM读卡2F99号", promptStr);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(promptStr);
                                }
                            });
                            loadingDialog.dismiss();
                        }
                    }
                });

                // The 60-second limit covers only the card call, not the time the posted loadUrl
                // takes to run.
                try {
                    //等待任务结束，超时为60s
                    future.get(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", e.toString());
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                } catch (ExecutionException e) {
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", e.toString());
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                } catch (TimeoutException e) {
                    //任务超时后执行内容
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", "读卡超时");
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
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
                // Same dialog setup as the SN read, with a 2F99 progress text.
                loadingDialog.show("设备读取SIM卡2F99信息中...");
                loadingDialog.dialog.setCanceledOnTouchOutside(false);
                // Replaces the handler of any earlier read, so a message from an older worker that
                // is still running is handled by this one.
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
        }.execute();
    }


    /**
     * 读取SIM卡IMSI信息
     */
    public void readSimCardImsi() {
        // Same flow as the other two reads, using getSimCardIMSI for the card call.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                busy = true;
                final Map retMap = new HashMap<String, String>();
                final f gson = new f();

                // May already have been created by an SN or 2F99 read; all three methods share the
                // one pool.
                if (executorService == null) {
                    executorService = Executors.newCachedThreadPool();
                }

                final Future<?> future = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Without a connected interface the read ends with an alert through
                            // delayHandler and no JS callback.
                            if (simCardInterface != null) {
                                //读取IMSI信息
                                final String imsi = simCardInterface.getSimCardIMSI();
                                Log.e("SIM具体实现类", simCardInterface.getClass().getName());
                                // Same code table as the other reads: "1001" gives the
                                // reader-not-found message, and an IMSI string such as a long run
                                // of digits gives retCode "0" with the IMSI as retMsg.
                                if (imsi.equals("1001")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "未找到读卡器");
                                } else if (imsi.equals("1002")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "设备连接失败");
                                } else if (imsi.equals("1003")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "SIM卡未插入");
                                } else if (imsi.equals("1004")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "APDU发送失败");
                                } else if (imsi.equals("1005")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "卡片下电失败");
                                } else if (imsi.equals("1006")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "APDU响应数据错误");
                                } else if (imsi.equals("1007")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "参数错误");
                                } else if (imsi.equals("-1")) {
                                    retMap.put("retCode", imsi);
                                    retMap.put("retMsg", "未知错误");
                                } else {
                                    retMap.put("retCode", "0");
                                    retMap.put("retMsg", imsi);
                                }

                                // The result is sent only while busy is true, which means the
                                // waiting thread has not yet cancelled this read.
                                if (busy) {
                                    //调用JS回调
                                    final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                                    Log.e("SIM读卡IMSI信息", promptStr);
                                    loadingDialog.dismiss();
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(promptStr);
                                        }
                                    });
                                }
                            } else {
                                //通过handler提示消息
                                Message message = new Message();
                                message.what = 0;
                                message.obj = "设备未连接！请先连接设备！";
                                delayHandler.sendMessage(message);
                            }

                        } catch (final Exception e) {
                            // Exceptions from the IMSI call are reported as retCode "-1"; the
                            // dialog is dismissed after the posted callback has been queued.
                            retMap.put("retCode", "-1");
                            retMap.put("retMsg", e.toString());
                            final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                            Log.e("SIM读卡IMSI信息", promptStr);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(promptStr);
                                }
                            });
                            loadingDialog.dismiss();
                        }
                    }
                });

                // Blocks this background thread for up to 60 seconds while the IMSI call runs on
                // the pool.
                try {
                    //等待任务结束，超时为60s
                    future.get(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", e.toString());
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                } catch (ExecutionException e) {
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", e.toString());
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
                            }
                        });
                        busy = false;
                    }
                } catch (TimeoutException e) {
                    //任务超时后执行内容
                    if (future.cancel(true)) {
                        retMap.put("retCode", "-1");
                        retMap.put("retMsg", "读卡超时");
                        final String promptStr = "javascript:" + callbackName2 + "(" + gson.a(retMap) + ")";
                        Log.e("SIM读卡信息", promptStr);
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(promptStr);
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
                // Dialog text for the IMSI read; as in the other reads, only a result path or the
                // handler closes it.
                loadingDialog.show("设备读取SIM卡IMSI信息中...");
                loadingDialog.dialog.setCanceledOnTouchOutside(false);
                // Handler created on the UI thread before the worker starts, so the no-device
                // alert is shown on the main thread.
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
        }.execute();
    }


}
