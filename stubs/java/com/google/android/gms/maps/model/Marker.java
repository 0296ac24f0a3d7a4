/*
 * Plain stand-in for the Maps SDK's Marker (see SupportMapFragment).
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.titulo;
    }

    public String getSnippet() {
        return options.descripcion;
    }

    public LatLng getPosition() {
        return options.posicion;
    }
}
