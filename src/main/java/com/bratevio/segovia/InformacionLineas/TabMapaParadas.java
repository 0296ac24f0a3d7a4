/*
 * Shows the stops of one journey on a map, with a button that switches the map layer. newInstance
 * stores the line and journey as arguments. onCreateView reads them, places a MapFragment in
 * MODE_LINEA into R.id.map as a child fragment, wires the layer button and logs a screen event.
 * The host must be a SegoviaActivity.
 */
package com.bratevio.segovia.InformacionLineas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Trayecto;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.MapFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class TabMapaParadas extends Fragment {

    //**********************************     LOG_TAG     ************************************//
    public static final String TAG = "RoutesJourneyStopsMapFragment";

    //*********************************     Variables     **********************************//
    private View rootView;
    private SegoviaActivity activity;

    private Linea selectedLinea;
    private Trayecto selectedTrayecto;

    /**
     * The child map created in setUpMapa, kept so the layer button's listener can reach it after
     * setup.
     */
    private MapFragment mMapFragment;

    public static final String ARGUMENT_TAG_TRAYECTO = "ARGUMENT_TAG_TRAYECTO";
    public static final String ARGUMENT_TAG_LINEA = "ARGUMENT_TAG_LINEA";

    //**********************************    Métodos     *************************************//
    public TabMapaParadas() {
        setHasOptionsMenu(true);
    }

    public static TabMapaParadas newInstance(Trayecto selectedTrayecto, Linea selectedLinea) {
        TabMapaParadas fragment = new TabMapaParadas();
        Bundle b = new Bundle();
        b.putSerializable(ARGUMENT_TAG_LINEA, selectedLinea);
        b.putSerializable(ARGUMENT_TAG_TRAYECTO, selectedTrayecto);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        activity = (SegoviaActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.lineas_mapa, container, false);
        this.activity.showBar();
        if (this.getArguments() != null) {
            this.selectedLinea = (Linea) this.getArguments().getSerializable(ARGUMENT_TAG_LINEA);
            this.selectedTrayecto = (Trayecto) this.getArguments().getSerializable(ARGUMENT_TAG_TRAYECTO);
        }
        setUpMapa();
        logFirebase();
        return rootView;
    }

    private void setUpMapa() {
        // A null journey is tolerated here: the map then receives null as its stop list instead of
        // the call failing.
        ArrayList paradas = null;
        if (this.selectedTrayecto != null) {
            paradas = this.selectedTrayecto.getParadas();
        }
        this.mMapFragment = MapFragment.newInstance(MapFragment.MODE_LINEA, paradas, null, this.selectedLinea, this.selectedTrayecto);
        // commitAllowingStateLoss lets the transaction run even after the host has saved its
        // state, at the cost of the change being lost if that state is later restored.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mMapFragment).commitAllowingStateLoss();

        ImageView changeMapLayer = rootView.findViewById(R.id.btn_change_layers);
        changeMapLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layer switch is skipped while getmMap() returns null, so a tap before the
                // map is ready does nothing.
                if (mMapFragment.getmMap() != null) {
                    mMapFragment.cambioCapaMapa();
                }
            }
        });
    }

    /**
     * Sends the same screen-tracking event as the list tab, keyed by this class's TAG.
     */
    private void logFirebase() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
