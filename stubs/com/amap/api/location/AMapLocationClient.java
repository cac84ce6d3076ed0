// Stand-in for the AMap location SDK's client (real and obfuscated members), fed by Android's
// LocationManager (see standin.location.FixSource). a() starts, b() stops; results come on the
// main thread as AMapLocation with code 0 (fix), 12 (no permission) or 13 (no fix).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import standin.location.FixSource;

public class AMapLocationClient {
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private final FixSource source;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        source = new FixSource(context, new FixSource.Callback() {
            @Override
            public void onFix(Location location, String address, int error) {
                AMapLocation fix;
                if (error == FixSource.OK) {
                    fix = new AMapLocation(location, address);
                } else if (error == FixSource.NO_PERMISSION) {
                    fix = new AMapLocation(error, "no location permission");
                } else {
                    fix = new AMapLocation(error, "no location provider gave a fix");
                }
                for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(listeners)) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    public void a(AMapLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocationListener(AMapLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Starts locating. */
    public void a() {
        source.start(option.onceLocation, option.interval, option.needAddress);
    }

    /** Stops locating. */
    public void b() {
        source.stop();
    }

    public boolean isStarted() {
        return source.isStarted();
    }
}
