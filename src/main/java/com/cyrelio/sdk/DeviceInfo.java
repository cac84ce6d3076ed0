package com.cyrelio.sdk;

/** The reader's answer to the version command: retCode 0 when it answered. */
public class DeviceInfo {
    public int retCode = 2;
    public String softVersion;

    @Override
    public String toString() {
        return "DeviceInfo{retCode=" + retCode + ", softVersion=" + softVersion + "}";
    }
}
