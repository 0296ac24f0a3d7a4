/*
 * Shows the routes of one line under a header drawn from that line's icon, name and colours. The
 * line comes from the arguments set by newInstance. Its routes are used directly when it already
 * carries them; otherwise TrayectosREST downloads them by line id under a progress dialog. Either
 * way, tapping a route opens TabsParadas with the route and the line. Creating the view also logs
 * two Firebase events: one for the screen and one naming the line.
 */
package com.bratevio.segovia.InformacionLineas;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Trayecto;
import com.bratevio.segovia.Entities.adapters.TrayectoAdapter;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.bratevio.segovia.WS.TrayectosREST;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Objects;

public class SeleccionTrayecto extends Fragment {

    public static final String TAG = "RoutesJourneyFragment";
    /**
     * Written by newInstance and read in onCreateView under this key.
     */
    public static final String ARGUMENT_TAG_LINEA = "ARGUMENT_TAG_LINEA";
    /**
     * Read in onCreateView; setUpCabecera, cargarTrayectos and logFirebase all use it afterwards.
     */
    private Linea selectedLinea;
    private ListView myList;
    private View rootView;
    private SegoviaActivity activity;

    public SeleccionTrayecto() {
        setHasOptionsMenu(true);
    }


    public static SeleccionTrayecto newInstance(Linea linea) {
        SeleccionTrayecto fragment = new SeleccionTrayecto();

        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_TAG_LINEA, linea);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (SegoviaActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lista_trayectos, container, false);

        activity.showBar();

        // Without arguments selectedLinea stays null and the header setup below throws, so
        // instances must come from newInstance with a line.
        if (getArguments() != null)
            selectedLinea = (Linea) getArguments().getSerializable(ARGUMENT_TAG_LINEA);

        // Header, list and events must follow the line read above, which is why the argument is
        // read first.
        setUpCabecera();
        cargarTrayectos();
        logFirebase();
        return rootView;
    }

    private void setUpCabecera() {
        LinearLayout iconoLayout = rootView.findViewById(R.id.icono);
        // 35 dip is converted to pixels for the screen; at a density of 2.0 that is 70 px. The 60
        // is passed through as is.
        iconoLayout.addView(selectedLinea.generarIconoLinea(getContext(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                35, Objects.requireNonNull(getContext()).getResources().getDisplayMetrics()), 60));
        TextView texto = rootView.findViewById(R.id.texto);
        texto.setText(selectedLinea.getNombre());
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on anything else, for both colours here.
        texto.setTextColor(Color.parseColor(selectedLinea.getFontColor()));
        LinearLayout contenedor = rootView.findViewById(R.id.contenedor);
        contenedor.setBackgroundColor(Color.parseColor(selectedLinea.getColor()));
    }

    private void cargarTrayectos() {
        // Downloaded routes are only handed to updateList; nothing here stores them on the line,
        // so this check still sees null on the next view creation.
        if (selectedLinea.getTrayectos() == null) {
            descargarTrayectos();
        } else {

            TrayectoAdapter adapter = new TrayectoAdapter(getActivity(), selectedLinea, selectedLinea.getTrayectos(), new TrayectoAdapter.OnTrayectoSelected() {
                @Override
                public void OnTrayectoSelected(Trayecto trayecto) {
                    TabsParadas tbparadas = TabsParadas.newInstance(trayecto, selectedLinea);
                    activity.transitionToFragment(tbparadas, "RoutesJourneyStopsTabsFragment", true, false);
                }
            });
            myList = rootView.findViewById(R.id.listatrayectos);
            myList.setAdapter(adapter);
        }
    }


    /**
     * Builds the same adapter and tap action as the else branch of cargarTrayectos, for a
     * downloaded list.
     */
    private void updateList(ArrayList<Trayecto> trayectos) {

        TrayectoAdapter adapter = new TrayectoAdapter(getActivity(), selectedLinea, trayectos, new TrayectoAdapter.OnTrayectoSelected() {
            @Override
            public void OnTrayectoSelected(Trayecto trayecto) {
                TabsParadas tbparadas = TabsParadas.newInstance(trayecto, selectedLinea);
                activity.transitionToFragment(tbparadas, "RoutesJourneyStopsTabsFragment", true, false);
            }
        });
        myList = rootView.findViewById(R.id.listatrayectos);
        myList.setAdapter(adapter);
    }

    private void descargarTrayectos() {
        activity.showProgress(getString(R.string.cargando));
        TrayectosREST.getTrayectos(selectedLinea.getIdLinea(), new TrayectosREST.OnGetTrayectosCallback() {
            @Override
            public void onGetTrayectos(final ArrayList<Trayecto> trayectosdescargados) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Here the list is filled before the dialog is hidden; the error paths
                        // hide it first.
                        updateList(trayectosdescargados);
                        activity.hideProgress();
                    }
                });
            }

            @Override
            public void onGetTrayectosErrorConexion() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress();
                        SegoviaUtils.alert(R.string.error, R.string.imposible_conectar, getActivity(), new SegoviaUtils.OnDialogAceptCallback() {
                            @Override
                            public void onDialogAcept() {
                                activity.onBackPressed();
                            }
                        });
                    }
                });
            }

            @Override
            public void onGetTrayectosError() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress();
                        SegoviaUtils.alert(R.string.error, R.string.imposible_conectar_lineas_rest, getActivity());
                    }
                });
            }
        });
    }

    /**
     * Sends two SELECT_CONTENT events: the screen event with TAG, and a "ConsultaLinea" event
     * carrying the line's name.
     */
    private void logFirebase() {
        Bundle data = new Bundle();
        data.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        data.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, data);

        Bundle dataLinea = new Bundle();
        dataLinea.putString(FirebaseAnalytics.Param.ITEM_ID, "ConsultaLinea");
        dataLinea.putString(FirebaseAnalytics.Param.ITEM_NAME, selectedLinea.getNombre());
        dataLinea.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackEvent");
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, dataLinea);
    }

}
