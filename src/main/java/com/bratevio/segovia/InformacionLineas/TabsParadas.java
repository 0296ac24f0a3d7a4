/*
 * Hosts the list and map views of one journey's stops behind two tab buttons. newInstance stores
 * the Trayecto and Linea as arguments. onCreateView reads them, and setUpTabs builds one
 * TabListaParadas and one TabMapaParadas and shows the list first in R.id.flContentTabs. Each tab
 * click swaps the container's child fragment and recolours the two selection bars for the theme
 * from SegoviaUtils.getTema. A journey-consultation analytics event carrying the journey's name is
 * logged each time the view is created.
 */
package com.bratevio.segovia.InformacionLineas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Trayecto;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TabsParadas extends Fragment {

    //**********************************     LOG_TAG     ************************************//
    public static final String TAG = "RoutesJourneyStopsTabsFragment";

    //*********************************     Variables     **********************************//
    public static final String ARGUMENT_TAG_TRAYECTO = "ARGUMENT_TAG_TRAYECTO";
    public static final String ARGUMENT_TAG_LINEA = "ARGUMENT_TAG_LINEA";
    private View rootView;
    private SegoviaActivity activity;

    /**
     * Set from the arguments in onCreateView and passed on to both child tabs. logFirebase calls
     * getNombre on selectedTrayecto, so it must not be null.
     */
    private Trayecto selectedTrayecto;
    private Linea selectedLinea;

    /**
     * Background bars under the map and list buttons. The click handlers swap their colours to
     * mark which tab is active.
     */
    private FrameLayout btn_mapa_select;
    private FrameLayout btn_list_select;

    //**********************************    Métodos     *************************************//
    public TabsParadas() {
        setHasOptionsMenu(true);
    }

    public static TabsParadas newInstance(Trayecto selectedTrayecto, Linea selectedLinea) {
        TabsParadas fragment = new TabsParadas();
        Bundle b = new Bundle();
        b.putSerializable(ARGUMENT_TAG_TRAYECTO, selectedTrayecto);
        b.putSerializable(ARGUMENT_TAG_LINEA, selectedLinea);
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
        this.rootView = inflater.inflate(R.layout.tab_paradas, container, false);
        this.activity.showBar();
        if (this.getArguments() != null) {
            this.selectedLinea = (Linea) this.getArguments().getSerializable(ARGUMENT_TAG_LINEA);
            this.selectedTrayecto = (Trayecto) this.getArguments().getSerializable(ARGUMENT_TAG_TRAYECTO);
        }

        // setUpTabs runs after the arguments are read, because each child's newInstance copies the
        // current field values into its own arguments.
        setUpTabs();
        logFirebase();
        return rootView;
    }

    private void setUpTabs() {
        // Both children are created once per view and reused by every click. When one is put back
        // into the container, its onCreateView runs again, rebuilding its content and logging its
        // screen event.
        final TabListaParadas fragment_list = TabListaParadas.newInstance(selectedTrayecto, selectedLinea);
        final TabMapaParadas fragment_mapa = TabMapaParadas.newInstance(selectedTrayecto, selectedLinea);
        final FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.flContentTabs, fragment_list).commitAllowingStateLoss();

        // Read once here and captured by both listeners, so a theme change takes effect only when
        // this view is created again.
        final int tema = SegoviaUtils.getTema(activity);

        btn_mapa_select = rootView.findViewById(R.id.btn_mapa_select);
        btn_list_select = rootView.findViewById(R.id.btn_list_select);
        LinearLayout btn_list = rootView.findViewById(R.id.btn_list);
        btn_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the list marks it active. In theme 1 the list bar gets blue_segovia and
                // the map bar blue_dark. Themes 2 to 4 give the list bar a flat colour and the map
                // bar a drawable. Any other value falls back to the theme 1 colours.
                switch (tema) {
                    case 1:
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue_dark));
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue_segovia));
                        break;
                    case 2:
                        btn_mapa_select.setBackgroundResource(R.drawable.drw_tab_background_negro_amarillo);
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.visual_yellow));
                        break;
                    case 3:
                        btn_mapa_select.setBackgroundResource(R.drawable.drw_tab_background_blanco_violeta);
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                        break;
                    case 4:
                        btn_mapa_select.setBackgroundResource(R.drawable.drw_tab_background_rojo_verde);
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.visual_red));
                        break;
                    default:
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue_dark));
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue_segovia));
                }
                // Replacing keeps only one child in the container at a time, whichever tab was
                // tapped last.
                fragmentManager.beginTransaction().replace(R.id.flContentTabs, fragment_list).commitAllowingStateLoss();
            }
        });
        LinearLayout btn_mapa = rootView.findViewById(R.id.btn_mapa);
        btn_mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the list handler: the map bar gets the flat colour and the list bar
                // gets the dark colour or drawable, with the same theme 1 fallback.
                switch (tema) {
                    case 1:
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue_segovia));
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue_dark));
                        break;
                    case 2:
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.visual_yellow));
                        btn_list_select.setBackgroundResource(R.drawable.drw_tab_background_negro_amarillo);
                        break;
                    case 3:
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                        btn_list_select.setBackgroundResource(R.drawable.drw_tab_background_blanco_violeta);
                        break;
                    case 4:
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.visual_red));
                        btn_list_select.setBackgroundResource(R.drawable.drw_tab_background_rojo_verde);
                        break;
                    default:
                        btn_mapa_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue_segovia));
                        btn_list_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue_dark));
                }
                fragmentManager.beginTransaction().replace(R.id.flContentTabs, fragment_mapa).commitAllowingStateLoss();
            }
        });
    }

    /**
     * Unlike the child tabs, this logs a trackEvent content type, with ConsultaTrayecto as item id
     * and the journey name as item name.
     */
    private void logFirebase() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ConsultaTrayecto");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, selectedTrayecto.getNombre());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackEvent");
        this.activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
