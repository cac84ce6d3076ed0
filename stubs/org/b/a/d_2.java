// Stand-in for the shortened WebSocket client name org.b.a.d (Java-WebSocket's WebSocketClient); hands on to org.java-websocket:Java-WebSocket.
package org.b.a;

import org.b.e.h;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

public abstract class d_2 extends WebSocketClient {
    public d_2(URI serverUri) {
        super(serverUri);
    }

    public abstract void onOpen(h handshake);

    @Override
    public void onOpen(ServerHandshake handshake) {
        onOpen(new h(handshake));
    }

    /** TLS through the factory's context. */
    public void setWebSocketFactory(b_2 factory) {
        setSocketFactory(factory.context.getSocketFactory());
    }
}
