/*
 * Captures a server address, timeout and secure flag, so that running it on any thread calls
 * client.connectServer with exactly those values.
 */
package com.cyrelio.sdk;

class ReadTask implements Runnable {
    final KaerReadClient client;
    final String address;
    final int timeout;
    final boolean secure;

    ReadTask(KaerReadClient client, String address, int timeout, boolean secure) {
        this.client = client;
        this.address = address;
        this.timeout = timeout;
        this.secure = secure;
    }

    @Override
    public void run() {
        client.connectServer(address, timeout, secure);
    }
}
