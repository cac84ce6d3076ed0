package com.cyrelio.sdk;

/** What a reader client reports to its user: cloud link changes (1 open, 2 closed) and update progress. */
public interface ClientCallback {
    void onConnectChange(int state);

    void updateProgress(int percent);
}
