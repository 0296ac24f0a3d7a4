/*
 * Plain stand-in for the Maps SDK's SupportMapFragment. The real one draws through Google Play
 * services, which this host lacks: this one draws no map. Its view lists what the GoogleMap is
 * given (see GoogleMap), and getMapAsync hands the map over once that view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap mapa;
    private OnMapReadyCallback pendiente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView vista = new ScrollView(getContext());
        LinearLayout marcadores = new LinearLayout(getContext());
        marcadores.setOrientation(LinearLayout.VERTICAL);
        vista.addView(marcadores);
        mapa = new GoogleMap(marcadores);
        return vista;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendiente != null) {
            OnMapReadyCallback callback = pendiente;
            pendiente = null;
            callback.onMapReady(mapa);
        }
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(mapa);
        } else {
            pendiente = callback;
        }
    }
}
