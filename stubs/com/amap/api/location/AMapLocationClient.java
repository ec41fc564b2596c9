// Stand-in for the AMap location SDK (com.amap.api.location); not the real SDK.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports the last known location of the GPS, network or passive provider to every listener, on the
 * main thread, then again every option interval until stopped. No location gives an error code.
 */
public class AMapLocationClient {
    private final Context context;
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            if (!started) return;
            AMapLocation location = locate();
            for (AMapLocationListener l : listeners) l.onLocationChanged(location);
            if (started && option.getInterval() > 0) handler.postDelayed(this, option.getInterval());
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    /** Adds a listener; null detaches all of them. */
    public void setLocationListener(AMapLocationListener listener) {
        if (listener == null) listeners.clear(); else listeners.add(listener);
    }

    public void startLocation() {
        handler.removeCallbacks(tick);
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return new AMapLocation(13, "no location service");
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) return new AMapLocation(last);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return new AMapLocation(12, "no location permission");
        }
        return new AMapLocation(13, "no location available");
    }
}
