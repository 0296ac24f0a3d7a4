/*
 * Gets a location and reports it through OnLocationSuccess, either at once from the device or
 * after the user picks one of three sources in a dialog: current position, a typed address or the
 * last saved position. Every reported result passes through lanzarCallback, which on the UI thread
 * stops location updates, hides the activity's progress indicator and calls the error or success
 * method. A successful fix is saved to the "posicionVieja" preferences and handed to the
 * application, and the last-position option and the 5 s timeout read that saved value back. The
 * context passed in must be a SegoviaActivity whose application is a SegoviaApplication.
 */
package com.bratevio.segovia.Utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.SegoviaApplication;
import com.google.android.gms.location.DetectedActivity;

import io.nlopez.smartlocation.OnActivityUpdatedListener;
import io.nlopez.smartlocation.OnGeocodingListener;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.geocoding.utils.LocationAddress;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.List;

public class Localizar implements OnLocationUpdatedListener, OnActivityUpdatedListener {


    private OnLocationSuccess callback;
    private SegoviaApplication app;
    private SegoviaActivity activity;
    private SmartLocation smartLocation;


    /**
     * Shows the source dialog; equivalent to passing false for locationautomatica.
     */
    public Localizar( final Context context, final OnLocationSuccess success){
        this(context, success, false);
    }

