/*
 * Asks the server for the stops around a location and reports them on the calling thread, before
 * the method returns. It also offers a haversine distance between two coordinates.
 */
package com.bratevio.segovia.WS;

import android.location.Location;

import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.SegoviaActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The stops near a position, nearest first. Synchronous: call it off the UI thread.
 */
public class ParadasCercanasWS {

    private static final double RADIO_TIERRA_METROS = 6371008.8;

    public static void getParadasCercanas(SegoviaActivity activity, Location location, OnGetParadasCercanasCallback callback) {
        ArrayList<Parada> paradas;
        try {
            // Locale.US keeps a dot as the decimal separator in the query. %f writes six decimals,
            // so 40.948 is sent as 40.948000.
            paradas = Conexion.lista(String.format(Locale.US, "paradas/cercanas?lat=%f&lon=%f",
                    location.getLatitude(), location.getLongitude()), Parada::new);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onGetParadasCercanasErrorConexion();
            return;
        }
        callback.onGetParadasCercanas(paradas);
    }

    /**
     * Great-circle distance between two positions in degrees: in metres for unit 'K', in miles
     * otherwise.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine formula. Example: one degree of latitude apart gives 2 × 6371008.8 ×
        // asin(sin(0.0087266)) ≈ 111195 m.
        double metros = 2 * RADIO_TIERRA_METROS * Math.asin(Math.sqrt(a));
        // Any unit other than 'K' gives miles; the 111195 m above become about 69.09 miles.
        return unit == 'K' ? metros : metros / 1609.344;
    }

    public interface OnGetParadasCercanasCallback {
        void onGetParadasCercanas(ArrayList<Parada> paradas);

        void onGetParadasCercanasErrorConexion();
    }
}
