/*
 * Shows one stop's screen: its name, a row of icons for the lines that serve it, and a
 * pull-to-refresh list of arrival estimations fetched from a web service. onCreateView reads the
 * arguments from newInstance, checks the local database to see whether the stop is a favorite,
 * wires the buttons, draws the line icons through cargarPantalla and starts the first fetch. The
 * stop's filter list is shared state: cargarPantalla seeds it, filtrarPor toggles entries,
 * filtrarEstimaciones trims each answer by it, and irHorasDePaso uses it to choose a line when
 * none was passed in. The other buttons open an alert form, walking directions, Street View and
 * the timetable screen.
 */
package com.bratevio.segovia.Estimaciones;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Entities.Alerta;
import com.bratevio.segovia.Entities.EstimacionRow;
import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Entities.Trayecto;
import com.bratevio.segovia.Entities.adapters.EstimacionRowAdapter;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.Localizar;
import com.bratevio.segovia.Utils.TextViewPlus;
import com.bratevio.segovia.Utils.db.SegoviaDatabaseHelper;
import com.bratevio.segovia.WS.EstimacionesWS;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * Screen for one stop. It depends on its host being a SegoviaActivity, which supplies progress,
 * alerts, analytics, navigation and the list of lines.
 */
public class FichaParada extends Fragment {

    public static final String TAG = "StopTabFragment";
    public static final String ARGUMENT_TAG_LINEA = "ARGUMENT_TAG_LINEA";
    public static final String ARGUMENT_TAG_PARADA = "ARGUMENT_TAG_PARADA";
    public static final String ARGUMENT_TAG_TRAYECTO = "ARGUMENT_TAG_TRAYECTO";
    /**
     * Row of line icons built by cargarPantalla. Each icon's tag holds its uppercased line token,
     * which filtrarPor reads back.
     */
    private GridLayout correspondenciasView;
    private PullToRefreshListView listaEstimaciones;
    /**
     * Last unfiltered answer from the web service. It is replaced on every callback, null
     * included, and only a filtered copy reaches the adapter.
     */
    private ArrayList<EstimacionRow> array_estimaciones = new ArrayList<>();

    private ImageView btn_actualizar;
    private ImageView btn_favorita;

    /**
     * Rebuilt on each non-empty answer. After an empty or null answer the previous adapter and
     * rows stay on screen.
     */
    private EstimacionRowAdapter adapter;

    /**
     * May be null when the screen was opened without a line; cargarPantalla and irHorasDePaso both
     * branch on that.
     */
    private Linea selectedLinea;
    private Parada selectedParada;
    /**
     * Only set when the three-argument newInstance was used; otherwise it stays null and
     * irHorasDePaso passes null on.
     */
    private Trayecto selectedTrayecto;
    private View rootView;
    /**
     * Cached in onCreate. Each later lifecycle method and callback uses this field, so onCreate
     * must have run first, as the framework guarantees for onCreateView.
     */
    private SegoviaActivity activity;

    /**
     * Table of favorite stops: a stop is a favorite exactly when a row with its id exists here, as
     * onCreateView and cambiarFavorita both assume.
     */
    private Dao<Parada, Integer> paradasDao;

    public FichaParada() {
        setHasOptionsMenu(true);
    }

