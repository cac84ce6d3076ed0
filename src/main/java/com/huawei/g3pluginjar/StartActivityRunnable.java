/*
 * A deferred action that starts a prepared Intent from the owning Function's context when run.
 */
package com.huawei.g3pluginjar;

import android.content.Intent;

class StartActivityRunnable implements Runnable {
    final Function owner;
    final Intent intent;

    StartActivityRunnable(Function owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }

    @Override
    public void run() {
        owner.context.startActivity(this.intent);
    }
}
