/*
 * Stand-in for the AMap location SDK (served by no registry): the client's options. The stand-in
 * always makes one fix from the device's last known location, so these settings change nothing.
 */
package com.amap.api.location;

/**
 * Setters ignore arguments here, unlike AMap's, which keep them.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean onceLocation) {
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }

    public void setMockEnable(boolean mockEnable) {
    }
}
