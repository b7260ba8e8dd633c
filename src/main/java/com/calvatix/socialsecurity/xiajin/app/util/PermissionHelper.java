/*
 * Asks the user for location access only while fine location is still denied, requesting fine and
 * coarse together under request code 100. The activity gets the outcome in its permission-result
 * callback, where that code marks this request.
 */
package com.calvatix.socialsecurity.xiajin.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    private static final int REQUEST_LOCATION = 100;

    /**
     * Asks for the location permissions unless they are granted already.
     */
    public static void requestLocationPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }
}
