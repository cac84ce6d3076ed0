// Stand-in for the AMap location SDK's listener under its obfuscated name.
package com.amap.api.location;

public interface b_2 {
    void a(AMapLocation location);
}
