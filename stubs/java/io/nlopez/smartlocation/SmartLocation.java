/*
 * Replacement for the SmartLocation library (not served by any registry), with the members that
 * Localizar calls. It hands on to Android: LocationManager for the providers' state and their
 * updates, android.location.Geocoder for turning an address into positions.
 */
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import io.nlopez.smartlocation.geocoding.utils.LocationAddress;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.ArrayList;
import java.util.List;

public class SmartLocation {

    private final Context context;
    private LocationControl locationControl;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new Builder(context).build();
    }

    public LocationControl location() {
        return location(new LocationGooglePlayServicesProvider());
    }

    /**
     * One control per SmartLocation, so that stop() ends the updates that start() began.
     */
    public LocationControl location(LocationGooglePlayServicesProvider provider) {
        if (locationControl == null) {
            locationControl = new LocationControl(context, provider);
        }
        return locationControl;
    }

    public GeocodingControl geocoding() {
        return new GeocodingControl(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * This stub ignores the flag, unlike the library, which turns its logging on or off.
         */
        public Builder logging(boolean logging) {
            return this;
        }

        public SmartLocation build() {
            return new SmartLocation(context);
        }
    }

    public static class LocationControl {
        private final Context context;
        private final LocationGooglePlayServicesProvider provider;
        private LocationParams params = LocationParams.NAVIGATION;
        private boolean unaVez = true;

        LocationControl(Context context, LocationGooglePlayServicesProvider provider) {
            this.context = context;
            this.provider = provider;
        }

        public LocationControl continuous() {
            unaVez = false;
            return this;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public void start(OnLocationUpdatedListener listener) {
            provider.start(context, params, unaVez, listener);
        }

        public void stop() {
            provider.stop();
        }

        public LocationState state() {
            return new LocationState((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        }
    }

    public static class LocationState {
        private final LocationManager manager;

        LocationState(LocationManager manager) {
            this.manager = manager;
        }

        public boolean locationServicesEnabled() {
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    public static class GeocodingControl {
        private final Context context;

        GeocodingControl(Context context) {
            this.context = context;
        }

        /**
         * Looks the name up off the UI thread and answers on it; a failed look-up answers an empty
         * list.
         */
        public void direct(final String name, final OnGeocodingListener listener) {
            final Handler principal = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<LocationAddress> resultado = new ArrayList<>();
                    try {
                        List<Address> direcciones = new Geocoder(context).getFromLocationName(name, 5);
                        if (direcciones != null) {
                            for (Address direccion : direcciones) {
                                resultado.add(new LocationAddress(direccion));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    principal.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLocationResolved(name, resultado);
                        }
                    });
                }
            }).start();
        }
    }
}
