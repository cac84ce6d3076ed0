/*
 * Runnable that, when run, calls client.readResult with 128 and a null second argument.
 */
package com.cyrelio.sdk;

class ReadResultTask implements Runnable {
    final KaerReadClient client;

    ReadResultTask(KaerReadClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.readResult(128,null);
    }
}
