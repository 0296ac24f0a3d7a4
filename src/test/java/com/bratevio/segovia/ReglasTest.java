/*
 * Checks how Linea, Parada, Trayecto and Aviso read JSON with absent, null or malformed fields,
 * what ParadasCercanasWS.distance returns for one degree of latitude and for equal points, and how
 * a bad server answer reaches the user and the LineasREST callbacks. The last test points the
 * static SegoviaApplication.servidor at paths under servidor(), taken from Pruebas, before each
 * request starts.
 */
package com.bratevio.segovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratevio.segovia.Entities.Aviso;
import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Entities.Trayecto;
import com.bratevio.segovia.WS.LineasREST;
import com.bratevio.segovia.WS.ParadasCercanasWS;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric runs the tests on the JVM with a simulated Android framework, which the org.json
 * entities and the activity need.
 */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest extends Pruebas {

    @Test
    public void entidadesDesdeJsonConCamposAusentesOMalFormados() throws Exception {
        // The raw id is kept, the shown id loses its leading zeros ("007" becomes "7"), and a null
        // color falls back to "#ffffff".
        Linea linea = new Linea(new JSONObject("{\"id\":\"007\",\"name\":\"Siete\",\"color\":null}"));
        assertEquals("007", linea.getIdLinea());
        assertEquals("7", linea.getId_linea_mostrar());
        assertEquals("#ffffff", linea.getColor());
        // A line without an id is expected to end with a null name.
        assertNull(new Linea(new JSONObject("{\"name\":\"Sin id\"}")).getNombre());

        // Both coordinate pairs are present; the asserts expect latitud/longitud (41, -5) to win
        // over latitude/longitude, and the name to get the id as a prefix, "5 - Plaza".
        Parada parada = new Parada(new JSONObject("{\"id\":5,\"name\":\"Plaza\",\"latitude\":\"40.1\",\"longitude\":\"-4.1\","
                + "\"latitud\":\"41\",\"longitud\":\"-5\",\"order\":3,\"lineas\":[{\"id\":\"01\"},{\"name\":\"sin id\"}]}"));
        assertEquals("5 - Plaza", parada.getNombre());
        assertEquals(41, parada.getLatitud(), 0);
        assertEquals(-5, parada.getLongitud(), 0);
        // An entry of lineas without an id still gives a null element, so the list keeps one
        // element per entry.
        assertEquals(Arrays.asList("01", null), parada.getCorrespondencias());
        assertNull(new Parada(new JSONObject("{\"id\":6}")).getNombre());

        // The second coords entry has a non-numeric latitude and no longitude.
        Trayecto trayecto = new Trayecto(new JSONObject("{\"id_linea\":\"01\",\"stops\":[{\"id\":1},{\"id\":2}],"
                + "\"coords\":[{\"Latitude\":40.9,\"Longitude\":-4.1},{\"Latitude\":\"x\"}]}"));
        assertEquals(2, trayecto.getParadas().size());
        // The count stays 0 although the stops array holds two elements, so it is not taken from
        // that array's size.
        assertEquals(0, trayecto.getNum_paradas());
        // One malformed coordinate leaves no points at all, not just the valid one.
        assertTrue(trayecto.getPuntos().isEmpty());
        assertEquals(2, new Trayecto(new JSONObject("{\"id_linea\":\"01\",\"coords\":[{\"Latitude\":40.9,\"Longitude\":-4.1},"
                + "{\"Latitude\":40.8,\"Longitude\":-4.2}]}")).getPuntos().size());

        // A null url and a missing url must both read as "".
        assertEquals("", new Aviso(new JSONObject("{\"title\":\"t\",\"url\":null}")).getUrl());
        assertEquals("", new Aviso(new JSONObject("{\"title\":\"t\"}")).getUrl());
    }

    @Test
    public void distanciaEnMetros() {
        // With 'K' the result is in metres: one degree along a meridian is 6371000 × π/180 ≈
        // 111195, within 1.
        assertEquals(111195, ParadasCercanasWS.distance(40, -4, 41, -4, 'K'), 1);
        // Equal points must give exactly 0, with no rounding residue.
        assertEquals(0, ParadasCercanasWS.distance(40.948, -4.118, 40.948, -4.118, 'K'), 0);
    }

    @Test
    public void respuestaQueNoEsDeLineasAvisa() throws Exception {
        // a status other than 200
        SegoviaApplication.servidor = servidor() + "nada/";
        activity = org.robolectric.Robolectric.buildActivity(SegoviaActivity.class).setup().get();
        SegoviaApplication.servidor = servidor() + "nada/";
        // A status other than 200 is expected to show this connection alert.
        esperarAlerta(R.string.imposible_conectar_lineas_rest);

        // an answer that is not JSON
        SegoviaApplication.servidor = servidor() + "imagenes/aviso.png?";
        // Records which callback ran: -1 for a parsed list, 0 for a connection error, otherwise
        // the code given to onGetLineasError.
        CompletableFuture<Integer> error = new CompletableFuture<>();
        LineasREST.getLineas(new LineasREST.OnGetLineasCallback() {
            @Override
            public void onGetLineas(ArrayList<Linea> lineas) {
                error.complete(-1);
            }

            @Override
            public void onGetLineasErrorConexion() {
                error.complete(0);
            }

            @Override
            public void onGetLineasError(int errorCode) {
                error.complete(errorCode);
            }
        });
        // A 200 answer whose body is not JSON must arrive as error code 200, not as a connection
        // error. The 15 second bound turns a callback that never runs into a TimeoutException
        // instead of a hung test.
        assertEquals(200, (int) error.get(15, TimeUnit.SECONDS));
    }
}
