/*
 * Shows the list of bus lines and opens SeleccionTrayecto for the one tapped. The lines come from
 * the activity's cache when present. Otherwise LineasREST downloads them under a progress dialog
 * and stores them on the activity, so later screens reuse them without a request. Every result,
 * cached or downloaded, reaches the list through updateListaLineas on the UI thread.
 */
package com.bratevio.segovia.InformacionLineas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.adapters.LineaAdapter;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.bratevio.segovia.WS.LineasREST;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class SeleccionLinea extends Fragment {

    public static final String TAG = "InformationRoutesFragment";

    private SegoviaActivity activity;
    private ListView listView;
    private View rootView;
    /**
     * Starts empty and is replaced by the cached or downloaded list before the adapter is built.
     */
    private ArrayList<Linea> lineas = new ArrayList<>();

    public SeleccionLinea() {
        setHasOptionsMenu(true);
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
        rootView = inflater.inflate(R.layout.lista_lineas, container, false);

        activity.showBar();
    
        descargarLineas();

        //Analitics

        logFirebase();

        return rootView;
    }

    private void descargarLineas() {
        // Only null counts as missing: a cached empty list skips the download and shows an empty
        // screen.
        if (activity.getLineas() == null) {
            activity.showProgress(getString(R.string.cargando));
            LineasREST.getLineas(new LineasREST.OnGetLineasCallback() {
                @Override
                public void onGetLineas(final ArrayList<Linea> lineasdescargadas) {

                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                activity.hideProgress();

                                // Stored on the activity first, so the next visit takes the else
                                // branch below.
                                activity.setLineas(lineasdescargadas);

                                // The fragment and the activity now hold the same list object.
                                lineas = lineasdescargadas;
                                updateListaLineas();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }}

                @Override
                public void onGetLineasErrorConexion() {
                    try {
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onGetLineasError(int errorCode) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideProgress();
                                SegoviaUtils.alert(R.string.error, R.string.imposible_conectar_lineas_rest, getActivity());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            lineas = activity.getLineas();
            updateListaLineas();
        }
    }

    /**
     * Builds a new adapter from the current lineas on each call; the row tap passes the chosen
     * line on to SeleccionTrayecto.
     */
    private void updateListaLineas() {

        LineaAdapter adapter = new LineaAdapter(getActivity(), R.layout.custom_row_view_infolineas, lineas, new LineaAdapter.OnLineaSelected() {
            @Override
            public void onLineaSelected(Linea linea) {
                SeleccionTrayecto trayecto = SeleccionTrayecto.newInstance(linea);
                activity.transitionToFragment(trayecto, SeleccionTrayecto.TAG, true, false);
            }
        });
        listView = rootView.findViewById(R.id.listaLineas);
        listView.setAdapter(adapter);
    }

    private void logFirebase() {
        Bundle data = new Bundle();
        data.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        data.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, data);
    }

}
