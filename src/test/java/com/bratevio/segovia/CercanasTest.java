/*
 * Drives the nearby-stops flow from the home screen: a location dialog item picks the current
 * position, a typed address or the last position found, and the results appear as a list tab and a
 * map tab inside ParadasCercanasTabs. A Geocoder shadow answers every address lookup with one
 * fixed point, and ubicacionActivada grants fine location and turns GPS on before each test. The
 * helpers chain in order: elegirUbicacion opens the dialog, escribirDireccion fills its text box
 * and confirms, then esperarTabs and pestana fetch the screen and its current tab so filasCercanas
 * can read the rows.
 */
package com.bratevio.segovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bratevio.segovia.Estimaciones.FichaParada;
import com.bratevio.segovia.ParadasCercanas.ParadasCercanasLista;
import com.bratevio.segovia.ParadasCercanas.ParadasCercanasMapa;
import com.bratevio.segovia.ParadasCercanas.ParadasCercanasTabs;
import com.bratevio.segovia.Utils.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CercanasTest extends Pruebas {

    /** The device's geocoding service: every address is found at Plaza Mayor. */
    @Implements(Geocoder.class)
    public static class GeocoderPlazaMayor {
        /**
         * Makes Geocoder.isPresent() report true in any test that installs this shadow.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String nombre, int maximo) {
            Address plazaMayor = new Address(Locale.getDefault());
            plazaMayor.setLatitude(40.9503);
            plazaMayor.setLongitude(-4.1243);
            return Collections.singletonList(plazaMayor);
        }
    }

    @Before
    public void ubicacionActivada() {
        // Runs before each test, so every test here starts with fine location granted, location on
        // and the GPS provider enabled, ready for the positions the tests feed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Home → nearby stops → that item of the location dialog. */
    private void elegirUbicacion(int item) {
        // Item indexes as these tests use them: 0 is the current position, 1 a typed address, 2
        // the last position found.
        pantalla().getView().findViewById(R.id.btn_near_stops).performClick();
        elegirEnDialogo(item);
    }

    private ParadasCercanasTabs esperarTabs() {
        return esperarPantalla(ParadasCercanasTabs.class);
    }

    /** The list or map that the tabs show (the activity holds them). */
    private <T> T pestana(Class<T> clase) {
        // Checks both the class and a created view, so the cast and the later getView() calls meet
        // neither the other tab nor a null view.
        esperar(() -> clase.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.flContentTabs))
                && activity.getSupportFragmentManager().findFragmentById(R.id.flContentTabs).getView() != null);
        return clase.cast(activity.getSupportFragmentManager().findFragmentById(R.id.flContentTabs));
    }

    private List<View> filasCercanas() {
        // Each row's texts read in order as stop name, distance, then the numbers of the lines
        // serving it.
        return filas(pestana(ParadasCercanasLista.class).getView().findViewById(R.id.listaCercanas));
    }

    private void escribirDireccion(String direccion) {
        elegirUbicacion(1);
        // Item 1 leaves a text-entry dialog showing; its box is found by walking the dialog's view
        // tree.
        AlertDialog dialogo = (AlertDialog) dialogo();
        AutoCompleteTextView caja = buscarCaja(dialogo.getWindow().getDecorView());
        caja.setText(direccion);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search in child order; returns the first AutoCompleteTextView found, or null
     * when the subtree has none. A view that is not a group fails the loop condition at once.
     */
    private static AutoCompleteTextView buscarCaja(View vista) {
        if (vista instanceof AutoCompleteTextView) {
            return (AutoCompleteTextView) vista;
        }
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            AutoCompleteTextView caja = buscarCaja(((ViewGroup) vista).getChildAt(i));
            if (caja != null) {
                return caja;
            }
        }
        return null;
    }

    @Test
    public void paradasCercanasDeLaPosicionActualEnListaYMapa() {
        arrancar();
        elegirUbicacion(2);
        // Before any position has been found, the last-position item only gives this alert.
        esperarAlerta(R.string.no_anteriores);
        aceptarAlerta();

        elegirUbicacion(0);
        // At this fix the Acueducto stop is 0 m away and Plaza de la Artillería 155 m, which sets
        // the first two rows checked below.
        ParadasTest.simularPosicion(40.9480, -4.1180);
        ParadasCercanasTabs tabs = esperarTabs();
        List<View> filas = filasCercanas();
        String metros = activity.getString(R.string.metros);
        assertEquals(Arrays.asList("103 - Acueducto", "0 " + metros, "1", "3"), textos(filas.get(0)));
        assertEquals(Arrays.asList("104 - Plaza de la Artillería", "155 " + metros, "2", "3"), textos(filas.get(1)));
        // Five stops fall in range of this position.
        assertEquals(5, filas.size());

        tabs.getView().findViewById(R.id.btn_mapa).performClick();
        ParadasCercanasMapa mapa = pestana(ParadasCercanasMapa.class);
        esperar(() -> mapa.getChildFragmentManager().findFragmentById(R.id.map) != null
                && ((MapFragment) mapa.getChildFragmentManager().findFragmentById(R.id.map)).getmMap() != null);
        MapFragment mapFragment = (MapFragment) mapa.getChildFragmentManager().findFragmentById(R.id.map);
        // Each marker shows its stop number; the first two match the list's first two rows.
        assertEquals(Arrays.asList("103", "104", "102", "109", "101"), textos(mapFragment.getView()));

        // a marker's info window opens the stop sheet; back comes to the nearby stops, whose map shows them again
        InicioTest.tocarVistaCon(mapFragment.getView(), "104");
        // The second tap hits the info window that the first tap opened.
        InicioTest.tocarVistaCon(mapFragment.getView(), "104 - Plaza de la Artillería");
        esperarPantalla(FichaParada.class);
        esperarHilos();
        activity.getOnBackPressedDispatcher().onBackPressed();
        esperarTabs().getView().findViewById(R.id.btn_mapa).performClick();
        ParadasCercanasMapa otroMapa = pestana(ParadasCercanasMapa.class);
        esperar(() -> otroMapa.getChildFragmentManager().findFragmentById(R.id.map) != null
                && ((MapFragment) otroMapa.getChildFragmentManager().findFragmentById(R.id.map)).getmMap() != null);
        // The map built again after back must show the same five markers in the same order.
        assertEquals(Arrays.asList("103", "104", "102", "109", "101"),
                textos(otroMapa.getChildFragmentManager().findFragmentById(R.id.map).getView()));

        // the position found is kept for "last position"
        activity.getSupportFragmentManager().popBackStackImmediate();
        esperarPantalla(PrincipalFragment.class);
        elegirUbicacion(2);
        esperarTabs();
        // Last position now reuses the fix found above with no new one, so the same five rows come
        // back.
        assertEquals(5, filasCercanas().size());
    }

    @Test
    public void lejosDeTodaParadaLoDice() {
        arrancar();
        elegirUbicacion(0);
        // A fix far from every stop ends in an alert rather than the tabs.
        ParadasTest.simularPosicion(40.4168, -3.7038);
        esperarAlerta(R.string.no_paradas_cercanas);
    }

    @Test
    @Config(shadows = GeocoderPlazaMayor.class)
    public void direccionEscritaOLugarConocido() {
        arrancar();
        // Blank text counts as an empty address.
        escribirDireccion("  ");
        esperarAlerta(R.string.direccion_vacia);
        aceptarAlerta();
        // the first suggestion is "my location", which has no position of its own
        escribirDireccion(activity.getString(R.string.mi_ubicacion));
        // Choosing that text as an address gives the same alert as blank input.
        esperarAlerta(R.string.direccion_vacia);
        aceptarAlerta();

        // a street is looked up by the geocoder
        escribirDireccion("Calle Real");
        esperarTabs();
        // The geocoder's single point puts Plaza Mayor first.
        assertEquals("112 - Plaza Mayor", textos(filasCercanas().get(0)).get(0));

        // a known place keeps its own position, whatever the geocoder answers
        activity.getSupportFragmentManager().popBackStackImmediate();
        esperarPantalla(PrincipalFragment.class);
        escribirDireccion("Acueducto");
        esperarTabs();
        // Acueducto comes first although the geocoder would have answered with Plaza Mayor's
        // point.
        assertEquals("103 - Acueducto", textos(filasCercanas().get(0)).get(0));
    }

    @Test
    public void sinServidorNoHayParadasCercanas() {
        arrancar();
        // Set after start, so lines and stops are already loaded and only the nearby-stops request
        // goes to port 9 on this machine, where the test expects no server to answer.
        SegoviaApplication.servidor = "http://localhost:9/";
        elegirUbicacion(0);
        ParadasTest.simularPosicion(40.9480, -4.1180);
        esperarAlerta(R.string.imposible_conectar_paradas_rest);
        // The failure leaves the app on the home screen.
        assertTrue(pantalla() instanceof PrincipalFragment);
    }
}
