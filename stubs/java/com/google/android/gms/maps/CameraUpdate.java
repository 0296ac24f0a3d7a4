/*
 * Plain stand-in for the Maps SDK's camera move (see SupportMapFragment): what the camera should
 * show, kept as given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng centro;
    final LatLngBounds limites;

    CameraUpdate(LatLng centro, LatLngBounds limites) {
        this.centro = centro;
        this.limites = limites;
    }
}
