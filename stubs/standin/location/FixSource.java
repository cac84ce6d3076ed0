// Stand-in for the positioning engines inside the Baidu and AMap location SDKs: one fix from
// Android's LocationManager (the newest last known fix, else the next update from an enabled
// provider; NO_FIX when a single fix doesn't come in time), an address from Geocoder, results on
// the main thread. Shared by both SDK stand-ins.
package standin.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class FixSource {
    public static final int OK = 0;
    /** No location permission. */
    public static final int NO_PERMISSION = 12;
    /** No fix and no enabled provider. */
    public static final int NO_FIX = 13;
    /** How long a single fix is waited for. */
    public static final long ONCE_TIMEOUT_MILLIS = 30000;

    public interface Callback {
        /** location is null when error is not OK; address is "" when unknown or not asked for. */
        void onFix(Location location, String address, int error);
    }

    private final Context context;
    private final Callback callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location, OK);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    private volatile boolean started;
    private int starts;
    private boolean once;
    private boolean needAddress;

    public FixSource(Context context, Callback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
    }

    public boolean isStarted() {
        return started;
    }

    /** Listens to the enabled providers (every intervalMillis) and asks for a first fix. */
    public void start(boolean once, long intervalMillis, boolean needAddress) {
        stop();
        this.once = once;
        this.needAddress = needAddress;
        started = true;
        if (!permitted()) {
            report(null, NO_PERMISSION);
            return;
        }
        if (once) {
            // A single fix that never comes ends as NO_FIX after the engine's timeout.
            final int asked = ++starts;
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (started && asked == starts) {
                        deliver(null, "", NO_FIX);
                    }
                }
            }, ONCE_TIMEOUT_MILLIS);
        }
        LocationManager manager = manager();
        for (String provider : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, Math.max(intervalMillis, 0L), 0f, updates, Looper.getMainLooper());
            }
        }
        request();
    }

    /** Reports the newest last known fix; with none and no enabled provider, reports NO_FIX. */
    public void request() {
        if (!started) {
            return;
        }
        if (!permitted()) {
            report(null, NO_PERMISSION);
            return;
        }
        LocationManager manager = manager();
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        if (best != null) {
            report(best, OK);
        } else if (manager.getProviders(true).isEmpty()) {
            report(null, NO_FIX);
        }
    }

    public void stop() {
        started = false;
        if (permitted()) {
            manager().removeUpdates(updates);
        }
    }

    private boolean permitted() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void report(final Location location, final int error) {
        if (location == null || !needAddress) {
            deliver(location, "", error);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(location, address(location), error);
            }
        }, "geocoder").start();
    }

    private String address(Location location) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return "";
            }
            Address a = found.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(a.getAddressLine(i));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private void deliver(final Location location, final String address, final int error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                if (once) {
                    stop();
                }
                callback.onFix(location, address, error);
            }
        });
    }
}
