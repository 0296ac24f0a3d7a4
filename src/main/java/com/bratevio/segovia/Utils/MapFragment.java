/*
 * Map screen that draws the given stops as markers and, in MODE_LINEA, a line's route in that
 * line's color, opening a stop's FichaParada when its info window is tapped. newInstance stores
 * the arguments, onCreateView reads them and calls getMapAsync, and onMapReady waits for the map
 * to load, centers it and calls startMap once location permission is held, either directly or from
 * onRequestPermissionsResult. startMap rebuilds the markers map, which the InfoWindowAdapter and
 * the click listener both read to find the stop behind a marker. mMap is set only after the map
 * loads, so getmMap and setMaptype depend on that.
 */
package com.bratevio.segovia.Utils;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Entities.Trayecto;
import com.bratevio.segovia.Estimaciones.FichaParada;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class MapFragment extends SupportMapFragment implements OnMapReadyCallback {

    /**
     * Request code that ties onRequestPermissionsResult to the request made in onMapReady.
     */
    private final int PERMISSIONS_CODE =1001;
    /**
     * Mode values stored under ARG_MODE by both newInstance variants.
     */
    public static final int MODE_LINEA = 0;
    public static final int MODE_PARADAS_CERCANAS = 1;
    public static final String ARG_PARADAS = "paradas";
    public static final String ARG_LINEA = "linea";
    public static final String ARG_TRAYECTO = "trayecto";
    public static final String ARG_MODE = "mode";
    /**
     * Keys for the optional location, stored as two separate doubles.
     */
    public static final String ARGUMENT_TAG_LOCATION_LAT = "location_lat";
    public static final String ARGUMENT_TAG_LOCATION_LON = "location_lon";


    private Trayecto trayecto;
    private Linea linea;

    /**
     * Supplied from outside through setTimerActualizacionBuses and cancelled at the start of each
     * startMap run.
     */
    private Timer timerActualizacionBuses;

    private GoogleMap mMap;
    private ArrayList<Parada> paradas;
    /**
     * Marker-to-stop lookup shared with InfoWindowAdapter and InfoWindowClickListener;
     * pintarParadas replaces it with a new map on each run.
     */
    private HashMap<Marker, Parada> markers;
    /**
     * Collects every stop position so the camera can be fitted around all of them.
     */
    private LatLngBounds.Builder limites;

    private SegoviaActivity activity;

    /**
     * Stores the mode under ARG_MODE. Only the stops are passed, so no route is drawn.
     */
    public static MapFragment newInstance(int mode, ArrayList<Parada> paradas) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        args.putSerializable(ARG_PARADAS, paradas);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also stores the line, the route and an optional location; when location is null neither
     * location key is set.
     */
    public static MapFragment newInstance(int mode, ArrayList<Parada> paradas, Location location, Linea linea, Trayecto trayecto) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        args.putSerializable(ARG_PARADAS, paradas);
        args.putSerializable(ARG_LINEA, linea);
        args.putSerializable(ARG_TRAYECTO, trayecto);
        if (location != null) {
            args.putDouble(ARGUMENT_TAG_LOCATION_LAT, location.getLatitude());
            args.putDouble(ARGUMENT_TAG_LOCATION_LON, location.getLongitude());
        }
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The host activity must be a SegoviaActivity, as its showBar, showProgress-free UI and
        // transitionToFragment are used through this field.
        activity = (SegoviaActivity) getActivity();

        // Both newInstance variants always set ARG_PARADAS and ARG_MODE, so these reads find
        // values when the fragment was built through them.
        paradas = (ArrayList<Parada>) getArguments().getSerializable(ARG_PARADAS);

        // Only MODE_LINEA reads the line and route. In other modes both stay null.
        if(getArguments().getInt(ARG_MODE) == MODE_LINEA){
            linea = (Linea) getArguments().getSerializable(ARG_LINEA);
            trayecto = (Trayecto) getArguments().getSerializable(ARG_TRAYECTO);
        }

        activity.showBar();

        // Map work is deferred: onMapReady runs once the GoogleMap instance exists.
        getMapAsync(this);

        return rootView;

    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Everything else waits until the map has finished loading; until then mMap stays null.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Starts at a fixed center at zoom 11; pintarParadas later moves the camera to fit
                // the stops when there are any.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.6561144257, -0.8783804893), 11));
                mMap = googleMap;
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions, so the answer is delivered to this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, PERMISSIONS_CODE);
                } else {
                    startMap();
                }

            }


        });
    }

    private Bitmap getBitmapResized(final int resource, int dp){
        // Scales the drawable to the pixel size that SegoviaUtils.dpToPx returns for the given dp.
        return SegoviaUtils.scaleImage(getResources(), resource  ,SegoviaUtils.dpToPx(dp, activity));
    }

    /**
     * Either location, fine or approximate, starts the map. On denial the same request is issued
     * again only while the system still shows the prompt, not once the user has denied it for good.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults follows the order of the requested array, so index 0 is fine location and
        // index 1 coarse location.
        if(requestCode == PERMISSIONS_CODE)
            if (grantResults.length>0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults.length>1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))
                startMap();
            else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                MapFragment.this.requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, PERMISSIONS_CODE);
    }

    /**
     * The order matters. pintarParadas clears the map before the route is drawn, so the route
     * survives. It also builds a new markers map before the adapter and click listener receive it,
     * and limites is renewed so bounds from earlier calls are not mixed in.
     */
    private void startMap(){
        if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // Turns on the my-location layer; the permission check just above is what allows this
            // call.
            mMap.setMyLocationEnabled(true);

            Log.d("onMapReady", "onMapReady");
            cancelTimerUpdate();
            limites = new LatLngBounds.Builder();
            pintarParadas();
            pintarTrayecto();
            mMap.setInfoWindowAdapter(new InfoWindowAdapter(activity,markers, activity));

            mMap.setOnInfoWindowClickListener(new InfoWindowClickListener());

        }
    }

    /**
     * Opens the tapped stop's FichaParada, also passing the route when one was loaded in
     * MODE_LINEA.
     */
    class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

        @Override
        public void onInfoWindowClick(Marker marker) {
            // Taps on markers missing from the current markers map do nothing.
            if(markers.containsKey(marker)){
                Parada parada = markers.get(marker);
                Log.d("selecionada","seleccionada " +parada.toString() );

                if(MapFragment.this.trayecto!=null){
                    FichaParada f = FichaParada.newInstance(null, parada, MapFragment.this.trayecto);
                    MapFragment.this.activity.transitionToFragment(f, "StopTabFragment", true, false);
                }
                else{
                    FichaParada f = FichaParada.newInstance(null, parada);
                    MapFragment.this.activity.transitionToFragment(f, "StopTabFragment", true, false);
                }
            }
        }

    }

    /**
     * A cancelled java.util.Timer cannot schedule new tasks, so a new Timer has to be set before
     * updates can run again.
     */
    private void cancelTimerUpdate() {
        if (timerActualizacionBuses != null)
            timerActualizacionBuses.cancel();
    }


    private void pintarParadas() {
        // Removes every marker and polyline, including a route drawn by an earlier startMap run,
        // before the stops are added again.
        mMap.clear();

        // One 15 dp icon bitmap is built once and shared by all markers.
        BitmapDescriptor icono= BitmapDescriptorFactory.fromBitmap(getBitmapResized(R.drawable.ic_marker_parada, 15));

        markers = new HashMap<Marker, Parada>();

        for (Parada p : paradas) {
            Log.d("paradas", "paradas " +p.getId());
            LatLng latLng = new LatLng(p.getLatitud(), p.getLongitud());

            // Anchor (0.5, 1) places the bottom center of the icon on the stop's coordinates;
            // title and snippet hold the stop's id and name.
            Marker m = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(p.getId()+"")
                    .snippet(p.getNombre())
                    .anchor(0.5f, 1f)
                    .icon(icono));
            markers.put(m, p);
            limites.include(latLng);
        }

        // LatLngBounds.Builder.build() throws when no point was included, so with an empty list
        // the camera fit is skipped and the starting view stays.
        if (!paradas.isEmpty()) {

            int width = this.getResources().getDisplayMetrics().widthPixels;
            int height = this.getResources().getDisplayMetrics().heightPixels;
            // The box is the full screen width by the screen height less 45 dp, with 50 dp padding
            // around the stops.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(limites.build(), width, height - SegoviaUtils.dpToPx(45, activity),SegoviaUtils.dpToPx(50, activity)));
        }
    }

    private void pintarTrayecto() {
        // linea and trayecto are read only in MODE_LINEA; in other modes the first dereference
        // throws, as does an unparseable color in Color.parseColor, and the catch prints the stack
        // trace so no route is drawn.
        try {
            PolylineOptions recorrido = new PolylineOptions();
            // El color del trayecto es el color de la línea
            recorrido.color(Color.parseColor(linea.getColor()));
            // Points are added in list order, so the polyline follows the route's stored sequence.
            for (int i = 0; i < trayecto.getPuntos().size(); i++) {
                recorrido.add(trayecto.getPuntos().get(i));
            }
            mMap.addPolyline(recorrido);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Offers four map types; their order must match the indexes tested in setMaptype.
     */
    public void cambioCapaMapa(){
        final CharSequence[] items = new CharSequence[] {
            // Mapa de Google
                getResources().getString(R.string.mapa_google),
            // Imagen de satélite de Google
                getResources().getString(R.string.satelite_google),
            // Vista combinada de Google
                getResources().getString(R.string.hibrida_google),
            // Vista del relieve
                getResources().getString(R.string.relieve_google)};
        // Diálogo
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.seleccionar_capa);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setMaptype(which);
            }
        });
        builder.create().show();
    }

    /**
     * Maps 0 normal, 1 satellite, 2 hybrid, 3 terrain; any other value leaves the type unchanged.
     * Needs mMap, which exists only after the map has loaded.
     */
    public  void  setMaptype(int which){
        if(which == 0){
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else  if(which == 1){
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else  if(which == 2){
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else  if(which == 3){
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
    }


    /**
     * Only stored here; cancelTimerUpdate cancels it at the next startMap run.
     */
    public void setTimerActualizacionBuses(final Timer timerActualizacionBuses) {
        this.timerActualizacionBuses = timerActualizacionBuses;
    }

    /**
     * Returns null until onMapLoaded has run.
     */
    public GoogleMap getmMap() {
        return mMap;
    }
}
