/*
 * Plain stand-in for the Maps SDK's GoogleMap (see SupportMapFragment). It keeps what it is given
 * and draws no map: each marker is a small tappable view with its title; a tap shows under it the
 * view that the info-window adapter returns, and a tap on that calls the info-window click
 * listener.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final ViewGroup vista;
    private final ArrayList<PolylineOptions> lineas = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private View ventanaAbierta;
    private CameraUpdate camara;
    private boolean miUbicacion;
    private int tipo = MAP_TYPE_NORMAL;

    GoogleMap(ViewGroup vista) {
        this.vista = vista;
    }

    /** Calls back once the map's view has been laid out, if it is still attached to the window. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (vista.isLaidOut()) {
            callback.onMapLoaded();
            return;
        }
        vista.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vista.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (vista.isAttachedToWindow()) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    /**
     * This stub only stores the update, while the Maps SDK moves the visible map.
     */
    public void moveCamera(CameraUpdate update) {
        camara = update;
    }

    /**
     * This stub only stores the flag, while the Maps SDK draws the location layer and throws
     * SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        miUbicacion = enabled;
    }

    public void clear() {
        lineas.clear();
        ventanaAbierta = null;
        vista.removeAllViews();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        final LinearLayout contenedor = new LinearLayout(vista.getContext());
        contenedor.setOrientation(LinearLayout.VERTICAL);
        TextView titulo = new TextView(vista.getContext());
        titulo.setText(marker.getTitle());
        titulo.setPadding(16, 16, 16, 16);
        titulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarVentana(contenedor, marker);
            }
        });
        contenedor.addView(titulo);
        vista.addView(contenedor);
        return marker;
    }

    /**
     * Unlike the Maps SDK, a view from getInfoContents is shown on its own, without the default
     * window frame.
     */
    private void mostrarVentana(LinearLayout contenedor, final Marker marker) {
        if (ventanaAbierta != null) {
            ((ViewGroup) ventanaAbierta.getParent()).removeView(ventanaAbierta);
        }
        View ventana = null;
        if (infoWindowAdapter != null) {
            ventana = infoWindowAdapter.getInfoWindow(marker);
            if (ventana == null) {
                ventana = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (ventana == null) {
            TextView texto = new TextView(vista.getContext());
            texto.setText(marker.getTitle() + "\n" + marker.getSnippet());
            ventana = texto;
        }
        ventana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        contenedor.addView(ventana);
        ventanaAbierta = ventana;
    }

    /**
     * This stub draws nothing and returns nothing, while the Maps SDK draws the line and returns a
     * Polyline.
     */
    public void addPolyline(PolylineOptions options) {
        lineas.add(options);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setMapType(int type) {
        tipo = type;
    }

    public int getMapType() {
        return tipo;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
