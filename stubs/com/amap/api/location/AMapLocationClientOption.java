// Stand-in for the AMap location SDK's client options (real and obfuscated members). Mode, mock
// and latest-fix flags are kept only.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    /** The mode enum under its obfuscated name. */
    public enum a_2 {
        Hight_Accuracy
    }

    boolean onceLocation;
    boolean needAddress = true;
    boolean mockEnable;
    boolean onceLocationLatest;
    long interval = 2000L;
    Object mode;

    /** One fix only. */
    public void a(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /** Look up the address of each fix. */
    public void b(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Accept mock locations. */
    public void c(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    /** Wait for the most accurate single fix. */
    public void d(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
    }

    /** Interval between fixes in ms. */
    public void a(long interval) {
        this.interval = interval;
    }

    public void setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
    }

    public void a(a_2 mode) {
        this.mode = mode;
    }
}
