/*
 * Replacement for the SmartLocation library's listener (not served by any registry).
 */
package io.nlopez.smartlocation;

import io.nlopez.smartlocation.geocoding.utils.LocationAddress;

import java.util.List;

public interface OnGeocodingListener {
    void onLocationResolved(String name, List<LocationAddress> results);
}
