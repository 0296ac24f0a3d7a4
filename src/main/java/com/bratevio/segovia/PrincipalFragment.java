/*
 * Home screen of the app: it wires six menu tiles to fragment transitions run by the host
 * SegoviaActivity, shows the onboarding screen on first launch, and fills an announcement slider.
 * obtenerInformacion first downloads lines and then stops through obtenerLineasYParadas and
 * obtenerParadas, then loads the slider through obtenerPublicidad. Lines, colours, stops and
 * announcement slides are stored on the activity, and a later view of this fragment reads them
 * back instead of downloading again. Network callbacks move UI work onto the main thread with
 * runOnUiThread. The activity field must be set in onCreate before onCreateView runs, because
 * every handler and download goes through it.
 */
package com.bratevio.segovia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.bratevio.segovia.ComoLlegar.ComoLlegarFragment;
import com.bratevio.segovia.Entities.Aviso;
import com.bratevio.segovia.Entities.Color;
import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Entities.Trayecto;
import com.bratevio.segovia.Favoritos.ParadasFavoritas;
import com.bratevio.segovia.InformacionLineas.SeleccionLinea;
import com.bratevio.segovia.ParadasCercanas.ParadasCercanasTabs;
import com.bratevio.segovia.RecargaTarjetas.RecargaTarjetas;
import com.bratevio.segovia.TiemposLlegada.TiemposLlegadaBuscarParada;
import com.bratevio.segovia.Utils.Localizar;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.bratevio.segovia.Utils.TextSliderViewIncidencia;
import com.bratevio.segovia.WS.AvisosREST;
import com.bratevio.segovia.WS.LineasREST;
import com.bratevio.segovia.WS.ParadasCercanasWS;
import com.bratevio.segovia.WS.ParadasREST;
import com.bratevio.segovia.WS.TrayectosREST;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class PrincipalFragment extends Fragment{

    public static final String TAG = "MainFragment";

    /**
     * Host activity, cast in onCreate; the navigation, progress dialogs, alerts and shared data
     * caches of this fragment all depend on it being non-null.
     */
    private SegoviaActivity activity;
    private SliderLayout sliderShow;
    /**
     * Slides built in this fragment; the cached branch of obtenerPublicidad replaces it with the
     * activity's stored list.
     */
    private ArrayList<TextSliderViewIncidencia> array_slider = new ArrayList<>();
    /**
     * Reused for each slide under construction, so it only holds the slide most recently built.
     */
    private TextSliderViewIncidencia textSliderView;

    public PrincipalFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        activity = (SegoviaActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.segovia_home_activity, container, false);

        activity.showBar();

        final LinearLayout btn_time_arrival = rootView.findViewById(R.id.btn_time_arrival);
        final LinearLayout btn_near_stops = rootView.findViewById(R.id.btn_near_stops);
        final LinearLayout btn_information_routes = rootView.findViewById(R.id.btn_information_routes);
        final LinearLayout btn_how_to_arrive = rootView.findViewById(R.id.btn_how_to_arrive);
        final LinearLayout btn_favorite = rootView.findViewById(R.id.btn_favorita);
        final LinearLayout btn_online_recharge = rootView.findViewById(R.id.btn_online_recharge);

        btn_online_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tile builds a new fragment and hands it to transitionToFragment with a tag
                // that names the destination.
                RecargaTarjetas newFragment = new RecargaTarjetas();
                activity.transitionToFragment(newFragment,"RechargeCardsFragment",true, false);

            }
    });

        activity.showBar();
        // The "firstRun" flag defaults to true, so on the first launch the onboarding fragment is
        // opened over the home screen and the flag is then written as false; apply saves it in the
        // background.
        SharedPreferences prefs = activity.getSharedPreferences("segovia", Context.MODE_PRIVATE);
        if (prefs.getBoolean("firstRun", true)) {

            OnBoarding newFragment = new OnBoarding();
            activity.transitionToFragment(newFragment, "OnBoarding", true, false);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstRun", false);
            editor.apply();
        }

        btn_time_arrival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TiemposLlegadaBuscarParada tiemposLlegadaBuscarParada = new TiemposLlegadaBuscarParada();
                activity.transitionToFragment(tiemposLlegadaBuscarParada,"TimeArrivalSearchStopFragment",true, false);
            }
        });

        btn_near_stops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nearby stops need the line list already downloaded by obtenerLineasYParadas;
                // until it is there the user only gets a notice.
                if(activity.getLineas() == null) {

                    activity.alert(R.string.aviso, R.string.no_info, activity);

                }else {

                    // Localizar reports either a location, which starts the nearby-stop search, or
                    // an error code, which ends in an error alert.
                    new Localizar(activity, new Localizar.OnLocationSuccess() {

                        @Override
                        public void OnLocationSuccess(Location location) {

                            obtenerParadasCercanas(location);

                        }

                        @Override
                        public void OnLocationError(int error) {

                            activity.hideProgress();

                            activity.alert(R.string.error, R.string.error_localizacion, activity);

                        }

                    });

                }
            }
        });

        btn_information_routes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SeleccionLinea newFragment = new SeleccionLinea();
                activity.transitionToFragment(newFragment,"InformationRoutesFragment",true, false);
            }
        });

        btn_how_to_arrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComoLlegarFragment newFragment = new ComoLlegarFragment();
                activity.transitionToFragment(newFragment,"HowToArriveFragment",true,false);
            }
        });

        btn_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ParadasFavoritas paradasFavoritas = new ParadasFavoritas();
                activity.transitionToFragment(paradasFavoritas,"FavouritesFragment", true, false);

            }
        });

        sliderShow = rootView.findViewById(R.id.slider);
        // Each slide stays on screen for 6000 ms while auto cycling.
        sliderShow.setDuration(6000);
        // Started only after sliderShow is found, since obtenerPublicidad uses it straight away.
        obtenerInformacion();

        // Each time the view is created, a SELECT_CONTENT event is logged with TAG as item id and
        // name and "trackScreen" as content type.
        Bundle clickBundle = new Bundle();
        clickBundle.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        clickBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        clickBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, clickBundle);

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slider's timer would go on turning the pages of a view that is gone.
        sliderShow.stopAutoCycle();
    }

    /**
     * Starts both downloads together; the line and stop chain and the announcement fetch do not
     * wait for each other.
     */
    private void obtenerInformacion(){

        obtenerLineasYParadas();

        obtenerPublicidad();

    }

    /**
     * Does nothing when the activity already holds lines, so neither lines nor stops are fetched
     * again on later views of the home screen.
     */
    public void obtenerLineasYParadas(){

        if(activity.getLineas() == null){

            // The progress dialog shown here is hidden only when stops arrive or when a line or
            // stop request fails.
            activity.showProgress(getString(R.string.cargando));

            LineasREST.getLineas(new LineasREST.OnGetLineasCallback() {
                @Override
                public void onGetLineas(final ArrayList<Linea> lineasdescargadas) {

                    try {
                        // The line list, colours and later requests are handled on the main
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                //seteo las lineas descargadas en la app para que estén siempre disponibles
                                activity.setLineas(lineasdescargadas);

                                //me recorro todas las lineas, y con su id obtengo sus trayectos correspondientes
                                final ArrayList<Color> colores = new ArrayList<Color>();
                                // One Color per line, in the order the lines arrived, holding the
                                // line id with its background and font colour.
                                for (final Linea linea : lineasdescargadas) {

                                    //obtengo el color y fuente de cada linea de este parámetro
                                    Color color = new Color(linea.getIdLinea(),linea.getColor(),linea.getFontColor());
                                    colores.add(color);

                                    // A separate route request is sent for each line, and its
                                    // callback sets the routes on that same Linea object.
                                    TrayectosREST.getTrayectos(linea.getIdLinea(), new TrayectosREST.OnGetTrayectosCallback() {

                                        @Override
                                        public void onGetTrayectos(ArrayList<Trayecto> trayectos) {

                                            Log.d("descarga de trayectos", "descarga de trayectos completada para la linea "+linea.getIdLinea());

                                            linea.setTrayectos(trayectos);

                                        }

                                        @Override
                                        public void onGetTrayectosErrorConexion() {

                                            Log.d("descarga de trayectos", "descarga de trayectos error conexcion para la linea "+linea.getIdLinea());

                                            linea.setTrayectos(null);

                                        }

                                        @Override
                                        public void onGetTrayectosError() {

                                            Log.d("descarga de trayectos", "descarga de trayectos error para la linea "+linea.getIdLinea());

                                            linea.setTrayectos(null);

                                        }
                                    });

                                }

                                //seteo los colores creados para usarlos en otras partes del programa
                                activity.setColores(colores);

                                //ahora que tengo las líneas, obtengo las paradas
                                obtenerParadas();

                            }
                        });

                    }catch(Exception ex){

                        ex.printStackTrace();

                    }

                }

                @Override
                public void onGetLineasErrorConexion() {

                    try{

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                activity.hideProgress();

                                // A connection failure and a server error code show different
                                // messages; both close the progress dialog.
                                SegoviaUtils.alert(R.string.error, R.string.imposible_conectar, activity);

                            }
                        });

                    }catch(Exception ex){

                        ex.printStackTrace();

                    }

                }

                @Override
                public void onGetLineasError(int errorCode) {

                    try{

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                activity.hideProgress();

                                SegoviaUtils.alert(R.string.error, R.string.imposible_conectar_lineas_rest, activity);

                            }
                        });

                    }catch(Exception ex){

                        ex.printStackTrace();

                    }

                }

            });

        }

    }

    /**
     * Last step of the start-up download: the stop list goes to the activity and the progress
     * dialog opened in obtenerLineasYParadas is closed.
     */
    private void obtenerParadas(){

        ParadasREST.getParadas(new ParadasREST.OnGetParadasCallback() {

            @Override
            public void onGetParadas(final ArrayList<Parada> listaParadas) {

                try {

                    Log.d("descarga de paradas", "descarga de paradas completada: "+listaParadas.size()+" paradas");

                    // Unlike the other callbacks in this class, this one calls the activity
                    // without runOnUiThread.
                    activity.setParadas(listaParadas);
                    activity.hideProgress();

                }catch(Exception ex){

                    ex.printStackTrace();

                }

            }

            @Override
            public void onGetParadasErrorConexion() {

                try{

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            activity.hideProgress();

                            // Both stop failure callbacks show the same connection message, and
                            // the error code is not used.
                            SegoviaUtils.alert(R.string.error, R.string.imposible_conectar, activity);

                        }
                    });

                }catch(Exception ex){

                    ex.printStackTrace();

                }

            }

            @Override
            public void onGetParadasError(int error) {

                try{

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            activity.hideProgress();

                            SegoviaUtils.alert(R.string.error, R.string.imposible_conectar, activity);

                        }
                    });

                }catch(Exception ex){

                    ex.printStackTrace();

                }

            }

        });

    }

    /**
     * Runs the nearby-stop web service on a new thread; every callback moves its UI work back to
     * the main thread.
     */
    public void obtenerParadasCercanas(final Location position) {

        activity.showProgress(getString(R.string.cargando));

        new Thread(new Runnable() {

            public void run() {

                ParadasCercanasWS.getParadasCercanas(activity, position, new ParadasCercanasWS.OnGetParadasCercanasCallback() {

                    @Override
                    public void onGetParadasCercanas(final ArrayList<Parada> listaParadas) {

                        try {

                            // An empty result is reported as "no nearby stops" rather than opening
                            // an empty tab screen.
                            if (listaParadas.size() == 0) {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        activity.hideProgress();

                                        SegoviaUtils.alert(R.string.error, R.string.no_paradas_cercanas, activity);

                                    }
                                });


                            } else {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        activity.hideProgress();

                                        // The tab fragment gets both the stops found and the
                                        // position they were searched around.
                                        ParadasCercanasTabs newFragment = ParadasCercanasTabs.newInstance(listaParadas, position);
                                        activity.transitionToFragment(newFragment, "NearStopsTabsFragment", true, false);

                                    }
                                });

                            }

                        } catch (Exception ex) {

                            ex.printStackTrace();

                        }

                    }

                    @Override
                    public void onGetParadasCercanasErrorConexion() {

                        try {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    activity.hideProgress();

                                    // Only a connection failure callback is handled for this
                                    // service.
                                    SegoviaUtils.alert(R.string.error, R.string.imposible_conectar_paradas_rest, activity);

                                }
                            });

                        } catch (Exception ex) {

                            ex.printStackTrace();

                        }

                    }

                });

            }})
                .start();

    }

    /**
     * Fills the announcement slider, either from the slides cached on the activity or by
     * downloading announcements when nothing is cached.
     */
    protected void obtenerPublicidad(){

        if(activity.getPublicidadActual() == null) {

            Log.d("", "SALGO A BUSCAR PUBLICIDAD");

            // The slider is emptied and hidden until the download answers, so stale slides are not
            // shown.
            sliderShow.removeAllSliders();
            sliderShow.setVisibility(View.GONE);

            AvisosREST.getAvisos(new AvisosREST.OnGetAvisosCallback() {

                @Override
                public void onGetAvisos(final ArrayList<Aviso> listaAvisos) {

                    try{

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                int total = listaAvisos.size();
                                // With no announcements a single placeholder slide is shown, and
                                // it is also added to array_slider so that it is cached.
                                if (total == 0){

                                    sliderShow.setVisibility(View.VISIBLE);
                                    textSliderView = new TextSliderViewIncidencia(getContext());
                                    textSliderView.setTitle("");
                                    textSliderView.setDescripcion(getString(R.string.no_hay_tuits));
                                    array_slider.add(textSliderView);
                                    sliderShow.addSlider(textSliderView);

                                }else{

                                    sliderShow.setVisibility(View.VISIBLE);

                                    // Each announcement gets its own thread to download its image,
                                    // and its slide is added on the main thread when that download
                                    // ends, so slides appear in the order downloads finish, not
                                    // the list order.
                                    for(final Aviso aviso: listaAvisos){

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {

                                                //obtenemos la imagen del aviso
                                                final Bitmap imagen = activity.getBitmapFromURL(aviso.getImagen());

                                                //pintamos la imagen del aviso con el texto
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        textSliderView = new TextSliderViewIncidencia(getContext());
                                                        textSliderView.setTitle(tratarTitulo(aviso.getTitulo()));
                                                        textSliderView.setDescripcion(aviso.getTexto());
                                                        textSliderView.setImage(imagen);
                                                        textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener(){

                                                            @Override
                                                            public void onSliderClick(BaseSliderView slider) {

                                                                if(!aviso.getUrl().equals("")) {

                                                                    if (aviso.getUrl().startsWith("http://") || aviso.getUrl().startsWith("https://")) {

                                                                        irEnlace(aviso.getUrl());

                                                                    } else {

                                                                        irEnlace("http://" + aviso.getUrl() + "/");

                                                                    }
                                                                }
                                                            }

                                                        });

                                                        array_slider.add(textSliderView);
                                                        sliderShow.addSlider(textSliderView);

                                                    }
                                                });
                                            }
                                        }).start();

                                    }

                                }

                                // A single slide or only the placeholder has nothing to rotate to,
                                // so auto cycling stops; with one announcement this runs before
                                // its slide has been added.
                                if(total == 1 || total == 0){

                                    sliderShow.stopAutoCycle();

                                }

                                // Called as soon as the loop has started the image threads, so the
                                // slides are added to array_slider after this handoff.
                                activity.setPublicidadActual(array_slider);

                            }
                        });

                    }catch(Exception ex){

                        ex.printStackTrace();

                    }

                }

                @Override
                public void onGetAvisosError(int errorCode) {

                    try{

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // On either failure a placeholder slide is shown without rotation,
                                // and nothing is stored via setPublicidadActual, unlike the
                                // success path.
                                sliderShow.setVisibility(View.VISIBLE);
                                sliderShow.addSlider(sinMensajes());
                                sliderShow.stopAutoCycle();

                            }
                        });

                    }catch(Exception ex){

                        ex.printStackTrace();

                    }

                }

                @Override
                public void onGetAvisosErrorConexion() {

                    try{

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                sliderShow.setVisibility(View.VISIBLE);
                                sliderShow.addSlider(sinMensajes());
                                sliderShow.stopAutoCycle();

                            }
                        });

                    }catch(Exception ex){

                        ex.printStackTrace();

                    }

                }

            });

        } else {

            sliderShow.setVisibility(View.VISIBLE);
            // Cached slide views are added to the slider again as they are, not rebuilt from
            // announcements.
            array_slider = activity.getPublicidadActual();
            int total = array_slider.size();

            if(total > 0) {

                for (int i = 0; array_slider.size() > i; i++) {

                    sliderShow.addSlider(array_slider.get(i));

                }

                if (total == 1) {

                    sliderShow.stopAutoCycle();

                }

            }else{

                // An empty cache still shows the placeholder slide so the slider is never blank.
                try {

                    sliderShow.addSlider(sinMensajes());
                    sliderShow.stopAutoCycle();

                }catch (Exception ex){

                    ex.printStackTrace();

                }

            }

        }

    }

    /**
     * Opens the URL through ACTION_VIEW, letting the system choose which app handles it.
     */
    public void irEnlace(String url) {

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);

    }

    /**
     * Builds a slide with an empty title and the no-messages text; returns null if building it
     * throws.
     */
    protected TextSliderViewIncidencia sinMensajes(){

        try{

            TextSliderViewIncidencia textSliderView = new TextSliderViewIncidencia(getContext());
            textSliderView.setDescripcion(getResources().getString(R.string.no_hay_tuits));
            textSliderView.setTitle("");

            return textSliderView;

        }catch(Exception ex){

            ex.printStackTrace();

            return null;

        }

    }

    //quita del título la última parte que empieza por " ("
    private String tratarTitulo(String titulo){

        // String.split takes a regular expression, so the bracket is escaped to split on a space
        // followed by "(".
        String operador = " \\(";

        String tituloTratado;

        if(titulo.contains(" (")) {

            String[] tituloSplit = titulo.split(operador);

            // Two parts means a single " (" in the title, and the part before it is kept: "Linea 3
            // (Centro)" gives "Linea 3".
            if (tituloSplit.length == 2) {

                tituloTratado = tituloSplit[0];

            } else {

                // With more parts, every part except the last is joined again with " (", so "A (b)
                // (c)" splits into A, b) and c) and gives "A (b)". A title ending in " (" splits
                // into one part, since split drops the trailing empty string, and the result is
                // empty.
                tituloTratado = "";

                for (int i = 0; i < tituloSplit.length - 1; i++) {

                    tituloTratado = tituloTratado + (i > 0 ? " (" : "") + tituloSplit[i];

                }

            }

        }else{

            tituloTratado = titulo;

        }

        return tituloTratado;

    }

}
