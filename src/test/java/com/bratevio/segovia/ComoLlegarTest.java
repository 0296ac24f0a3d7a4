/*
 * Exercises the how-to-get-there screen: origin and destination fields are filled from dialog
 * items, typed text or the device position, then the search hands a Google Maps directions URL to
 * the maps app. abrir opens the screen from home and keeps it in comoLlegar, which campo and tocar
 * read, so abrir must run before them and again after each return home. Empty or identical fields,
 * or a missing maps app, end in an alert.
 */
package com.bratevio.segovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.bratevio.segovia.ComoLlegar.ComoLlegarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComoLlegarTest extends Pruebas {

    private ComoLlegarFragment comoLlegar;

    private void abrir() {
        pantalla().getView().findViewById(R.id.btn_how_to_arrive).performClick();
        comoLlegar = esperarPantalla(ComoLlegarFragment.class);
    }

    private TextView campo(int id) {
        return comoLlegar.getView().findViewById(id);
    }

    private void tocar(int id) {
        comoLlegar.getView().findViewById(id).performClick();
    }

    @Test
    public void rutaEnTransporteEntreDosLugares() {
        arrancar();
        instalarMaps();
        abrir();
        tocar(R.id.btn_origin);
        elegirEnDialogo(1);
        tocar(R.id.btn_destino);
        elegirEnDialogo(2);
        // Dialog items fill a field with the place name followed by a space.
        assertEquals("Acueducto ", campo(R.id.campo1).getText().toString());
        assertEquals("Alcázar ", campo(R.id.campo2).getText().toString());

        tocar(R.id.btn_intercambiar);
        assertEquals("Alcázar ", campo(R.id.campo1).getText().toString());
        assertEquals("Acueducto ", campo(R.id.campo2).getText().toString());

        // With the fields swapped, saddr carries Alcázar's coordinates and daddr Acueducto's;
        // dirflg=r asks Google Maps for public transit directions.
        tocar(R.id.btn_search);
        Intent ruta = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", ruta.getComponent().getPackageName());
        assertTrue(ruta.getDataString(), ruta.getDataString().startsWith(
                "http://maps.google.com/maps?saddr=40.9526,-4.1327&daddr=40.9480,-4.1180&dirflg=r"));

        // a typed address goes to the maps app as it is
        campo(R.id.campo2).setText("Calle Real 5");
        tocar(R.id.btn_search);
        // Typed text replaces the coordinates in daddr unchanged, spaces included.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("&daddr=Calle Real 5&"));
    }

    @Test
    public void desdeMiUbicacion() {
        // Permission and the GPS provider are set before start, so the current-position item can
        // get a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        arrancar();
        instalarMaps();
        abrir();
        tocar(R.id.btn_origin);
        elegirEnDialogo(0);
        assertEquals(activity.getString(R.string.mi_ubicacion), campo(R.id.campo1).getText().toString());
        tocar(R.id.btn_destino);
        elegirEnDialogo(3);
        tocar(R.id.btn_search);
        // The fix arrives only after search is tapped; the maps intent is started once it comes,
        // with that fix as saddr.
        ParadasTest.simularPosicion(40.9453, -4.1226);
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(
                "http://maps.google.com/maps?saddr=40.9453,-4.1226&daddr=40.9504,-4.1250&dirflg=r"));
    }

    @Test
    public void camposVaciosOIgualesAvisanYVuelven() {
        arrancar();
        abrir();
        campo(R.id.campo1).setText("Acueducto");
        tocar(R.id.btn_search);
        // Only the origin is filled, so the search is refused; accepting the alert returns to
        // home.
        esperarAlerta(R.string.direcciones);
        aceptarAlerta();
        esperarPantalla(PrincipalFragment.class);

        abrir();
        campo(R.id.campo1).setText("Acueducto");
        campo(R.id.campo2).setText("Acueducto");
        tocar(R.id.btn_search);
        // The same text in both fields is refused too.
        esperarAlerta(R.string.direcciones_iguales);
        aceptarAlerta();
        esperarPantalla(PrincipalFragment.class);

        // without the maps app
        abrir();
        campo(R.id.campo1).setText("Acueducto");
        campo(R.id.campo2).setText("Alcázar");
        tocar(R.id.btn_search);
        esperarAlerta(R.string.error_maps);
    }
}
