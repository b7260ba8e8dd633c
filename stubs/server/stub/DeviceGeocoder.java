/*
 * Stand-in for the device's location and geocoding, as a Robolectric shadow: every Geocoder that
 * the app makes names a fix with the address that the run sets here (none: no address).
 */
package stub;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

@Implements(Geocoder.class)
public class DeviceGeocoder {
    public static Address address;

    /** Grants the location permission and gives the device a GPS fix at this address. */
    public static void giveFix(Application app, String province, String city, String district) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.19);
        fix.setLongitude(117.12);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return address == null ? Collections.emptyList() : Collections.singletonList(address);
    }
}
