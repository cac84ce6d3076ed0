// Stand-in for the Baidu location SDK's client, fed by Android's LocationManager (see
// standin.location.FixSource). Listeners get each fix on the main thread, or null without one.
package com.baidu.location;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import standin.location.FixSource;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final FixSource source;
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        source = new FixSource(context, new FixSource.Callback() {
            @Override
            public void onFix(Location location, String address, int error) {
                BDLocation fix = location == null ? null : new BDLocation(location.getLatitude(),
                        location.getLongitude(), address.length() == 0 ? null : address);
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return source.isStarted();
    }

    public void start() {
        source.start(option.scanSpan < 1000, option.scanSpan, option.isNeedAddress);
    }

    public void stop() {
        source.stop();
    }

    /** Asks for a fix now: the newest known one is reported, else the next update. */
    public void requestLocation() {
        source.request();
    }
}
