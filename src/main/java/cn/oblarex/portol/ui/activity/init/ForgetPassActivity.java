/*
 * Resets an account password using an SMS code. One button asks the server to send a verification
 * code and starts a 120-second countdown; another posts the phone number, code and new password
 * once local checks pass. Both requests go through OkHttp, with each form value passed through
 * AESUtils.encrypt and a User-Agent built by buildUserAgent. Their callbacks switch to the UI
 * thread to parse a JSON array whose first object holds the result. The countdown runs in a
 * Runnable driven by a Handler, and the remaining seconds come in and go out as the passsec extra
 * so the countdown can carry across screen openings.
 */
package cn.oblarex.portol.ui.activity.init;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.oblarex.portol.IportolApplicationLike;
import cn.oblarex.portol.R;
import cn.oblarex.portol.util.RequestUrl;

import com.nl.base.app.BaseActivity;
import com.nl.base.utils.sec.AESUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends BaseActivity {
    private EditText repeatPassEdit, phoneEdit, codeEdit, newPassEdit;
    private Button backButton, sendCodeButton, commitButton;
    private Handler handler;
    /**
     * Seconds left before another code may be requested; 0 means the send button is free.
     */
    private int countdown;
    private Runnable countdownRunnable;
    /**
     * A new client is created for each request and kept in these fields.
     */
    private OkHttpClient sendCodeCall, commitCall;

    private void bindClickListeners() {

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting with no delay makes the first tick run as soon as this click handler
                // returns, disabling the button and showing 119.
                countdown = 120;
                handler.postDelayed(countdownRunnable, 0);
                sendVerificationCode();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the remaining seconds as passsec with result code 1; onCreate resumes
                // from the same extra when a caller passes it in.
                intent.putExtra("passsec", countdown);
                setResult(1, intent);
                finish();
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields must be non-empty, and the new and repeated passwords must then
                // match exactly, before any request is made.
                if (newPassEdit.getText().toString().equals("") || repeatPassEdit.getText().toString().equals("") || codeEdit.getText().toString().equals("") || phoneEdit.getText().toString().equals("")) {
                    showToast("密码、手机、验证码不能为空！");
                } else {
                    if (newPassEdit.getText().toString().equals(repeatPassEdit.getText().toString())) {
                        requestPasswordChange();
                    } else {
                        showToast("2次密码输入不一致");
                    }
                }

            }
        });
    }

    private void bindViews() {
        sendCodeButton = findViewById(R.id.btn_getmess);
        commitButton = findViewById(R.id.btn_commit);
        backButton = findViewById(R.id.backButton);
        phoneEdit = findViewById(R.id.edit_phoneNum);
        codeEdit = findViewById(R.id.edit_message);
        newPassEdit = findViewById(R.id.edit_newpass);
        repeatPassEdit = findViewById(R.id.edit_repeatpass);
        // Counts down once per second, keeping the send button disabled until zero
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Decrements before displaying, so a start of 120 shows 119 first; a count of 1
                // shows 0 for one second, and the next tick re-enables the button.
                if (countdown > 0) {
                    countdown--;
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setText("倒计时(" + countdown + ")");
                    handler.postDelayed(this, 1000);
                } else {
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText("获取短信验证码");
                }
            }
        };

    }

    /**
     * Sends the repeated-password field, which equals the new password once the commit listener's
     * check has passed.
     */
    private void requestPasswordChange() {
        commitCall = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("phoneNumber", AESUtils.encrypt(phoneEdit.getText().toString()))
                .add("verificationCode", AESUtils.encrypt(codeEdit.getText().toString()))
                .add("passWord", AESUtils.encrypt(repeatPassEdit.getText().toString()))
                .build();

        Request.Builder builder = new Request.Builder();
        // Sets the User-Agent from buildUserAgent in place of OkHttp's default.
        builder.removeHeader("User-Agent");
        builder.header("User-Agent",buildUserAgent());
        Request request = builder
                .url(RequestUrl.CHECK_SERVER + RequestUrl.changePasswordUrl)
                .post(formBody)
                .build();

        commitCall.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread, and any HTTP status reaches this
                // point; only the parsed JSON decides the outcome, and only the UI-thread runnable
                // touches views.
                final String body = response.body().string();
                Log.e("短信验证码修改密码接口返回", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONArray(body);
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                // A retCode of "0" shows retMessage and closes the screen; other
                                // codes show retMessage and stay open. An empty array or JSON that
                                // cannot be parsed shows nothing.
                                if (jsonObject.optString("retCode").equals("0")) {
                                    showToast(jsonObject.optString("retMessage"));
                                    finish();
                                } else {
                                    showToast(jsonObject.optString("retMessage"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts only the encrypted phone number; the countdown has already started, whatever the
     * outcome of this request.
     */
    private void sendVerificationCode() {
        sendCodeCall = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("phoneNumber", AESUtils.encrypt(phoneEdit.getText().toString()))
                .build();

        Request.Builder builder = new Request.Builder();
        builder.removeHeader("User-Agent");
        builder.header("User-Agent",buildUserAgent());
        Request request = builder
                .url(RequestUrl.CHECK_SERVER + RequestUrl.sendVerCodeUrl)
                .post(body)
                .build();
        sendCodeCall.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                Log.e("获取短信验证码接口返回", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray array = new JSONArray(body);
                            if (array.length() > 0) {
                                JSONObject obj = array.getJSONObject(0);
                                if (obj != null) {
                                    // Both branches show retResult, so success and failure differ
                                    // only in the text the server sends.
                                    if (obj.optString("retCode").equals("0")) {
                                        showToast(obj.optString("retResult"));
                                    } else  {
                                        showToast(obj.optString("retResult"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    /**
     * On API 17 and above it takes WebView's default agent and falls back to the http.agent system
     * property if that call throws; below 17 it uses the property directly.
     */
    private static String buildUserAgent() {
        String ua;
        if (Build.VERSION.SDK_INT >= 17){
            try {
                ua = WebSettings.getDefaultUserAgent(IportolApplicationLike.getAppContext());
            } catch (Exception e) {
                ua = System.getProperty("http.agent");
            }
        }else{
            ua = System.getProperty("http.agent");
        }
        // Escape every character outside printable ASCII as \\uXXXX
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = ua.length(); i < length; i++) {
            char c = ua.charAt(i);
            if (c <= '\u001f' || c >= '\u007f')
            {
                sb.append(String.format("\\u%04x", (int) c));
            }else{
                sb.append(c);
            }
        }
        return sb.toString();
    }
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.forgetpass);
        handler = new Handler();
        // Resumes a countdown passed in as passsec; if the value is 0 or the extra is absent, the
        // button stays enabled.
        countdown = getIntent().getIntExtra("passsec", 0);
        bindViews();
        if (countdown > 0) {
            handler.postDelayed(countdownRunnable, 0);
            sendCodeButton.setEnabled(false);
        }
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        // Removes pending ticks so the Runnable does not touch the button after the activity is
        // destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }


}