    /**
     * Builds the screen without a route, so ARGUMENT_TAG_TRAYECTO is absent from the arguments and
     * selectedTrayecto stays null.
     */
    public static FichaParada newInstance(Linea selectedLinea, Parada selectedParada) {
        FichaParada fragment = new FichaParada();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_TAG_LINEA, selectedLinea);
        args.putSerializable(ARGUMENT_TAG_PARADA, selectedParada);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument form, but also stores the route, which onCreateView finds through
     * containsKey.
     */
    public static FichaParada newInstance(Linea selectedLinea, Parada selectedParada, Trayecto selectedTrayecto) {
        FichaParada fragment = new FichaParada();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_TAG_LINEA, selectedLinea);
        args.putSerializable(ARGUMENT_TAG_PARADA, selectedParada);
        args.putSerializable(ARGUMENT_TAG_TRAYECTO, selectedTrayecto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast throws ClassCastException if the host is any other activity.
        activity = (SegoviaActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ficha_parada, container, false);

        activity.showBar();

        // Arguments are read here rather than in onCreate, so each recreated view starts again
        // from the values the caller supplied.
        selectedLinea = (Linea) getArguments().getSerializable(ARGUMENT_TAG_LINEA);
        selectedParada = (Parada) getArguments().getSerializable(ARGUMENT_TAG_PARADA);
        if (getArguments().containsKey(ARGUMENT_TAG_TRAYECTO))
            selectedTrayecto = (Trayecto) getArguments().getSerializable(ARGUMENT_TAG_TRAYECTO);

        TextViewPlus txt_nombre_parada = rootView.findViewById(R.id.nombreparada);
        txt_nombre_parada.setText(selectedParada.getNombre());

        LinearLayout rlt_actualizar = rootView.findViewById(R.id.rlt_actualizar);
        LinearLayout rlt_alarmas = rootView.findViewById(R.id.rlt_alarmas);
        LinearLayout rlt_favorita = rootView.findViewById(R.id.rlt_favorita);

        // The star must be found before the favorite lookup below, because actualizarEstrella sets
        // its image.
        btn_favorita = rootView.findViewById(R.id.btn_favorita);
        btn_actualizar = rootView.findViewById(R.id.btn_actualizar);

        SegoviaDatabaseHelper databaseHelper = SegoviaDatabaseHelper.getInstance(activity);
        try {
            paradasDao = databaseHelper.getParadasDao();
            // A stored row with this id means the stop is a favorite. The stored copy then
            // replaces the passed-in stop, so the screen works from the values saved with it, and
            // the flag is set in memory before the star is drawn.
            Parada favorita = paradasDao.queryForId(selectedParada.getId());
            if (favorita != null) {
                Log.d("esfavorita", "favs esfavorita arriba");
                selectedParada = favorita;
                selectedParada.setFavorita(true);
                actualizarEstrella();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        listaEstimaciones = rootView.findViewById(R.id.estimacionesListview);

        // A pull on the list fetches again; the callback in obtenerEstimaciones ends the pull when
        // the answer arrives.
        listaEstimaciones.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                obtenerEstimaciones();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        correspondenciasView = rootView.findViewById(R.id.correspondencias);
        correspondenciasView.removeAllViews();

        rlt_alarmas.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Date date = new Date();

                // The new alert takes the stop's id, name and lines, with the current time in
                // milliseconds as its start.
                Alerta nuevaAlerta = new Alerta(-1, selectedParada.getId(), selectedParada.getNombre(), date.getTime(), selectedParada.getCorrespondencias());

                FichaAlerta alerta = FichaAlerta.newInstance(nuevaAlerta);
                activity.transitionToFragment(alerta, "ParadaAlertaFragment", true, true);
            }
        });

