/*
 * Relays socket callbacks to a Handler. Each overridden callback posts a message whose what is one
 * of the four constants below, so ClientHandler handles it on its looper's thread instead of on
 * the thread that invoked the callback.
 */
package com.cyrelio.sdk;

import android.os.Handler;

import java.net.URI;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.b.e.h;

public class ClientWebSocket extends org.b.a.d_2 {
    /**
     * These values must match the cases in ClientHandler.handleMessage; ONMESSAGE carries the text
     * as obj and ONERROR the exception.
     */
    public static final int ONOPEN = 32;
    public static final int ONCLOSE = 33;
    public static final int ONERROR = 34;
    public static final int ONMESSAGE = 35;
    private Handler handler;

    public ClientWebSocket(URI serverUri, Handler handler) {
        super(serverUri);
        this.handler = handler;
    }

    @Override
    public void onOpen(h handShakedata) {
        handler.obtainMessage(ONOPEN).sendToTarget();
    }

    @Override
    public void onMessage(String message) {
        handler.obtainMessage(ONMESSAGE, message).sendToTarget();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        handler.obtainMessage(ONCLOSE).sendToTarget();
    }

    @Override
    public void onError(Exception ex) {
        handler.obtainMessage(ONERROR, ex).sendToTarget();
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Uses no key managers and the given trust managers; on any exception the trace is
            // printed and setWebSocketFactory is not called.
            sslContext.init(null, trustManagers, new SecureRandom());
            setWebSocketFactory(new org.b.a.b_2(sslContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
