/*
 * Makes the payment call off the main thread using the signed parameter string, then posts the
 * result string to the order's handler as message 1.
 */
package com.huawei.g3pluginjar.payment;

import standin.pay.PayService;

class PayThread extends Thread {
    final PayOrder payOrder;

    PayThread(PayOrder payOrder) {
        this.payOrder = payOrder;
    }

    @Override
    public void run() {
        String result = new PayService().pay(payOrder.signedParams);
        payOrder.handler.obtainMessage(1, result).sendToTarget();
    }
}
