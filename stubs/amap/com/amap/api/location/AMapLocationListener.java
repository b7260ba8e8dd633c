/*
 * Stand-in for the AMap location SDK (served by no registry): the listener that hears a fix.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
