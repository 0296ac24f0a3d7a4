/*
 * Replacement for the SmartLocation library's geocoding result (not served by any registry): the
 * position of one android.location.Address.
 */
package io.nlopez.smartlocation.geocoding.utils;

import android.location.Address;
import android.location.Location;

public class LocationAddress {

    private final Location location;

    public LocationAddress(Address address) {
        location = new Location(LocationAddress.class.getCanonicalName());
        location.setLatitude(address.getLatitude());
        location.setLongitude(address.getLongitude());
    }

    public Location getLocation() {
        return location;
    }
}
