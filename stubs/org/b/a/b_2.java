// Stand-in for the shortened name org.b.a.b (Java-WebSocket's TLS socket factory holder); keeps the SSLContext for d_2.
package org.b.a;

import javax.net.ssl.SSLContext;

public class b_2 {
    final SSLContext context;

    public b_2(SSLContext context) {
        this.context = context;
    }
}
