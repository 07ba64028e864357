// Stand-in for AMap's com.amap.api.location.AMapLocationClient (location service). Like an
// emulator's mock location: startLocation() answers once, on the main thread, with the city the
// system property "stub.location.city" gives, or with a non-zero error code when it is unset or empty.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** Error code when no location is available. */
    static final int ERROR_NO_LOCATION = 6;

    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        String city = System.getProperty("stub.location.city");
        AMapLocation location = city == null || city.isEmpty()
                ? new AMapLocation(ERROR_NO_LOCATION, null)
                : new AMapLocation(AMapLocation.LOCATION_SUCCESS, city);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }

    /** Stops delivering locations. */
    public void onDestroy() {
        listener = null;
    }
}