    /**
     * With locationautomatica true the current position is requested straight away and no dialog
     * appears. Both casts throw ClassCastException if the context or its application are of other
     * types.
     */
    public Localizar(final Context context, final OnLocationSuccess success, boolean locationautomatica){
        this.callback = success;
        this.activity = (SegoviaActivity) context;
        this.app = (SegoviaApplication) context.getApplicationContext();

        if(locationautomatica){
            posicionActual();

        } else {

            // Preparar el diálogo
            final Resources res = context.getResources();
            // The order of these items fixes the indexes tested in onClick: 0 current position, 1
            // typed address, 2 last saved position.
            final CharSequence[] items = new CharSequence[] {
                    // Posición actual
                    res.getString(R.string.pos_actual),
                    res.getString(R.string.pos_direccion),
                    res.getString(R.string.pos_ultima)};

            // Construir el diálogo
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(res.getString(R.string.localizacion));
            builder.setIcon(R.drawable.ic_app);
            // Cancelling the dialog calls neither callback method, since no cancel listener is
            // set.
            builder.setCancelable(true);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Elegida posición actual
                    if (item == 0) {
                        posicionActual();
                        // Elegida dirección manual

                    } else if (item == 1) {
                        posicionDireccion();
                        // Elegida última posición conocida
                    } else if (item == 2) {
                        ultimaPosicion();
                    }
                }
            });

            builder.create().show();
        }
    }


    @Override
    public void onLocationUpdated(Location location) {
        // Updates come from a continuous request; lanzarCallback stops that request when it runs,
        // so further fixes are not reported after the first one it handles.
        lanzarCallback(location);
    }

    /**
     * A null location means failure. The work is posted to the UI thread because it hides the
     * progress view and is reached from location, geocoding and timer callbacks. smartLocation is
     * non-null only after posicionActual has started updates, so the address and saved-position
     * paths skip the stop.
     */
    private void lanzarCallback(final Location l) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(smartLocation!=null)smartLocation.location().stop();
                if (callback != null){
                    // Null is reported as error code 0, the only code this class passes. Progress
                    // is hidden on every branch, also when no callback was given.
                    if(l==null) {
                        activity.hideProgress();
                        callback.OnLocationError(0);
                    } else {
                        activity.hideProgress();
                        // Saving before the callback means the 5 s timer and a later "last
                        // position" choice both see this fix.
                        setUltimaPosicion(l);
                        app.setPosicion(l.getLatitude(), l.getLongitude());
                        callback.OnLocationSuccess(l);
                    }
                } else {
                    activity.hideProgress();
                }
            }
        });
    }


    private void posicionActual() {

        // Either permission is enough. When both are missing they are requested and an error is
        // reported immediately, without waiting for the user's answer, so the location has to be
        // asked for again after granting.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    0);
            lanzarCallback(null);
        } else {
            if (SmartLocation.with(activity).location().state().locationServicesEnabled()) {
                //Uso GPS de forma general
                activity.showProgress(activity.getResources().getString(R.string.mensaje_posicion));
                LocationGooglePlayServicesProvider provider = new LocationGooglePlayServicesProvider();

                // Kept in a field so lanzarCallback can stop these continuous updates once a fix
                // has been delivered.
                smartLocation = new SmartLocation.Builder(activity).logging(true).build();

                //use GoogleFusedlocation to get the location updates
                smartLocation.location(provider).continuous().config(LocationParams.NAVIGATION).start(this);

                //Si a los 5s no hay ninguna posicion guardada se notifica el error
                final Handler handler = new Handler();
                // The check reads the saved preferences, not this request: a position stored by
                // any earlier fix keeps the timer silent, and a fix arriving within 5000 ms has
                // already been saved by lanzarCallback, so no error follows it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getUltimaPosicion() == null) lanzarCallback(getUltimaPosicion());
                    }
                }, 5000);

            } else {
                //Si el gps no esta activado se abren los ajustes de ubicacion
                Intent ajustes = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(ajustes);
                lanzarCallback(null);
            }
        }
    }

    private void ultimaPosicion() {
        // Uses the stored position without asking the device; with none stored only an alert is
        // shown and the callback is not called.
        Location l = getUltimaPosicion();

        if (l != null) {
            lanzarCallback(l);
        } else {
            // Mensaje de error
            SegoviaUtils.alert(R.string.error, R.string.no_anteriores, activity);
        }
    }

    /**
     * Asks for an address with street-name suggestions from R.array.calles. Text matching a known
     * point of interest is turned into its stored coordinate string; any other text gets the town
     * appended before geocoding.
     */
    private void posicionDireccion() {
        // Preparar el diálogo
        Resources res = activity.getResources();

        // Construir el diálogo
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(res.getString(R.string.pos_direccion)+":");
        builder.setIcon(R.drawable.ic_app);
        final AutoCompleteTextView input = new AutoCompleteTextView(activity);
        input.setSingleLine(false);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        int padding = SegoviaUtils.dpToPx(5, activity);

        input.setAdapter(ArrayAdapter.createFromResource(
                        activity, R.array.calles, android.R.layout.simple_spinner_item));

        builder.setView(input, padding, 0, padding, 0);
        builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String direccion = input.getText().toString();
                String address = coordenadas(direccion);

                // For plain text coordenadas never returns an empty string because of the appended
                // suffix, so the second test only catches a matched point whose coordinate entry
                // is empty.
                if (direccion.trim().length() == 0 || address.length() == 0) {
                    SegoviaUtils.alert(R.string.error, R.string.direccion_vacia, activity);
                } else {
                    activity.showProgress(activity.getResources().getString(R.string.cargando));

                    // Geocoder.isPresent() is false on devices without a geocoding backend; then
                    // an error alert is shown and nothing is reported to the callback.
                    if (Geocoder.isPresent()) {
                        //Resuelvo la direccion
                        SmartLocation.with(activity).geocoding().direct(address, new OnGeocodingListener() {
                            @Override
                            public void onLocationResolved(String string, final List<LocationAddress> resultados) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the first geocoding result is used; with none the
                                        // progress is hidden and an alert replaces the callback.
                                        if (resultados.size() > 0) {
                                            LocationAddress resultado = resultados.get(0);

                                            // For a known point the geocoded Location is kept as a
                                            // carrier but its coordinates are overwritten with the
                                            // stored pair, which must be written as "lat,lon"; for
                                            // example "1.5,-2.25" gives latitude 1.5 and longitude
                                            // -2.25. The input is read again, so the current text
                                            // of the field is what counts.
                                            if(comprobarPuntodeInteres(input.getText().toString())){
                                                String[] coords = coordenadas(input.getText().toString()).split(",");
                                                resultado.getLocation().setLatitude(Double.valueOf(coords[0]));
                                                resultado.getLocation().setLongitude(Double.valueOf(coords[1]));
                                                lanzarCallback(resultado.getLocation());
                                            } else{
                                                lanzarCallback(resultado.getLocation());
                                            }


                                        } else {
                                            activity.hideProgress();
                                            // Mensaje de error
                                            SegoviaUtils.alert(R.string.error, R.string.no_direccion, activity);
                                        }
                                    }
                                });
                            }

                        });
                    } else {
                        activity.hideProgress();
                        // Mensaje de error
                        SegoviaUtils.alert(R.string.error, R.string.error_geocoder, activity);
                    }
                }
            }
        });

        builder.show();
    }


    /**
     * Returns null when nothing is stored. 0 is both the default and the absence marker, so a
     * stored latitude or longitude of exactly 0 also yields null.
     */
    private Location getUltimaPosicion() {
        // Lee la última posición guardada
        SharedPreferences settings = activity.getSharedPreferences("posicionVieja", Context.MODE_PRIVATE);
        float lat = settings.getFloat("latitud", 0);
        float lon = settings.getFloat("longitud", 0);
        if (lat != 0 && lon != 0){
            Location posicion = new Location("dummyprovider");
            posicion.setLongitude(lon);
            posicion.setLatitude(lat);
            return posicion;
        } else {
            return null;
        }
    }


    private void setUltimaPosicion(Location l) {
        // Se salva la última posición
        SharedPreferences settings = activity.getSharedPreferences("posicionVieja",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Values are kept as floats, so precision beyond about seven significant digits is lost in
        // storage.
        editor.putFloat("latitud", (float) l.getLatitude());
        editor.putFloat("longitud", (float) l.getLongitude());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getUltimaPosicion sees the new value immediately.
        editor.apply();
    }


    /**
     * Compares the trimmed input with each trimmed entry of R.array.sugerencias and returns the
     * entry at the same index of R.array.sugerencias_coords, so both arrays must stay aligned.
     * Unmatched text is returned untrimmed with the suffix, e.g. "Plaza 3" becomes "Plaza
     * 3,Segovia,Segovia".
     */
    private String coordenadas(String s) {
        String[] direcciones = activity.getResources().getStringArray(R.array.sugerencias);
        String[] coord = activity.getResources().getStringArray(R.array.sugerencias_coords);
        String direccion = s.trim();
        for (int i = 0; i < direcciones.length; i++) {
            if (direccion.equals(direcciones[i].trim())) {
                return coord[i];
            }
        }
        return s + ",Segovia,Segovia";
    }

    /**
     * Uses the same matching rule as coordenadas, so both agree on which inputs count as points of
     * interest.
     */
    private boolean comprobarPuntodeInteres(String s) {
        String[] direcciones = activity.getResources().getStringArray(R.array.sugerencias);
        String direccion = s.trim();
        for (int i = 0; i < direcciones.length; i++) {
            if (direccion.equals(direcciones[i].trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Activity-recognition updates are ignored; the method exists only to satisfy the listener
     * interface.
     */
    @Override public void onActivityUpdated(DetectedActivity detectedActivity) {
    }

    /**
     * Implemented by callers; for each result lanzarCallback reports, exactly one of these methods
     * is called on the UI thread.
     */
    public interface OnLocationSuccess {
        public void OnLocationError(int error);
        public void OnLocationSuccess(Location location);
    }
}
