/*
 * Builds and sends one asynchronous HTTP request as soon as an instance is constructed. The
 * request is either a POST form or a GET query string, and each parameter value can optionally be
 * AES-encrypted with the given key. Each constructor stores its arguments in the fields and then
 * calls startHttpRequest, so every field must be set before that call. Results arrive on OkHttp's
 * worker thread and go to the Callback passed to setOkHttpCallBack. That setter can only run after
 * the constructor returns, so awaitCallBack blocks the worker on this object's monitor for up to 5
 * seconds until the callback is set.
 */
package cn.oblarex.portol.util;

import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import cn.oblarex.portol.IportolApplicationLike;

import com.nl.base.utils.sec.AESUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp的一个工具类，该类分别使用GET和POST方式发起请求，并通过回调返回请求结果：
 * <p>
 * 构造方法：
 * public OKHttp3Tool(String url,Map<String,Object> pramas) 请求Url：url\t请求参数：pramas
 * 请求方式：默认为POST\t请求返回值：回调抛出
 * <p>
 * public OKHttp3Tool(String url,Map<String,Object> pramas,OKHttpRequestMode requestMode) 请求Url：url\t请求参数：pramas
 * 请求方式：指定OKHttpRequestMode\t请求返回值：回调抛出
 * <p>
 * public OKHttp3Tool(String url,Map<String,Object> pramas,OKHttpRequestMode requestMode,boolean isEncode,String encodeKey)
 * 请求Url：url\t请求参数：pramas 请求方式：指定OKHttpRequestMode\t请求的参数是否需要加密：isEncode
 * 加密密钥：encodeKey（使用AESUtils类的AES方法）\t请求返回值：回调抛出
 * <p>
 * public OKHttp3Tool(String url,Map<String,Object> pramas,boolean isEncode,String encodeKey）
 * 请求Url：url\t请求参数：pramas 请求方式：默认为POST\t请求的参数是否需要加密：isEncode
 * 加密密钥：encodeKey（使用AESUtils类的AES方法）\t请求返回值：回调抛出
 * <p>
 * 只需设置setOkHttpCallBack( Callback )即可得到请求的数据。
 */
public class OKHttp3Tool {

    //OkHttpClient实例
    private OkHttpClient mOkHttpClient;
    //OKHttp3回调接口
    private Callback okHttpCallBack;
    /**
     * POST或者GET方式请求
     */
    public enum OKHttpRequestMode {
        POST, GET
    }
    //请求状态Mode\链接\请求参数\请求参数是否加密\加密密钥
    public OKHttpRequestMode requestMode;
    /**
     * In GET mode the query string is appended to this field itself, so after the request it holds
     * the full URL that was sent.
     */
    public String url;
    /**
     * The constructors replace this default map with the caller's map, which may be null; a null
     * map sends a request with no parameters.
     */
    public Map<String, Object> pramas = new HashMap<String, Object>();
    public boolean isEncode;
    /**
     * Stays null when a constructor without a key is used. That does no harm there because
     * isEncode is false and the && in startHttpRequest never reaches encodeKey.equals.
     */
    public String encodeKey;

    /**
     * OKHttp3Tool构造方法
     *
     * @param url    请求Url
     * @param pramas 请求参数
     */
    public OKHttp3Tool(String url, Map<String, Object> pramas) {
        this.url = url;
        this.pramas = pramas;
        // Any URL whose text contains "http" passes, including "https" ones. Otherwise the error
        // is logged and no request is made, so a callback set later is never called. A null url
        // throws NullPointerException here.
        if (!url.contains("http") && !url.contains("https")) {
            Log.e("URL非法", "所设URL(" + url + ")");
        } else {
            startHttpRequest();
        }
    }

    /**
     * OKHttp3Tool构造方法
     *
     * @param url         请求Url
     * @param pramas      请求参数
     * @param requestMode 分别使用POST或者GET方式请求Url
     */
    public OKHttp3Tool(String url, Map<String, Object> pramas, OKHttpRequestMode requestMode) {
        this.url = url;
        this.pramas = pramas;
        this.requestMode = requestMode;
        if (!url.contains("http") && !url.contains("https")) {
            Log.e("URL非法", "所设URL(" + url + ")");
        } else {
            startHttpRequest();
        }
    }

    /**
     * OKHttp3Tool构造方法
     *
     * @param url         请求Url
     * @param pramas      请求参数
     * @param requestMode 分别使用POST或者GET方式请求Url
     * @param isEncode    请求的参数是否需要加密，不需加密则置为false
     * @param encodeKey   加密key
     */
    public OKHttp3Tool(String url, Map<String, Object> pramas, OKHttpRequestMode requestMode, boolean isEncode, String encodeKey) {
        this.url = url;
        this.pramas = pramas;
        this.requestMode = requestMode;
        this.isEncode = isEncode;
        // A null or empty key is stored as "", which later turns encryption off even though
        // isEncode is true.
        if (encodeKey == null || encodeKey.equals("")) {
            this.encodeKey = "";
        } else {
            this.encodeKey = encodeKey;
        }
        if (!url.contains("http") && !url.contains("https")) {
            Log.e("URL非法", "所设URL(" + url + ")");
        } else {
            startHttpRequest();
        }
    }

    /**
     * OKHttp3Tool构造方法
     *
     * @param url       请求Url
     * @param pramas    请求参数
     * @param isEncode  请求的参数是否需要加密，不需加密则置为false
     * @param encodeKey 加密key
     */
    public OKHttp3Tool(String url, Map<String, Object> pramas, boolean isEncode, String encodeKey) {
        this.url = url;
        this.pramas = pramas;
        this.isEncode = isEncode;
        if (encodeKey == null || encodeKey.equals("")) {
            this.encodeKey = "";
        } else {
            this.encodeKey = encodeKey;
        }
        if (!url.contains("http") && !url.contains("https")) {
            Log.e("URL非法", "所设URL(" + url + ")");
        } else {
            startHttpRequest();
        }
    }

    private static String getUserAgent() {
        String userAgent = "";
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(IportolApplicationLike.getAppContext());
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns null for null or empty input. Otherwise it escapes "+" as %2B and "&" as %26, so
     * these characters inside a value are not read as a space or a parameter separator. Example:
     * "a+b&c" becomes "a%2Bb%26c"; every other character is left unchanged.
     */
    private String replaceHtml(String value) {
        if (value != null && !value.equals("")) {
            if (value.contains("+") || value.contains("&")) {
                value = value.replaceAll("\\+", "%2B").replaceAll("&", "%26");
            }
        } else {
            value = null;
        }
        return value;
    }

    private void startHttpRequest() {
        // A new OkHttpClient is created for each request, so no connection pool or dispatcher is
        // shared between instances.
        mOkHttpClient = new OkHttpClient();
        // prames mirrors what is sent and feeds only the log lines below.
        Map<String, Object> prames = new HashMap<String, Object>();
        if (requestMode == null || requestMode == OKHttpRequestMode.POST) {
            Log.e("请求方式", "POST");
            FormBody.Builder formbuilder = new FormBody.Builder();
            if (pramas != null) {
                for (Map.Entry mapKey : pramas.entrySet()) {
                    // Encryption applies only when isEncode is true and the key is non-empty. The
                    // key is set on AESUtils right before each encrypt call, so this instance's
                    // key is the one in effect for that value.
                    if (isEncode && !encodeKey.equals("")) {
                        //如果参数需要加密则对Value进行加密
                        AESUtils.setSecretKey(encodeKey);
                        // The value is encrypted separately for the log map and for the form body.
                        prames.put(
                                (String) mapKey.getKey(),
                                replaceHtml(AESUtils.encrypt(
                                        mapKey.getValue() + ""
                                )));
                        formbuilder.add(
                                (String) mapKey.getKey(),
                                replaceHtml(AESUtils.encrypt(mapKey.getValue() + ""))
                        );
                    } else {
                        prames.put(
                                (String) mapKey.getKey(),
                                mapKey.getValue()
                        );
                        // The value is turned into text with + "", so a null value is sent as the
                        // text "null", while prames keeps the raw object.
                        formbuilder.add(
                                (String) mapKey.getKey(),
                                mapKey.getValue() + ""
                        );
                    }
                }
            }
            FormBody formBody = formbuilder.build();
            Log.e("请求链接", url);
            Log.e("请求参数", prames.toString());
            Request.Builder builder = new Request.Builder();
            // Removing and then adding on a new builder leaves exactly one User-Agent header,
            // carrying the escaped value from getUserAgent.
            builder.removeHeader("User-Agent");
            builder.addHeader("User-Agent", getUserAgent());
            Request request = builder
                    .url(url)
                    .post(formBody)
                    .build();
            // enqueue returns at once. The request runs on OkHttp's dispatcher thread, and both
            // callbacks below run there and may block in awaitCallBack.
            mOkHttpClient.newCall(request).enqueue(
                    new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Waits up to 5 seconds for setOkHttpCallBack; if no callback is set
                            // by then, the failure is dropped.
                            Callback callBack = awaitCallBack();
                            if (callBack != null) {
                                callBack.onFailure(call, e);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Same wait as for failures; if no callback arrives in time, the
                            // response is passed on nowhere.
                            Callback callBack = awaitCallBack();
                            if (callBack != null) {
                                callBack.onResponse(call, response);
                            }
                        }
                    });
        } else if (requestMode == OKHttpRequestMode.GET) {
            Log.e("请求方式", "GET");
            if (pramas != null) {
                for (Map.Entry mapKey : pramas.entrySet()) {
                    if (isEncode && !encodeKey.equals("")) {
                        AESUtils.setSecretKey(encodeKey);
                        prames.put(
                                (String) mapKey.getKey(),
                                replaceHtml(AESUtils.encrypt(mapKey.getValue() + ""))
                        );
                        if (url.contains("?")) {
                            url += "&" +
                                    (String) mapKey.getKey() +
                                    "=" +
                                    replaceHtml(AESUtils.encrypt(mapKey.getValue() + ""));
                        } else {
                            url += "?" +
                                    (String) mapKey.getKey() +
                                    "=" +
                                    replaceHtml(AESUtils.encrypt(mapKey.getValue() + ""));
                        }
                    } else {
                        prames.put(
                                (String) mapKey.getKey(),
                                mapKey.getValue()
                        );
                        // Unencrypted GET values are percent-encoded before they are appended.
                        if (url.contains("?")) {
                            // Uri.encode percent-encodes everything except letters, digits and a
                            // few unreserved marks, so "a b&c" becomes "a%20b%26c".
                            url += "&" +
                                    (String) mapKey.getKey() +
                                    "=" +
                                    Uri.encode(mapKey.getValue() + "");
                        } else {
                            url += "?" +
                                    (String) mapKey.getKey() +
                                    "=" +
                                    Uri.encode(mapKey.getValue() + "");
                        }
                    }
                }
            }
            // url now includes the appended query, so this logs the exact address requested.
            Log.e("请求链接", url);
            Log.e("请求参数", prames.toString());
            Request.Builder builder = new Request.Builder();
            builder.removeHeader("User-Agent");
            builder.addHeader("User-Agent", getUserAgent());
            // With no post(...) call, Request.Builder sends the request as GET.
            Request request = builder
                    .url(url)
                    .build();
            mOkHttpClient.newCall(request).enqueue(
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Callback callBack = awaitCallBack();
                            if (callBack != null) {
                                callBack.onFailure(call, e);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Callback callBack = awaitCallBack();
                            if (callBack != null) {
                                callBack.onResponse(call, response);
                            }
                        }
                    });
        }
    }

    /**
     * 设置OkHttp回调接口
     *
     * @param okHttpCallBack Callback
     */
    public synchronized void setOkHttpCallBack(Callback okHttpCallBack) {
        // Sets the callback under this object's lock and wakes any worker thread waiting in
        // awaitCallBack.
        this.okHttpCallBack = okHttpCallBack;
        notifyAll();
    }

    /** The request starts in the constructor: a result that comes first waits (up to 5 s) for the callback. */
    private synchronized Callback awaitCallBack() {
        // The deadline is fixed once, so repeated or spurious wake-ups do not extend the 5-second
        // limit.
        long end = System.currentTimeMillis() + 5000;
        while (okHttpCallBack == null && System.currentTimeMillis() < end) {
            try {
                // Math.max keeps the timeout at least 1 ms, because wait(0) would wait without
                // limit.
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and returns whatever callback is set, possibly
                // null.
                break;
            }
        }
        return okHttpCallBack;
    }
}
