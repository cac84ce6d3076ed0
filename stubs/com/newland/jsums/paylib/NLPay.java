// Stand-in for the payment app's client library (billing): checks the request, pays nothing.
package com.newland.jsums.paylib;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.newland.jsums.paylib.model.ConsumeRequest;

public class NLPay {
    private static final NLPay INSTANCE = new NLPay();

    public static NLPay getInstance() {
        return INSTANCE;
    }

    public void consume(final Activity activity, ConsumeRequest request) {
        final String answer = TextUtils.isEmpty(request.getAmount()) || TextUtils.isEmpty(request.getExtOrderNo())
                || TextUtils.isEmpty(request.getMrchNo()) ? "订单信息不完整" : "未支付";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, answer, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
