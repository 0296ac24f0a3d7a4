/*
 * Shows the passing times of one stop, optionally for one line and route, read from the fragment's
 * arguments. onCreateView fills the header and shows a progress dialog, then starts a thread that
 * calls cargarHorasPaso. That method asks HorasPasoREST for the times. On success it posts a
 * CustomAdapter onto the list on the UI thread; on failure it posts an alert and leaves the
 * screen. CustomAdapter renders a row that starts with two spaces as a single text, and any other
 * row as three comma-separated columns.
 */
package com.bratevio.segovia.Estimaciones;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Entities.Trayecto;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.bratevio.segovia.Utils.TextViewPlus;
import com.bratevio.segovia.WS.HorasPasoREST;

import java.util.ArrayList;

public class HorasPasoParada extends Fragment {

    public static final String TAG = "HorasPasoParada";
    /**
     * These keys are shared by newInstance, which writes them, and onCreate, which reads them;
     * renaming one side alone loses the value.
     */
    public static final String ARGUMENT_TAG_LINEA = "ARGUMENT_TAG_LINEA";
    public static final String ARGUMENT_TAG_PARADA = "ARGUMENT_TAG_PARADA";
    public static final String ARGUMENT_TAG_TRAYECTO = "ARGUMENT_TAG_TRAYECTO";
    /**
     * The three values are filled in onCreate from the arguments, before onCreateView and the
     * loading thread read them.
     */
    private Linea linea;
    private Parada parada;
    private Trayecto trayecto;
    /**
     * Header row with the line and stop names, hidden when there is no line.
     */
    private LinearLayout primer_layout;
    /**
     * Kept from onCreate so the callbacks, which may run on another thread, can reach the host
     * without calling getActivity().
     */
    private SegoviaActivity activity;
    private View rootView;

    /**
     * The three values go into the fragment's arguments as Serializable, so each instance keeps
     * its own, also when the system recreates it. The line and the route may be null.
     */
    public static HorasPasoParada newInstance(Linea linea, Parada parada, Trayecto trayecto) {
        HorasPasoParada horasPasoParada = new HorasPasoParada();

        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_TAG_LINEA, linea);
        args.putSerializable(ARGUMENT_TAG_PARADA, parada);
        args.putSerializable(ARGUMENT_TAG_TRAYECTO, trayecto);
        horasPasoParada.setArguments(args);

        return horasPasoParada;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The host must be a SegoviaActivity, or this cast throws.
        activity = (SegoviaActivity) getActivity();
        // getArguments() is non-null only for instances built through newInstance or given
        // arguments some other way.
        linea = (Linea) getArguments().getSerializable(ARGUMENT_TAG_LINEA);
        parada = (Parada) getArguments().getSerializable(ARGUMENT_TAG_PARADA);
        trayecto = (Trayecto) getArguments().getSerializable(ARGUMENT_TAG_TRAYECTO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.horas_de_paso, container, false);

        activity.showBar();

