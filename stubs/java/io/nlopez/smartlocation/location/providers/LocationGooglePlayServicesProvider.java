/*
 * Replacement for the SmartLocation library's provider (not served by any registry). Instead of
 * the fused provider of Google Play services, it asks Android's LocationManager for updates from
 * every enabled provider and hands them to the listener until stop(), or after the first one
 * when the request is not continuous.
 */
package io.nlopez.smartlocation.location.providers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.config.LocationParams;

public class LocationGooglePlayServicesProvider {

    private LocationManager manager;
    private LocationListener escucha;

    @SuppressLint("MissingPermission")
    public void start(Context context, LocationParams params, final boolean unaVez, final OnLocationUpdatedListener listener) {
        stop();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        escucha = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (unaVez) {
                    stop();
                }
                listener.onLocationUpdated(location);
            }
        };
        for (String proveedor : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(proveedor)) {
                manager.requestLocationUpdates(proveedor, params.getInterval(), params.getDistance(), escucha, Looper.getMainLooper());
            }
        }
    }

    public void stop() {
        if (manager != null && escucha != null) {
            manager.removeUpdates(escucha);
        }
        escucha = null;
    }
}
