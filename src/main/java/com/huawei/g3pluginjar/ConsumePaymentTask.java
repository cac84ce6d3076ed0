/*
 * Runs when a launch finishes: it copies the order into a consume request, signs it and submits it
 * through the payment library's shared instance, using the owning Function's context as the host
 * Activity.
 */
package com.huawei.g3pluginjar;

import android.app.Activity;

import com.huawei.g3pluginjar.support.LaunchCallback;
import com.huawei.g3pluginjar.support.MposData;
import com.newland.jsums.paylib.NLPay;
import com.newland.jsums.paylib.model.ConsumeRequest;
import com.newland.jsums.paylib.utils.SignUtils;

class ConsumePaymentTask implements LaunchCallback {
    final Function function;
    final MposData order;

    ConsumePaymentTask(Function function, MposData order) {
        this.function = function;
        this.order = order;
    }

    @Override
    public void onComplete() {
        NLPay nlPay = NLPay.getInstance();
        ConsumeRequest request = new ConsumeRequest();
        request.setAppAccessKeyId(order.appAccessKeyId);
        request.setMrchNo(order.mrchNo);
        request.setCurrency(order.currency);

        // order.amount is read as hundredths and fixed to two decimals in the default locale, so
        // 1234 becomes "12.34".
        request.setAmount(String.format("%.2f", order.amount / 100f));

        request.setExtOrderNo(order.extOrderNo);
        request.setExt01(order.ext01);
        request.setExt02(order.ext02);
        request.setExt03(order.ext03);

        // Signing comes after every setter above, because the request is passed in its current
        // state.
        String signature = SignUtils.signData(
                "YOUR_PRIVATE_KEY",
                request
        );

        request.setSignature(signature);
        // The Function constructor has already cast this context to Activity, so this cast holds
        // here.
        nlPay.consume((Activity) function.context, request);
    }
}
