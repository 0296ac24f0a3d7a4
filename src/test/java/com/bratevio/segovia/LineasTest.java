package com.bratevio.segovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Estimaciones.FichaParada;
import com.bratevio.segovia.InformacionLineas.SeleccionLinea;
import com.bratevio.segovia.InformacionLineas.SeleccionTrayecto;
import com.bratevio.segovia.InformacionLineas.TabListaParadas;
import com.bratevio.segovia.InformacionLineas.TabMapaParadas;
import com.bratevio.segovia.InformacionLineas.TabsParadas;
import com.bratevio.segovia.Utils.MapFragment;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineasTest extends Pruebas {

    /** Home → lines → line 03 → its route → the stops tabs. */
    private TabsParadas abrirTrayecto() {
        arrancar();
        pantalla().getView().findViewById(R.id.btn_information_routes).performClick();
        SeleccionLinea lineas = esperarPantalla(SeleccionLinea.class);
        ListView lista = lineas.getView().findViewById(R.id.listaLineas);
        assertEquals(3, filas(lista).size());
        tocarFila(lista, 2);
        SeleccionTrayecto trayectos = esperarPantalla(SeleccionTrayecto.class);
        assertEquals("Circular El Carmen - Alcázar", ((TextView) trayectos.getView().findViewById(R.id.texto)).getText().toString());
        ListView rutas = trayectos.getView().findViewById(R.id.listatrayectos);
        // The routes list gets its adapter only once they have loaded.
        esperar(() -> rutas.getAdapter() != null);
        tocarFila(rutas, 0);
        return esperarPantalla(TabsParadas.class);
    }

    /**
     * Uses the parent's child fragment manager, not the activity's, and waits until the container
     * holds the wanted class with a created view before casting.
     */
    private static <T extends Fragment> T hijo(Fragment padre, int contenedor, Class<T> clase) {
        esperar(() -> clase.isInstance(padre.getChildFragmentManager().findFragmentById(contenedor))
                && padre.getChildFragmentManager().findFragmentById(contenedor).getView() != null);
        return clase.cast(padre.getChildFragmentManager().findFragmentById(contenedor));
    }

    @Test
    public void paradasDeUnTrayectoEnOrdenConElColorDeLaLinea() {
        TabsParadas tabs = abrirTrayecto();
        TabListaParadas lista = hijo(tabs, R.id.flContentTabs, TabListaParadas.class);
        List<View> filas = filas(lista.getView().findViewById(R.id.listatrayectos));
        // Route stops in order: 9 rows, El Carmen first and Alcázar last.
        assertEquals(9, filas.size());
        assertEquals(Arrays.asList("113 - El Carmen"), textos(filas.get(0)));
        assertEquals(Arrays.asList("114 - Alcázar"), textos(filas.get(8)));
        // Row 4's icon takes the line's color as an opaque ARGB value.
        assertEquals(0xFF2E7D32, ((ColorDrawable) filas.get(4).findViewById(R.id.icono2).getBackground()).getColor());

        // Row 4 is stop 103, so its sheet is expected next.
        filas.get(4).performClick();
        FichaParada ficha = esperarPantalla(FichaParada.class);
        assertEquals("103 - Acueducto", ((TextView) ficha.getView().findViewById(R.id.nombreparada)).getText().toString());
    }

    @Test
    public void mapaDelTrayectoConParadasCapasYFicha() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TabsParadas tabs = abrirTrayecto();
        tabs.getView().findViewById(R.id.btn_mapa).performClick();
        TabMapaParadas mapa = hijo(tabs, R.id.flContentTabs, TabMapaParadas.class);
        MapFragment mapFragment = hijo(mapa, R.id.map, MapFragment.class);
        esperar(() -> mapFragment.getmMap() != null);
        List<String> marcadores = textos(mapFragment.getView());
        // One marker per stop, in route order, each labelled by its number; kept to compare after
        // going back.
        assertEquals(Arrays.asList("113", "108", "101", "102", "103", "104", "111", "112", "114"), marcadores);

        // the layer dialog: satellite
        mapa.getView().findViewById(R.id.btn_change_layers).performClick();
        elegirEnDialogo(1);
        // Item 1 of the layer dialog is satellite.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapFragment.getmMap().getMapType());

        // a marker's info window: the stop's name and its lines; a tap opens the stop sheet
        InicioTest.tocarVistaCon(mapFragment.getView(), "103");
        assertEquals(Arrays.asList("113", "108", "101", "102", "103", "103 - Acueducto", "1", "3", "104", "111", "112", "114"),
                textos(mapFragment.getView()));
        InicioTest.tocarVistaCon(mapFragment.getView(), "103 - Acueducto");
        FichaParada ficha = esperarPantalla(FichaParada.class);
        assertEquals("103 - Acueducto", ((TextView) ficha.getView().findViewById(R.id.nombreparada)).getText().toString());

        // back: the route's tabs again, with no crash; its map shows the markers
        esperarHilos();
        activity.getOnBackPressedDispatcher().onBackPressed();
        TabsParadas vuelta = esperarPantalla(TabsParadas.class);
        esperarHilos();
        vuelta.getView().findViewById(R.id.btn_mapa).performClick();
        MapFragment otroMapa = hijo(hijo(vuelta, R.id.flContentTabs, TabMapaParadas.class), R.id.map, MapFragment.class);
        esperar(() -> otroMapa.getmMap() != null);
        // The map built again after back shows the same markers in the same order.
        assertEquals(marcadores, textos(otroMapa.getView()));
    }

    /** The route's map tab, shown again, and its map once loaded. */
    private MapFragment mostrarMapa(TabsParadas tabs) {
        // Passing through the list tab makes the map tab and its map be created again, so each
        // call meets a new location request.
        tabs.getView().findViewById(R.id.btn_list).performClick();
        hijo(tabs, R.id.flContentTabs, TabListaParadas.class);
        tabs.getView().findViewById(R.id.btn_mapa).performClick();
        MapFragment mapFragment = hijo(hijo(tabs, R.id.flContentTabs, TabMapaParadas.class), R.id.map, MapFragment.class);
        esperar(() -> mapFragment.getmMap() != null);
        return mapFragment;
    }

    @Test
    public void mapaPideLaUbicacionSinInsistirYArrancaConLaAproximada() {
        TabsParadas tabs = abrirTrayecto();
        mostrarMapa(tabs);
        // denied for good: not asked again
        responderPermisos(false, false);
        // After a final denial no activity is started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // the approximate location only, at the next ask: the stops show
        MapFragment mapFragment = mostrarMapa(tabs);
        responderPermisos(false, true);
        // With approximate location only, all nine markers still show.
        assertEquals(9, textos(mapFragment.getView()).size());
    }

    @Test
    public void sinServidorLasListasAvisanYVuelven() {
        arrancar();
        SegoviaApplication.servidor = "http://localhost:9/";
        activity.getLineas().get(0).setTrayectos(null);
        pantalla().getView().findViewById(R.id.btn_information_routes).performClick();
        tocarFila(esperarPantalla(SeleccionLinea.class).getView().findViewById(R.id.listaLineas), 0);
        esperarAlerta(R.string.imposible_conectar);
        aceptarAlerta();
        // Accepting the alert leaves the line list on screen.
        esperarPantalla(SeleccionLinea.class);
        activity.getSupportFragmentManager().popBackStackImmediate();

        // With no lines at all, the lines button alerts and the home screen stays.
        activity.setLineas(null);
        pantalla().getView().findViewById(R.id.btn_information_routes).performClick();
        esperarAlerta(R.string.imposible_conectar);
        aceptarAlerta();
        assertTrue(pantalla() instanceof PrincipalFragment);
    }
}
