// Stand-in for the Baidu location SDK's listener.
package com.baidu.location;

public interface BDLocationListener {
    /** Called on the main thread; location is null when there is no fix. */
    void onReceiveLocation(BDLocation location);
}
