/*
 * Receives the payment result on the main looper and turns it into one success flag. For message
 * code 1 it passes that flag to the page's showMsgPopupBox through the order's WebView, which must
 * be used on the UI thread.
 */
package com.huawei.g3pluginjar.payment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PayHandler extends Handler {

    final PayOrder payOrder;

    PayHandler(PayOrder payOrder, Looper mainLooper) {
        super(mainLooper);
        this.payOrder = payOrder;
    }

    @Override
    public void handleMessage(Message msg) {
        PayResult result = new PayResult((String) msg.obj);
        boolean res = result.resultOk && result.verified && 
        		 	  "操作成功".endsWith(result.getMessage());
        switch (msg.what) {
        case 1:
        	//回调页面的showMsgPopupBox方法
        	payOrder.webView.loadUrl("javascript:app.views.onePersonbusinessobtain_personActSubmit.showMsgPopupBox(" + res + ")");
            break;
        default:
            break;
        }
    }
}
