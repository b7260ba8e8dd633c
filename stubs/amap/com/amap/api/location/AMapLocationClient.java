/*
 * Stand-in for the AMap location SDK's client (served by no registry). It takes the fix from
 * Android's LocationManager, names it with Android's Geocoder, and tells the listener once, on the
 * main thread: error code 0 with province, city and district, or a non-zero code with its info.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    public static final int ERROR_NO_PERMISSION = 1;
    public static final int ERROR_NO_FIX = 2;
    public static final int ERROR_NO_ADDRESS = 3;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the option, unlike the AMap client, which applies the mode and one-shot settings the
     * option carries.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    /**
     * Locates once, synchronously on the calling thread, and posts a single result; the AMap
     * client locates in the background and, unless set to locate once, keeps sending updates.
     */
    public void startLocation() {
        started = true;
        AMapLocation result = locate();
        mainHandler.post(() -> {
            if (started && listener != null) {
                listener.onLocationChanged(result);
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(ERROR_NO_PERMISSION, "缺少定位权限", null, null, null);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : manager.getAllProviders()) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                fix = last;
            }
        }
        if (fix == null) {
            return new AMapLocation(ERROR_NO_FIX, "没有定位结果", null, null, null);
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                return new AMapLocation(0, "success", address.getAdminArea(), address.getLocality(),
                        address.getSubLocality());
            }
        } catch (IOException e) {
            return new AMapLocation(ERROR_NO_ADDRESS, e.getMessage(), null, null, null);
        }
        return new AMapLocation(ERROR_NO_ADDRESS, "无法解析地址", null, null, null);
    }
}

