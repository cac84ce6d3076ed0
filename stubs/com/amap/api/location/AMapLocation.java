// Stand-in for the AMap location SDK's fix (obfuscated members): an Android Location plus error
// code c() (0 fix, 12 no permission, 13 no fix), error text d(), address g() and detail l().
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final String address;

    public AMapLocation(Location location, String address) {
        super(location);
        this.errorCode = 0;
        this.errorInfo = "success";
        this.address = address;
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.address = "";
    }

    /** Error code, 0 for a fix. */
    public int c() {
        return errorCode;
    }

    /** Error text. */
    public String d() {
        return errorInfo;
    }

    /** Address, "" when unknown. */
    public String g() {
        return address;
    }

    /** Detail of the result: code, text and provider. */
    public String l() {
        return "#" + errorCode + " " + errorInfo + " (" + getProvider() + ")";
    }
}
