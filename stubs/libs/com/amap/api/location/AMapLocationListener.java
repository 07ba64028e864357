// Stand-in for AMap's com.amap.api.location.AMapLocationListener (location service): receives the
// location on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
