package com.huawei.g3pluginjar.payment;

class PayThread extends Thread {
    final PayOrder payOrder;

    PayThread(PayOrder payOrder) {
        this.payOrder = payOrder;
    }

    @Override
    public void run() {
    }
}