        rlt_actualizar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Shows the dark refresh icon while loading; the callback in obtenerEstimaciones
                // puts the normal icon back.
                btn_actualizar.setImageResource(R.drawable.ic_actualizar_dark);
                actualizarEstimaciones();
            }
        });

        rlt_favorita.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cambiarFavorita();
            }
        });

        LinearLayout rlt_mapa = rootView.findViewById(R.id.layout_comollegar);
        LinearLayout rlt_horasdepaso = rootView.findViewById(R.id.layout_horasdepaso);
        LinearLayout rlt_streetview = rootView.findViewById(R.id.layout_streetview);

        rlt_mapa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Directions start only once a location fix arrives. The fix becomes the origin
                // and the stop's latitude and longitude the destination of a walking route
                // (dirflg=w) in the map URL.
                Localizar.OnLocationSuccess locationListener =
                        new Localizar.OnLocationSuccess() {
                            String destino;

                            @Override
                            public void OnLocationSuccess(Location location) {
                                if (activity.isGoogleMapsInstalled()) {
                                    try {
                                        destino = selectedParada.getLatitud() + "," + selectedParada.getLongitud();
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                Uri.parse("http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + destino + "&dirflg=w&view=map&t=m"));
                                        // Pins the intent to the Maps app's activity, so
                                        // startActivity throws when that activity cannot be found;
                                        // the catch then shows the second maps error.
                                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        activity.alert(R.string.error, R.string.error_maps_2, activity);
                                    }
                                } else {
                                    activity.alert(R.string.error, R.string.error_maps, activity);
                                }
                            }

                            @Override
                            public void OnLocationError(int errorType) {
                                // The progress indicator is hidden only on this error path; the
                                // success path above leaves it alone.
                                activity.hideProgress();
                                activity.alert(R.string.error, R.string.error_localizacion, activity);
                                Log.d("OnLocationError", "");
                            }
                        };

                new Localizar(Objects.requireNonNull(getContext()), locationListener, true);

            }
        });

        rlt_streetview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.isGoogleMapsInstalled()) {
                    try {
                        // Builds a Street View URI centred on the stop's coordinates and lets the
                        // system pick the app that handles it.
                        String location = "google.streetview:cbll=" + selectedParada.getLatitud()
                                + "," + selectedParada.getLongitud() + "&cbp=1,99.56,,1,-5.27&mz=21";
                        Uri uri = Uri.parse(location);
                        Intent streetIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(streetIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.alert(R.string.error, R.string.error_maps_2, activity);
                    }
                } else {
                    activity.alert(R.string.error, R.string.error_maps, activity);
                }

            }
        });

        rlt_horasdepaso.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                irHorasDePaso();
            }
        });

        // The line icons and the filter list must exist before the first fetch, because each
        // answer is filtered by that list.
        cargarPantalla();
        obtenerEstimaciones();

        //ANALYTICS
        Bundle paramsview = new Bundle();
        paramsview.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        paramsview.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        paramsview.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, paramsview);

        Bundle params2 = new Bundle();
        params2.putString(FirebaseAnalytics.Param.ITEM_ID, "ConsultaFichaParada");
        params2.putString(FirebaseAnalytics.Param.ITEM_NAME, selectedParada.getNombre());
        params2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackEvent");
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);

        return rootView;

    }


    /**
     * Starts one fetch of estimations for the current stop. Progress is shown at once and hidden
     * in the callback. Each call starts its own thread, so overlapping calls each post a result,
     * and whichever arrives last sets the list.
     */
    public void obtenerEstimaciones() {

        activity.showProgress(getString(R.string.cargando));

        //ANALYTICS
        Bundle params2 = new Bundle();
        params2.putString(FirebaseAnalytics.Param.ITEM_ID, "ConsultaEstimaciones");
        params2.putString(FirebaseAnalytics.Param.ITEM_NAME, selectedParada.getNombre());
        params2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackEvent");
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);

        // The web call runs off the UI thread; its callback posts back with runOnUiThread before
        // touching views. It uses the activity, not getContext(), so an answer that arrives after
        // the user has left the screen finds a context.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The stop object itself is passed, so the service sees its current filters and
                // coordinates.
                EstimacionesWS.getEstimaciones(
                        activity,
                        selectedParada,
                        new EstimacionesWS.OnGetEstimacionesCallback() {
                            @Override
                            public void onGetEstimaciones(final ArrayList<EstimacionRow> estimaciones) {
                                try {
                                    // The try covers only the posting of the Runnable; exceptions
                                    // thrown later inside it, on the UI thread, are not caught
                                    // here.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // array_estimaciones keeps the unfiltered list, while
                                            // the adapter gets the filtered copy. Null and empty
                                            // results both show the same notice and leave the
                                            // previous adapter in place. Every answer ends a pull.
                                            array_estimaciones = estimaciones;
                                            activity.hideProgress();

                                            if (array_estimaciones == null) {
                                                sinEstimaciones();
                                            } else {
                                                if (array_estimaciones.size() == 0) {
                                                    sinEstimaciones();
                                                } else {
                                                    // The same activity is passed for both of the
                                                    // adapter's first two parameters.
                                                    adapter = new EstimacionRowAdapter(activity, activity, R.layout.custom_row_view_estimaciones, filtrarEstimaciones(array_estimaciones));
                                                    listaEstimaciones.setAdapter(adapter);
                                                }
                                            }
                                            listaEstimaciones.onRefreshComplete();
                                            btn_actualizar.setImageResource(R.drawable.ic_actualizar);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        thread.start();
    }

    /**
     * Shown for both an empty and a null answer, so a failed call looks the same as a stop with no
     * arrivals.
     */
    private void sinEstimaciones() {
        activity.alert(R.string.aviso, R.string.sin_estimaciones, activity);
    }

    // Keeps only estimations of the filtered lines, at most two per line
    public ArrayList<EstimacionRow> filtrarEstimaciones(ArrayList<EstimacionRow> estimaciones) {
        ArrayList<EstimacionRow> filtradas = new ArrayList<>();

        int[] numeroFiltros = new int[selectedParada.getFiltros().size()];

        for (int i = 0; i < selectedParada.getFiltros().size(); i++)
            numeroFiltros[i] = 0;

        for (int i = 0; i < estimaciones.size(); i++) {
            EstimacionRow estimacion = estimaciones.get(i);
            // Membership is checked first, so getIndiceFiltro below always finds a real slot.
            if (selectedParada.getFiltros().contains(estimacion.getIcono())) {
                int pos = getIndiceFiltro(estimacion.getIcono());
                if (numeroFiltros[pos] < 2) {
                    filtradas.add(estimacion);
                    numeroFiltros[pos]++;
                }
            }
        }

        return filtradas;
    }

    /**
     * Linear search for the first equal entry. It returns 0 when nothing matches, which would
     * count against the first filter, so callers check contains first.
     */
    private int getIndiceFiltro(String filtro) {
        int indice = 0;
        for (int i = 0; i < selectedParada.getFiltros().size(); i++) {
            if (selectedParada.getFiltros().get(i).equals(filtro)) {
                indice = i;
                break;
            }
        }
        return indice;
    }

    /**
     * The in-memory flag is flipped first, and the database change follows from its new value:
     * saving when it becomes a favorite, deleting the row when it stops being one.
     */
    private void cambiarFavorita() {
        try {
            selectedParada.setFavorita(!selectedParada.isFavorita());

            if (selectedParada.isFavorita()) {
                //ANALYTICS
                Bundle params2 = new Bundle();
                params2.putString(FirebaseAnalytics.Param.ITEM_ID, "AñadidaFavoritos");
                params2.putString(FirebaseAnalytics.Param.ITEM_NAME, selectedParada.getNombre());
                params2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackEvent");
                activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);

                paradasDao.createOrUpdate(selectedParada);
            } else {
                paradasDao.delete(selectedParada);
            }

            actualizarEstrella();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only draws the star from the flag; it never reads the database.
     */
    private void actualizarEstrella() {
        if (selectedParada.isFavorita()) {
            btn_favorita.setImageResource(R.drawable.ic_fav_on);
        } else {
            btn_favorita.setImageResource(R.drawable.ic_fav_off);
        }
    }

    /**
     * Ends any pull-to-refresh state at once. The fetch continues, and its callback resets the
     * refresh icon when the answer arrives.
     */
    private void actualizarEstimaciones() {
        obtenerEstimaciones();

        listaEstimaciones.onRefreshComplete();
    }

    private void cargarPantalla() {
        // Clears earlier icons so that redrawing does not duplicate the row.
        correspondenciasView.removeAllViews();

        // With no filters and a known line, that line becomes the only filter. It is uppercased
        // because correspondencias tokens are uppercased before they are compared with the
        // filters. With no line, a missing filter list becomes an empty one.
        if ((selectedParada.getFiltros() == null || selectedParada.getFiltros().size() == 0) && selectedLinea != null) {
            ArrayList<String> nuevoFiltro = new ArrayList<>();
            nuevoFiltro.add(selectedLinea.getIdLinea().toUpperCase());
            selectedParada.setFiltros(nuevoFiltro);
        } else if (selectedParada.getFiltros() == null) {
            selectedParada.setFiltros(new ArrayList<String>());
        }

        // Tokens are uppercased before use, both for the filter check and as the icon's tag. Empty
        // tokens and tokens for which generarIconoLineaCorrespondencia returns null get no icon.
        for (int n = 0; n < selectedParada.getCorrespondencias().size(); n++) {
            String token = selectedParada.getCorrespondencias().get(n).toUpperCase();

            Log.d("token", "token:" + token);

            if (!token.equals("")) {
                boolean isFiltroActivo = selectedParada.getFiltros().contains(token);
                // isFiltroActivo picks how the icon is drawn; filtrarPor later flips that look
                // when the icon is tapped.
                TextView nuevoIcono = selectedParada.generarIconoLineaCorrespondencia(getContext(), token, isFiltroActivo, activity);
                if (nuevoIcono != null) {
                    nuevoIcono.setTag(token);
                    nuevoIcono.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            filtrarPor(view, token);
                        }
                    });
                    // A 2-by-80 pixel view with a 2-pixel top and bottom margin is added after
                    // every icon as a spacer.
                    TextView separador = new TextView(getActivity());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(2, 80);
                    layoutParams.setMargins(0, 2, 0, 2);
                    separador.setLayoutParams(layoutParams);
                    correspondenciasView.addView(nuevoIcono);
                    correspondenciasView.addView(separador);
                }
            }
        }
    }

    /**
     * Toggles the line in the stop's filter list, recolours its icon (grey when removed, the
     * line's colours when added) and fetches estimations again, which are then filtered by the new
     * list. The line is found in activity.getLineas() as its icon found it: by its id, or by its
     * shown id, which has no leading zeros.
     */
    public void filtrarPor(View view, String linea) {
        // The tag holds the same uppercased token as the linea argument, since cargarPantalla sets
        // both from one value; the tag is what gets added to or removed from the filters.
        String token = (String) view.getTag();
        Linea lineaActual = null;

        for (Linea _linea : activity.getLineas()) {
            if (_linea.getIdLinea().equals(linea) || _linea.getId_linea_mostrar().equals(activity.filtrarIDLinea(linea))) {
                lineaActual = _linea;
                break;
            }
        }

        TextView nuevoIcono = (TextView) view;
        // The background is recoloured in place, so the icon must have been given a ShapeDrawable
        // by generarIconoLineaCorrespondencia.
        ShapeDrawable dw = (ShapeDrawable) view.getBackground();

        if (selectedParada.getFiltros().contains(token)) {
            selectedParada.getFiltros().remove(token);
            dw.getPaint().setColor(Color.parseColor("#bbbbbb"));
            nuevoIcono.setTextColor(Color.parseColor("#ffffff"));
        } else {
            selectedParada.getFiltros().add(token);
            dw.getPaint().setColor(Color.parseColor(lineaActual.getColor()));
            nuevoIcono.setTextColor(Color.parseColor(lineaActual.getFontColor()));
        }
        view.setBackgroundDrawable(dw);
        view.invalidate();

        // Fetches again instead of refiltering array_estimaciones, so the list always reflects a
        // fresh answer under the new filters.
        obtenerEstimaciones();
    }

    private void irHorasDePaso() {
        // With a known line, the timetable opens for that line and its route directly, and the
        // filter list is not consulted.
        if (selectedLinea != null) {
            activity.setParadaSeleccionada(selectedParada);
            HorasPasoParada irHorasDePaso = HorasPasoParada.newInstance(selectedLinea, selectedParada, selectedTrayecto);
            activity.transitionToFragment(irHorasDePaso, "HorasPasoParada", true, false);
        } else {
            // Without a line, the active filters decide: more than one shows a chooser, exactly
            // one opens its timetable directly, and none shows a notice asking the user to pick a
            // line.
            if (selectedParada.getFiltros().size() > 1) {
                // Two parallel lists: seleccion holds the labels shown, and nombresLineas holds
                // the shown ids, which searchLineaByID receives when the dialog reports an index.
                final ArrayList<CharSequence> seleccion = new ArrayList<>();
                final ArrayList<String> nombresLineas = new ArrayList<>();

                for (int i = 0; i < selectedParada.getFiltros().size(); i++) {
                    seleccion.add(getResources().getString(R.string.linea) + " " + activity.filtrarIDLinea(selectedParada.getFiltros().get(i)));
                    nombresLineas.add(activity.filtrarIDLinea(selectedParada.getFiltros().get(i)));
                }

                final CharSequence[] items = seleccion.toArray(new CharSequence[seleccion
                        .size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
                builder.setTitle(getResources().getString(R.string.seleccionar_linea)).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.setParadaSeleccionada(selectedParada);
                        String nombreLinea = nombresLineas.get(which);
                        // No route is known on this path, so the timetable gets null for it.
                        HorasPasoParada irHorasDePaso = HorasPasoParada.newInstance(activity.searchLineaByID(nombreLinea), selectedParada, null);
                        activity.transitionToFragment(irHorasDePaso, "HorasPasoParada", true, false);
                    }
                });

                AlertDialog linesAlert = builder.create();
                linesAlert.show();
            } else {
                if (selectedParada.getFiltros().size() == 1) {
                    activity.setParadaSeleccionada(selectedParada);
                    // The filter token goes through filtrarIDLinea before the search, the same
                    // conversion the chooser applies to its names.
                    String line = activity.filtrarIDLinea(selectedParada.getFiltros().get(0));
                    HorasPasoParada irHorasDePaso = HorasPasoParada.newInstance(activity.searchLineaByID(line), selectedParada, null);
                    activity.transitionToFragment(irHorasDePaso, "HorasPasoParada", true, false);
                } else {
                    activity.alert(R.string.aviso, R.string.seleclineahorapaso, activity);
                }
            }
        }
    }
}
