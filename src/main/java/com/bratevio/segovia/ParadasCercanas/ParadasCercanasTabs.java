/*
 * Hosts the near-stops list and map as two tabs sharing the container R.id.flContentTabs, with the
 * list shown first. The stops arrive as a serializable argument, and onCreateView passes them to
 * setUpTabs. setUpTabs builds one ParadasCercanasLista and one ParadasCercanasMapa up front, swaps
 * between them on the two tab buttons, and recolors the tab indicators by the theme number from
 * SegoviaUtils.getTema. The swaps go through the activity's support fragment manager, not this
 * fragment's child manager, so the container id is resolved through the activity.
 */
package com.bratevio.segovia.ParadasCercanas;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.SegoviaUtils;

import java.util.ArrayList;
import java.util.Objects;

public class ParadasCercanasTabs extends Fragment {

    public final static String TAG = "NearStopsTabsFragment";
    private static final String ARGUMENT_TAG_PARADAS = "ARGUMENT_TAG_PARADAS";
    /**
     * Written by the location overload of newInstance together with the longitude key below.
     */
    private static final String ARGUMENT_TAG_LOCATION_LAT = "ARGUMENT_TAG_LOCATION_LAT";
    private static final String ARGUMENT_TAG_LOCATION_LON = "ARGUMENT_TAG_LOCATION_LON";

    private View rootView;
    private SegoviaActivity activity;

    public ParadasCercanasTabs() {
        this.setHasOptionsMenu(true);
    }

    /**
     * The stops may be null, but location must not be, since its coordinates are read without a
     * check.
     */
    public static ParadasCercanasTabs newInstance(ArrayList<Parada> paradas, Location location) {
        ParadasCercanasTabs mFragment = new ParadasCercanasTabs();

        Bundle mArgs = new Bundle();

        if (paradas != null)
            mArgs.putSerializable(ARGUMENT_TAG_PARADAS, paradas);

        mArgs.putDouble(ARGUMENT_TAG_LOCATION_LAT, location.getLatitude());
        mArgs.putDouble(ARGUMENT_TAG_LOCATION_LON, location.getLongitude());

        mFragment.setArguments(mArgs);

        return mFragment;
    }

    /**
     * Stores only the stops, so the location keys are absent from these arguments.
     */
    public static ParadasCercanasTabs newInstance(ArrayList<Parada> paradas) {
        ParadasCercanasTabs mFragment = new ParadasCercanasTabs();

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

        rootView = inflater.inflate(R.layout.paradas_cercanas_tabs, container, false);

        this.activity.showBar();

        // getArguments is dereferenced without a check; both newInstance overloads always set
        // arguments. If the stops key is missing, getSerializable yields null, and that null is
        // passed on to both child fragments, which then store no stops.
        ArrayList<Parada> paradas = (ArrayList<Parada>) getArguments().getSerializable(ARGUMENT_TAG_PARADAS);

        setUpTabs(paradas);

        return rootView;
    }

    private void setUpTabs(ArrayList<Parada> paradas) {

        final Context context = getContext();
        // Fails at once with a NullPointerException if the fragment has no context, instead of
        // failing later inside the click handlers.
        Objects.requireNonNull(context);
        // Read once and captured by both listeners, so a theme change only shows after the view is
        // rebuilt.
        final int tema = SegoviaUtils.getTema(context);

        // Create the list and map fragments
        ParadasCercanasLista mViewNearStopsList = ParadasCercanasLista.newInstance(paradas);
        ParadasCercanasMapa mViewNearStopsMap = ParadasCercanasMapa.newInstance(paradas);

        FragmentManager mFragmentManager = activity.getSupportFragmentManager();
        final FrameLayout btn_mapa_select = rootView.findViewById(R.id.btn_mapa_select);
        final FrameLayout btn_list_select = rootView.findViewById(R.id.btn_list_select);

        // Shows the list tab first; the indicator colors stay as the layout defines them until a
        // tab is tapped.
        mFragmentManager.beginTransaction().replace(
                R.id.flContentTabs, mViewNearStopsList).commitAllowingStateLoss();

        LinearLayout btn_mapa = rootView.findViewById(R.id.btn_mapa);
        btn_mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the map indicator and dims the list one. Theme values other than 2 to
                // 4 use the same colors as theme 1. For example, with tema 2 the list indicator
                // gets drw_tab_background_negro_amarillo and the map indicator gets visual_yellow.
                switch (tema) {
                    case 1:
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_dark));
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_segovia));
                        break;
                    case 2:
                        btn_list_select.setBackgroundResource(R.drawable.drw_tab_background_negro_amarillo);
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.visual_yellow));
                        break;
                    case 3:
                        btn_list_select.setBackgroundResource(R.drawable.drw_tab_background_blanco_violeta);
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                        break;
                    case 4:
                        btn_list_select.setBackgroundResource(R.drawable.drw_tab_background_rojo_verde);
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.visual_red));
                        break;
                    default:
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_dark));
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_segovia));
                        break;
                }

                // Tapping the map tab again replaces the same instance with itself.
                mFragmentManager.beginTransaction().replace(
                        R.id.flContentTabs, mViewNearStopsMap).commitAllowingStateLoss();
            }
        });

        LinearLayout btn_list = rootView.findViewById(R.id.btn_list);

        btn_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the map handler, with the two indicators' roles swapped.
                switch (tema) {
                    case 1:
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_dark));
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_segovia));
                        break;
                    case 2:
                        btn_mapa_select.setBackgroundResource(R.drawable.drw_tab_background_negro_amarillo);
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.visual_yellow));
                        break;
                    case 3:
                        btn_mapa_select.setBackgroundResource(R.drawable.drw_tab_background_blanco_violeta);
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                        break;

                    case 4:
                        btn_mapa_select.setBackgroundResource(R.drawable.drw_tab_background_rojo_verde);
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.visual_red));
                        break;
                    default:
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_dark));
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_segovia));
                        break;
                }

                // Swaps back to the same list instance created above, which rebuilds its view from
                // its stored arguments.
                mFragmentManager.beginTransaction().replace(
                        R.id.flContentTabs, mViewNearStopsList).commitAllowingStateLoss();
            }
        });
    }

}
