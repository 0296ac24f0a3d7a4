/*
 * Shows the stops of one journey of a bus line as a list, under a header painted in the line's
 * colours. newInstance packs the Trayecto and Linea into the fragment arguments. onCreateView
 * unpacks them, builds the header, fills the ListView through a ParadaAdapter and logs a screen
 * event. Tapping a stop opens a FichaParada through the host, which must be a SegoviaActivity
 * because onCreate casts to it.
 */
package com.bratevio.segovia.InformacionLineas;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Entities.Trayecto;
import com.bratevio.segovia.Entities.adapters.ParadaAdapter;
import com.bratevio.segovia.Estimaciones.FichaParada;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.TextViewPlus;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;

public class TabListaParadas extends Fragment {

    //**********************************     LOG_TAG     ************************************//
    public static final String TAG = "RoutesJourneyStopsListFragment";

    //*********************************     Variables     **********************************//
    public static final String ARGUMENT_TAG_TRAYECTO = "ARGUMENT_TAG_TRAYECTO";
    public static final String ARGUMENT_TAG_LINEA = "ARGUMENT_TAG_LINEA";

    private View rootView;
    private SegoviaActivity activity;
    private ListView listView;

    /**
     * Filled from the arguments in onCreateView and still null if the fragment was created without
     * arguments. setUpCabecera and cargarParadas both dereference them, so newInstance is the way
     * to build this fragment.
     */
    private Trayecto selectedTrayecto;
    private Linea selectedLinea;

    //**********************************    Métodos     *************************************//
    public TabListaParadas() {
        setHasOptionsMenu(true);
    }

    public static TabListaParadas newInstance(Trayecto selectedTrayecto, Linea selectedLinea) {
        TabListaParadas fragment = new TabListaParadas();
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
        // onCreate runs before onCreateView, so this is set when the view is built and later calls
        // to showBar, getFirebase and transitionToFragment can use it.
        activity = (SegoviaActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.lineas_sinoptico, container, false);
        this.activity.showBar();
        if (this.getArguments() != null) {
            this.selectedLinea = (Linea) this.getArguments().getSerializable(ARGUMENT_TAG_LINEA);
            this.selectedTrayecto = (Trayecto) this.getArguments().getSerializable(ARGUMENT_TAG_TRAYECTO);
        }
        // The arguments must be read first, because the header and the list both use selectedLinea
        // and selectedTrayecto.
        setUpCabecera();
        cargarParadas();
        logFirebase();
        return rootView;
    }

    private void setUpCabecera() {
        LinearLayout icono = this.rootView.findViewById(R.id.icono);
        // The icon size is 35 dp converted to pixels for the screen density, so at a density of
        // 2.0 it is 70 px.
        icono.addView(selectedLinea.generarIconoLinea(this.getContext(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35.0F, this.activity.getResources().getDisplayMetrics()), 60));

        TextViewPlus texto = this.rootView.findViewById(R.id.texto);
        texto.setText(this.selectedTrayecto.getNombre());
        // The line's colour strings go through Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot parse.
        texto.setTextColor(Color.parseColor(this.selectedLinea.getFontColor()));
        LinearLayout contenedor = this.rootView.findViewById(R.id.contenedor);
        contenedor.setBackgroundColor(Color.parseColor(this.selectedLinea.getColor()));

    }

    public void cargarParadas() {
        // The stops are sorted before the adapter gets them, so the rows follow Parada's natural
        // order. The callback turns a row tap into a FichaParada for that stop.
        ParadaAdapter adapter = new ParadaAdapter(getActivity(), ParadaAdapter.TYPE_SINOPTICO, this.selectedLinea, R.layout.custom_row_info_paradas, ordenarParadas(selectedTrayecto.getParadas()), activity, new ParadaAdapter.OnParadaSelected() {
            @Override
            public void OnParadaSelected(Parada parada) {
                FichaParada fichaParada = FichaParada.newInstance(selectedLinea, parada, selectedTrayecto);
                activity.transitionToFragment(fichaParada, "StopTabFragment", true, false);
            }
        });
        listView = rootView.findViewById(R.id.listatrayectos);
        listView.setAdapter(adapter);
    }

    /**
     * Sorts the given list in place and returns that same list object, so whatever list getParadas
     * returned is itself reordered.
     */
    private ArrayList<Parada> ordenarParadas(ArrayList<Parada> paradas) {
        Collections.sort(paradas);
        return paradas;
    }

    /**
     * Logs SELECT_CONTENT with TAG as item id and name and trackScreen as content type, each time
     * onCreateView runs.
     */
    private void logFirebase() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        this.activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
