/*
 * Replacement for the SmartLocation library's listener (not served by any registry).
 */
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