        try {
            primer_layout = rootView
                    .findViewById(R.id.primer_layout);

            TextViewPlus numParada = rootView
                    .findViewById(R.id.numparada);
            TextViewPlus numLinea = rootView
                    .findViewById(R.id.numlinea);

            // With no line this yields the label plus a trailing space, but the text is then never
            // shown because the header is hidden.
            String nom_linea = this.getResources().getString(R.string.linea)
                    + " " + (linea == null ? "" : linea.getId_linea_mostrar());
            // The stop must be non-null: a null one throws here, the catch below swallows it, and
            // no loading thread is started.
            String nom_par = this.getResources().getString(R.string.parada) + " "
                    + parada.getNombre();

            // With no line the whole header goes, including the stop name.
            if (linea == null) {

                primer_layout.setVisibility(View.GONE);

            } else {
                numLinea.setText(nom_linea);
                numParada.setText(nom_par);
            }

            // onCreateView already runs on the main thread, so runOnUiThread runs this at once
            // rather than queueing it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    activity.showProgress(getResources().getString(R.string.cargando));

                }
            });

            // The request runs off the main thread; rootView is passed so the result fills this
            // view's list.
            new Thread(new Runnable() {
                public void run() {

                    cargarHorasPaso(rootView);
                }

            }).start();

        } catch (Exception x) {
            x.printStackTrace();
        }
        return rootView;
    }

    /**
     * Both failure callbacks behave the same way: they hide the progress dialog, show the same
     * alert, and leave the screen once the user accepts it. With no line, the request names none
     * and the server's answer decides.
     */
    private void cargarHorasPaso(final View rootView) {
        // With no line an empty string is sent as the line id.
        HorasPasoREST.getHorasPaso(parada, linea == null ? "" : linea.getIdLinea(), trayecto, new HorasPasoREST.OnGetHorasPasoCallback() {
            @Override
            public void onGetHorasPaso(final ArrayList<String> resultado) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            activity.hideProgress();

                            // getView picks its own layout for each row and never calls super, so
                            // the resource passed here does not decide how rows look. The
                            // activity, not getActivity(), also serves an answer that arrives after
                            // the user has left the screen.
                            CustomAdapter adapter = new CustomAdapter(activity, R.layout.custom_row_view_horas_paso_info, resultado);
                            // The list is looked up in the captured rootView, not through
                            // getView(), so it does not depend on the fragment still having a
                            // view.
                            ListView listView = rootView.findViewById(R.id.listhoras);
                            listView.setAdapter(adapter);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetHorasPasoErrorConexion() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideProgress();
                            SegoviaUtils.alert(R.string.error, R.string.imposible_conectar, activity, new SegoviaUtils.OnDialogAceptCallback() {
                                @Override
                                public void onDialogAcept() {
                                    activity.onBackPressed();
                                }
                            });
                        }
                    });
                    // This log runs on the callback thread right after posting, so it can appear
                    // before the alert does.
                    Log.d("error", "error descarga horas de paso");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetHorasPasoError() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideProgress();
                            SegoviaUtils.alert(R.string.error, R.string.imposible_conectar, activity, new SegoviaUtils.OnDialogAceptCallback() {
                                @Override
                                public void onDialogAcept() {
                                    activity.onBackPressed();
                                }
                            });
                        }
                    });

                    Log.d("error", "error descarga horas de paso");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Chooses a row layout per item from the item's text; it does not reuse convertView.
     */
    private class CustomAdapter extends ArrayAdapter<String> {
        /**
         * Same list the superclass holds, read directly by position.
         */
        private ArrayList<String> items;


        CustomAdapter(Context context, int textViewResourceId,
                      ArrayList<String> objects) {
            super(context, textViewResourceId, objects);

            this.items = objects;


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            try {
                String rowLinea = this.items.get(position);
                // Example: "  note" gets the single-text layout and shows the whole string,
                // leading spaces included.
                if (rowLinea.startsWith("  ")) {
                    v = LayoutInflater.from(getContext())
                            .inflate(
                                    R.layout.custom_row_view_horas_paso_no_info,
                                    null);

                    TextViewPlus textViewPlus = v.findViewById(R.id.nombre);
                    textViewPlus.setText(rowLinea);

                } else {


                    v = LayoutInflater.from(getContext())
                            .inflate(
                                    R.layout.custom_row_view_horas_paso_info,
                                    null);

                    TextViewPlus lab = v.findViewById(R.id.lab);
                    TextViewPlus sab = v.findViewById(R.id.sab);
                    TextViewPlus dom = v.findViewById(R.id.dom);

                    // Example: "8:00,8:30,9:00" sets lab 8:00, sab 8:30 and dom 9:00, and any
                    // parts after the third are ignored. For "8:00,9:00", lab and sab are set,
                    // then horario[2] throws; the catch returns the row with dom unchanged. split
                    // drops trailing empty parts, so "8:00,," yields only lab.
                    String[] horario = rowLinea.split(",");


                    lab.setText(horario[0]);
                    sab.setText(horario[1]);
                    dom.setText(horario[2]);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }


    }


}
