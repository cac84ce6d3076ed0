/*
 * Runs on the Looper passed in and turns the socket events that ClientWebSocket posts as messages
 * into state changes on the shared KaerReadClient. On open it marks the client connected, reports
 * this and starts SAM login. On close it resets state, reports this and stops the client's handler
 * thread. An error hands back an IDCardItem built with 3, and each text message is decrypted when
 * needed and then given to handleServerMessage.
 */
package com.cyrelio.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrelio.sdk.utils.AESSecurity;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.IOException;

class ClientHandler extends Handler {
    final KaerReadClient client;

    public ClientHandler(KaerReadClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case ClientWebSocket.ONCLOSE: {
                // STATE 0 marks closed and 2 open; onConnectChange gets 2 for close and 1 for
                // open.
                client.STATE = 0;
                LogUtils.i("websocket close");
                if (client.clientCallback != null) {
                    client.clientCallback.onConnectChange(2);
                }
                if (client.handlerThread != null) {
                    // quitSafely stops that thread's looper after the messages already due are
                    // handled, and then the reference is cleared.
                    client.handlerThread.quitSafely();
                    client.handlerThread = null;
                }
                break;
            }
            case ClientWebSocket.ONERROR: {
                client.returnData(new IDCardItem(3));
                break;
            }
            case ClientWebSocket.ONMESSAGE: {
                String ret;
                try {
                    ret = msg.obj.toString();
                    // Only encryptMode 6891 triggers AES decryption with client.aesKey; an
                    // IOException from decryption drops the message after printing the trace.
                    if (client.encryptMode == 6891) {//aes算法
                        ret = AESSecurity.decrypt(ret, client.aesKey);
                    }
                    LogUtils.i("收到数据");
                    client.handleServerMessage(ret);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case ClientWebSocket.ONOPEN: {
                LogUtils.i("websocket open");
                client.STATE = 2;
                if (client.clientCallback != null) {
                    client.clientCallback.onConnectChange(1);
                }
                // SAM login starts as soon as the socket opens, using the client's stored userName
                // and password.
                client.authenState = 2;
                client.loginSAM(client.userName, client.password);
                break;
            }
        }
    }
}
