/*
 * Plain stand-in for the Maps SDK's PolylineOptions (see SupportMapFragment).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;

public final class PolylineOptions {

    private final ArrayList<LatLng> puntos = new ArrayList<>();
    private int color;

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions add(LatLng point) {
        puntos.add(point);
        return this;
    }
}
