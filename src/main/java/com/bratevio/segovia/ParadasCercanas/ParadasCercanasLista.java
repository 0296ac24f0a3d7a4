/*
 * Shows a list of stops handed in through the fragment arguments. newInstance stores the list as a
 * serializable argument, and onCreate caches the hosting SegoviaActivity. onCreateView then
 * inflates the layout, shows the activity's bar, builds a ParadaAdapter over the stops and logs a
 * screen event to Firebase Analytics. Tapping a row opens a FichaParada for that stop through the
 * activity's transitionToFragment. onCreate must run before onCreateView, because the cached
 * activity is used there and in logFirebase.
 */
package com.bratevio.segovia.ParadasCercanas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Entities.adapters.ParadaAdapter;
import com.bratevio.segovia.Estimaciones.FichaParada;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ParadasCercanasLista extends Fragment {
    public static final String TAG = "NearStopsListFragment";
    private static final String ARGUMENT_TAG_PARADAS = "ARGUMENT_TAG_PARADAS";

    private View rootView;
    private SegoviaActivity activity;

    private ListView listView;

    public ParadasCercanasLista() {
        this.setHasOptionsMenu(true);
    }

    public static ParadasCercanasLista newInstance(ArrayList<Parada> paradas) {
        ParadasCercanasLista mFragment = new ParadasCercanasLista();

        Bundle mArgs = new Bundle();

        // A null list stores no key, so onCreateView skips loading and the ListView is left
        // without an adapter.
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

        rootView = inflater.inflate(R.layout.paradas_cercanas_lista, container, false);

        this.activity.showBar();

        // Both checks are needed: arguments may be absent, and the key is missing whenever
        // newInstance received null.
        if (getArguments() != null && getArguments().containsKey(ARGUMENT_TAG_PARADAS)) {

            // Unchecked cast; the value is whatever ArrayList newInstance stored under this key.
            ArrayList<Parada> paradas = (ArrayList<Parada>) getArguments().getSerializable(ARGUMENT_TAG_PARADAS);

            cargarParadasCercanas(paradas);

        }

        logFirebase();

        return rootView;
    }

    /**
     * Must run after rootView is inflated, since the ListView is looked up inside it.
     */
    private void cargarParadasCercanas(ArrayList<Parada> paradas) {
        ParadaAdapter adapter = new ParadaAdapter(
                getActivity(),
                ParadaAdapter.TYPE_PARADA_CERCANA,
                null,
                R.layout.custom_row_view_near_stops_2,
                paradas,
                activity, new ParadaAdapter.OnParadaSelected() {
            @Override
            public void OnParadaSelected(Parada parada) {

                // Create new fragment
                FichaParada stopTabsFragment = FichaParada.newInstance(null, parada);

                // Reemplazar el fragmento
                activity.transitionToFragment(stopTabsFragment,
                        "StopTabFragment", true, false);

            }
        }
        );

        listView = rootView.findViewById(R.id.listaCercanas);

        listView.setAdapter(adapter);
    }

    /**
     * Logs one SELECT_CONTENT event per view creation, with TAG as both item id and name and
     * "trackScreen" as the content type, so each time the view is rebuilt another event is sent.
     */
    private void logFirebase(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
