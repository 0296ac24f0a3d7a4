/*
 * Shows the stops passed in the arguments on a map. It embeds a MapFragment in
 * MODE_PARADAS_CERCANAS inside this fragment's R.id.map container. onCreateView reads the stops,
 * then setUpMapa creates the child map and wires the layer button to it, and a screen event is
 * logged. The activity reference cached in onCreate is used both for showBar and for analytics.
 */
package com.bratevio.segovia.ParadasCercanas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.MapFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ParadasCercanasMapa extends Fragment {
    public static final String TAG = "NearStopsMapFragment";
    private static final String ARGUMENT_TAG_PARADAS = "ARGUMENT_TAG_PARADAS";

    private View rootView;
    private SegoviaActivity activity;
    /**
     * Starts as an empty list, so without the argument the map receives an empty list rather than
     * null.
     */
    private ArrayList<Parada> paradas = new ArrayList<>();

    private MapFragment mMapFragment;

    public ParadasCercanasMapa() {
        this.setHasOptionsMenu(true);
    }

    public static ParadasCercanasMapa newInstance(ArrayList<Parada> paradas) {
        ParadasCercanasMapa mFragment = new ParadasCercanasMapa();

        Bundle mArgs = new Bundle();

        if (paradas != null)
            mArgs.putSerializable(ARGUMENT_TAG_PARADAS, paradas);

        mFragment.setArguments(mArgs);

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);

        // get activity reference
        this.activity = (SegoviaActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.paradas_cercanas_mapa, container, false);

        this.activity.showBar();

        if (getArguments() != null && getArguments().containsKey(ARGUMENT_TAG_PARADAS)) {

            // Replaces the empty default only when the key was stored, which newInstance skips for
            // a null list.
            paradas = (ArrayList<Parada>) getArguments().getSerializable(ARGUMENT_TAG_PARADAS);

        }

        setUpMapa();

        logFirebase();

        return rootView;
    }

    private void setUpMapa() {
        // A new map fragment is built each time the view is created. The child-manager replace
        // swaps out any previous one, and commitAllowingStateLoss commits even after state was
        // saved, at the cost of the change possibly not surviving a restore.
        mMapFragment = MapFragment.newInstance(MapFragment.MODE_PARADAS_CERCANAS, paradas);
        getChildFragmentManager().beginTransaction().replace(
                R.id.map, mMapFragment).commitAllowingStateLoss();

        rootView.findViewById(R.id.btn_change_layers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time, so it always reaches the map fragment created by
                // the latest setUpMapa call.
                mMapFragment.cambioCapaMapa();

            }


        });
    }

    /**
     * Same event shape as the list screen, with this fragment's TAG as item id and name.
     */
    private void logFirebase(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
