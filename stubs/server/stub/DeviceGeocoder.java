/*
 * Stand-in for the device's geocoding service, as a Robolectric shadow: every Geocoder that the
 * app makes names a fix with the address that the run sets here (none: no address).
 */
package stub;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

@Implements(Geocoder.class)
public class DeviceGeocoder {
    public static Address address;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return address == null ? Collections.emptyList() : Collections.singletonList(address);
    }
}
