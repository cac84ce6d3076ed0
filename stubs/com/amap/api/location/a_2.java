// Stand-in for the AMap location SDK's client under its obfuscated name.
package com.amap.api.location;

import android.content.Context;

public class a_2 extends AMapLocationClient {

    public a_2(Context context) {
        super(context);
    }

    public void a(final b_2 listener) {
        a(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                listener.a(location);
            }
        });
    }

    public void a(AMapLocationClientOption option) {
        setLocationOption(option);
    }

    /** isStarted() under its obfuscated name. */
    public boolean c() {
        return isStarted();
    }
}
