// Stand-in for the shortened name org.b.e.h (Java-WebSocket's ServerHandshake); wraps the real one.
package org.b.e;

import org.java_websocket.handshake.ServerHandshake;

public class h {
    public final ServerHandshake handshake;

    public h(ServerHandshake handshake) {
        this.handshake = handshake;
    }
}
