/*
 * Plain stand-in for the Maps SDK's MarkerOptions (see SupportMapFragment).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng posicion;
    String titulo;
    String descripcion;
    BitmapDescriptor icono;

    public MarkerOptions position(LatLng latLng) {
        posicion = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        titulo = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        descripcion = snippet;
        return this;
    }

    /**
     * This stub ignores the anchor, unlike the Maps SDK.
     */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icono = icon;
        return this;
    }
}
