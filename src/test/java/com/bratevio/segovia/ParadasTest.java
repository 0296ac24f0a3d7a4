/*
 * Robolectric tests that drive the stop screens of the app: the stop search, the QR scanner, the
 * stop sheet with its line filter and estimates, refreshing, favourites, timetables and the
 * walking route and Street View intents. Each test calls arrancar() from Pruebas first, then moves
 * between screens with taps and back-stack pops, waiting with esperarPantalla, esperarAlerta and
 * esperarHilos. Those waits point the app at the stub transit server. Before a screen is popped
 * the tests call esperarHilos, so its request answers first. The private helpers at the top read
 * the sheet's estimate list, tap line icons by tag and count estimate queries from the log.
 */
package com.bratevio.segovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bratevio.segovia.Entities.EstimacionRow;
import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Estimaciones.FichaParada;
import com.bratevio.segovia.Estimaciones.HorasPasoParada;
import com.bratevio.segovia.Favoritos.ParadasFavoritas;
import com.bratevio.segovia.InformacionLineas.SeleccionTrayecto;
import com.bratevio.segovia.QR.ScannerFragment;
import com.bratevio.segovia.TiemposLlegada.TiemposLlegadaBuscarParada;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import me.dm7.barcodescanner.core.BarcodeScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParadasTest extends Pruebas {

    /**
     * The pull-to-refresh widget wraps a plain ListView; its adapter holds the EstimacionRow items
     * that the other helpers read.
     */
    private ListView estimaciones(FichaParada ficha) {
        return ((PullToRefreshListView) ficha.getView().findViewById(R.id.estimacionesListview)).getRefreshableView();
    }

    /** The line of each row that the stop sheet shows. */
    private List<String> lineasMostradas(FichaParada ficha) {
        List<String> lineas = new ArrayList<>();
        ListView lista = estimaciones(ficha);
        // The adapter is checked on every pass, so a sheet whose list has no adapter yet gives an
        // empty list rather than failing.
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            // getIcono gives the line code the row belongs to, as "03", so the result can be
            // compared against lists of line codes.
            lineas.add(((EstimacionRow) lista.getAdapter().getItem(i)).getIcono());
        }
        return lineas;
    }

    /**
     * Each line icon in the correspondencias grid is tagged with the line code exactly as the stop
     * lists it. A tap toggles that line in the filter: tapping "01" then "03" after "03" leaves
     * only "01".
     */
    private void tocarLinea(FichaParada ficha, String linea) {
        GridLayout iconos = ficha.getView().findViewById(R.id.correspondencias);
        // The tag must match exactly ("3" is not "03"); with no such icon findViewWithTag returns
        // null and performClick throws.
        iconos.findViewWithTag(linea).performClick();
    }

    private long consultasDeEstimaciones() {
        // Each estimate request logs an analytics event containing ConsultaEstimaciones. The count
        // covers everything logged so far, so tests compare it with totals or with a value read
        // before.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.contains("ConsultaEstimaciones")).count();
    }

    @Test
    public void buscarParadaPorNombreOCodigoYListaDeLineas() {
        arrancar();
        FichaParada ficha = abrirFicha("Acued");
        assertEquals("103 - Acueducto", ((TextView) ficha.getView().findViewById(R.id.nombreparada)).getText().toString());

        // The sheet's request must finish before the sheet is popped; otherwise its answer would
        // arrive on a screen that is gone.
        esperarHilos();
        activity.getSupportFragmentManager().popBackStackImmediate();
        TiemposLlegadaBuscarParada buscar = esperarPantalla(TiemposLlegadaBuscarParada.class);
        android.widget.AutoCompleteTextView caja = buscar.getView().findViewById(R.id.nombre_parada);
        // With the stub data, "11" matches five stops, and the test waits for that exact count of
        // suggestions.
        caja.setText("11");
        esperar(() -> caja.getAdapter().getCount() == 5);

        // The second row of the list of lines opens the route choice of that line, whose heading
        // text is then checked.
        tocarFila(buscar.getView().findViewById(R.id.listaLineas), 1);
        SeleccionTrayecto trayectos = esperarPantalla(SeleccionTrayecto.class);
        assertEquals("Estación de Renfe - Nueva Segovia", ((TextView) trayectos.getView().findViewById(R.id.texto)).getText().toString());
    }

    /**
     * Starts from the home screen: arrival times, then the QR button. It fails if another screen
     * is showing.
     */
    private ScannerFragment abrirEscaner() {
        pantalla().getView().findViewById(R.id.btn_time_arrival).performClick();
        esperarPantalla(TiemposLlegadaBuscarParada.class).getView().findViewById(R.id.codigo_qr).performClick();
        return esperarPantalla(ScannerFragment.class);
    }

    /** Whether the scanner's camera is started: the scanner view keeps a camera thread while it is. */
    private static boolean camaraEnMarcha(ScannerFragment escaner) throws Exception {
        // Reads the scanner library's private field by reflection; a renamed field makes
        // getDeclaredField throw. The fragment's view is the scanner view itself.
        Field hilo = BarcodeScannerView.class.getDeclaredField("mCameraHandlerThread");
        hilo.setAccessible(true);
        return hilo.get(escaner.getView()) != null;
    }

    @Test
    public void codigoQrAbreLaParadaORechazaElCodigo() throws Exception {
        arrancar();
        // the camera denied for good: not asked again
        ScannerFragment escaner = abrirEscaner();
        // The single answer covers one asked permission; responderPermisos indexes its answers per
        // permission, so a request for more would throw.
        responderPermisos(false);
        // A denial for good must not start another permission request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(camaraEnMarcha(escaner));
        // Two pops: the scanner, then the search screen, back home.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();

        // granted at the next ask, with no location permission: the camera starts, and again after a pause
        escaner = abrirEscaner();
        responderPermisos(true);
        assertTrue(camaraEnMarcha(escaner));
        // The camera must be started again after the activity pauses and resumes.
        controlador.pause().resume();
        assertTrue(camaraEnMarcha(escaner));

        // The code text is the prefix plus a stop code; 112 opens the sheet of that stop.
        escaner.handleResult(new Result("SEGOVIA-112", null, null, BarcodeFormat.QR_CODE));
        FichaParada ficha = esperarPantalla(FichaParada.class);
        assertEquals("112 - Plaza Mayor", ((TextView) ficha.getView().findViewById(R.id.nombreparada)).getText().toString());

        // back from the sheet: the scanner again; a stop that does not exist (back home), then a code too long
        esperarHilos();
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Stop 999 does not exist in the stub data: the alert shows and the app goes back home, so
        // the next scan opens the scanner from home again.
        esperarPantalla(ScannerFragment.class).handleResult(new Result("SEGOVIA-999", null, null, BarcodeFormat.QR_CODE));
        esperarAlerta(R.string.qr_incorrecto);
        aceptarAlerta();
        // The same prefix with too many digits is rejected with the same alert instead of opening
        // stop 112.
        abrirEscaner().handleResult(new Result("SEGOVIA-1120000", null, null, BarcodeFormat.QR_CODE));
        esperarAlerta(R.string.qr_incorrecto);
    }

    @Test
    public void estimacionesDeLasLineasDelFiltro() {
        arrancar();
        FichaParada ficha = abrirFicha("Acued");
        // opened with no line, the filter is empty and no row shows
        esperarHilos();
        // An empty filter shows no rows at all, not every line.
        assertTrue(lineasMostradas(ficha).isEmpty());

        tocarLinea(ficha, "03");
        esperar(() -> !lineasMostradas(ficha).isEmpty());
        assertEquals(Arrays.asList("03", "03"), lineasMostradas(ficha));
        // The row view is built from the adapter, so its minutes and destination texts can be read
        // without laying out the list.
        View fila = estimaciones(ficha).getAdapter().getView(0, null, estimaciones(ficha));
        assertTrue(((TextView) fila.findViewById(R.id.minutos)).getText().toString().matches("\\d+ min"));
        assertEquals("Alcázar", ((TextView) fila.findViewById(R.id.destino)).getText().toString());

        tocarLinea(ficha, "01");
        tocarLinea(ficha, "03");
        esperar(() -> !lineasMostradas(ficha).contains("03"));
        // only the lines of the filter, two of each at most
        EstimacionRow linea1 = new EstimacionRow("01", "2 min", "10", "Hospital General");
        // Called directly with the filter now holding only 01: one 03 row and three 01 rows in
        // gives the 01 row twice, dropping the 03 row and the third 01.
        assertEquals(Arrays.asList(linea1, linea1), ficha.filtrarEstimaciones(new ArrayList<>(Arrays.asList(
                new EstimacionRow("03", "1 min", "10", "Alcázar"), linea1, linea1, linea1))));
    }

    @Test
    public void fichaSinListaDeFiltrosOConLaLineaSinSuCero() {
        arrancar();
        Parada sinFiltros = new Parada(103, "Acueducto", -4.118, 40.948, 0, new ArrayList<>(Arrays.asList("01", "03")), null);
        // Null filters must still let the sheet build one icon per line.
        sinFiltros.setFiltros(null);
        activity.transitionToFragment(FichaParada.newInstance(null, sinFiltros), FichaParada.TAG, true, false);
        // The grid holds two views per line, so two lines give four children, halved to 2.
        assertEquals(2, ((GridLayout) esperarPantalla(FichaParada.class).getView().findViewById(R.id.correspondencias)).getChildCount() / 2);
        esperarHilos();
        activity.getSupportFragmentManager().popBackStackImmediate();

        // line 03 listed as "3": a tap adds it and gives its icon the line's colour
        Parada sinCero = new Parada(103, "Acueducto", -4.118, 40.948, 0, new ArrayList<>(Arrays.asList("3")), null);
        activity.transitionToFragment(FichaParada.newInstance(null, sinCero), FichaParada.TAG, true, false);
        FichaParada ficha = esperarPantalla(FichaParada.class);
        esperarHilos();
        tocarLinea(ficha, "3");
        View icono = ficha.getView().findViewWithTag("3");
        // The icon background is a ShapeDrawable whose paint carries the line colour the test
        // expects.
        assertEquals(0xFF2E7D32, ((ShapeDrawable) icono.getBackground()).getPaint().getColor());
    }

    /** The user pulls the list of estimates down from its top. */
    private static void tirarDeLaLista(FichaParada ficha) {
        View lista = ficha.getView().findViewById(R.id.estimacionesListview);
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 100, 500, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    @Test
    public void actualizarConElBotonYTirandoDeLaLista() {
        arrancar();
        FichaParada ficha = abrirFicha("Acued");
        esperarHilos();
        ImageView boton = ficha.getView().findViewById(R.id.btn_actualizar);

        // The tap target is the layout around the button; the button image turns dark while the
        // refresh runs and back when it ends.
        ficha.getView().findViewById(R.id.rlt_actualizar).performClick();
        assertEquals(R.drawable.ic_actualizar_dark, shadowOf(boton.getDrawable()).getCreatedFromResId());
        esperar(() -> shadowOf(boton.getDrawable()).getCreatedFromResId() == R.drawable.ic_actualizar);
        // One query from opening the sheet and one from the refresh.
        assertEquals(2, consultasDeEstimaciones());

        tirarDeLaLista(ficha);
        // Pulling the list makes one more query.
        assertEquals(3, consultasDeEstimaciones());
    }

    @Test
    public void sinEstimacionesOSinServidorLoDice() {
        arrancar();
        // Stop 999 has no lines and the stub server gives no estimates for it, so opening the
        // sheet shows the no-estimates alert.
        activity.transitionToFragment(FichaParada.newInstance(null, new Parada(999, "Retirada", -4.12, 40.95, 0, null, null)), FichaParada.TAG, true, false);
        esperarAlerta(R.string.sin_estimaciones);
        aceptarAlerta();
        // pulled twice: asked twice
        FichaParada retirada = esperarPantalla(FichaParada.class);
        // Opening has already queried once; the two pulls are counted from here.
        long consultas = consultasDeEstimaciones();
        for (int i = 0; i < 2; i++) {
            tirarDeLaLista(retirada);
            esperarAlerta(R.string.sin_estimaciones);
            aceptarAlerta();
        }
        assertEquals(consultas + 2, consultasDeEstimaciones());
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The server address is static in SegoviaApplication and reset by prepararApp before each
        // test. With requests failing, the sheet shows the same no-estimates alert.
        SegoviaApplication.servidor = "http://localhost:9/";
        abrirFicha("Acued");
        esperarAlerta(R.string.sin_estimaciones);
    }

    @Test
    public void favoritasSeGuardanYSeListan() {
        arrancar();
        // With no favourites saved, the screen shows the add-favourite layout, whose button leads
        // to the stop search.
        pantalla().getView().findViewById(R.id.btn_favorita).performClick();
        ParadasFavoritas favoritas = esperarPantalla(ParadasFavoritas.class);
        assertEquals(View.VISIBLE, favoritas.getView().findViewById(R.id.layout_add_fav).getVisibility());
        favoritas.getView().findViewById(R.id.btn_add_fav).performClick();
        esperarPantalla(TiemposLlegadaBuscarParada.class);
        // Two pops: the search, then the favourites screen, back home.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();

        FichaParada ficha = abrirFicha("Acued");
        tocarLinea(ficha, "03");
        esperarHilos();
        // The star saves the stop together with the lines of its filter, here 03.
        ficha.getView().findViewById(R.id.rlt_favorita).performClick();
        assertEquals(R.drawable.ic_fav_on, shadowOf(((ImageView) ficha.getView().findViewById(R.id.btn_favorita)).getDrawable()).getCreatedFromResId());

        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();
        pantalla().getView().findViewById(R.id.btn_favorita).performClick();
        favoritas = esperarPantalla(ParadasFavoritas.class);
        // With one favourite saved, the add layout is gone.
        assertEquals(View.GONE, favoritas.getView().findViewById(R.id.layout_add_fav).getVisibility());
        ListView lista = favoritas.getView().findViewById(R.id.listaFavoritas);
        View fila = filas(lista).get(0);
        // The saved row shows the stop name and its line without the leading zero.
        assertEquals(Arrays.asList("103 - Acueducto", "3"), textos(fila));

        fila.performClick();
        FichaParada guardada = esperarPantalla(FichaParada.class);
        // Reopened from the favourite, the sheet's filter still holds 03, so the 03 row passes.
        assertEquals(Arrays.asList("03"), guardada.filtrarEstimaciones(new ArrayList<>(Arrays.asList(new EstimacionRow("03", "1 min", "10", "Alcázar"))))
                .stream().map(EstimacionRow::getIcono).collect(java.util.stream.Collectors.toList()));
        assertEquals(R.drawable.ic_fav_on, shadowOf(((ImageView) guardada.getView().findViewById(R.id.btn_favorita)).getDrawable()).getCreatedFromResId());
        // the star again: no longer a favourite
        guardada.getView().findViewById(R.id.rlt_favorita).performClick();
        assertEquals(R.drawable.ic_fav_off, shadowOf(((ImageView) guardada.getView().findViewById(R.id.btn_favorita)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void horasDePasoDeLaLineaElegida() {
        arrancar();
        FichaParada ficha = abrirFicha("Acued");
        // No line in the filter: the timetable asks for a line first.
        ficha.getView().findViewById(R.id.layout_horasdepaso).performClick();
        esperarAlerta(R.string.seleclineahorapaso);
        aceptarAlerta();

        tocarLinea(ficha, "03");
        tocarLinea(ficha, "01");
        ficha.getView().findViewById(R.id.layout_horasdepaso).performClick();
        elegirEnDialogo(0);
        HorasPasoParada horas = esperarPantalla(HorasPasoParada.class);
        assertEquals(activity.getString(R.string.linea) + " 3", ((TextView) horas.getView().findViewById(R.id.numlinea)).getText().toString());
        ListView lista = horas.getView().findViewById(R.id.listhoras);
        esperar(() -> lista.getAdapter() != null);
        List<View> filas = filas(lista);
        assertEquals(1 + 96, filas.size());
        assertEquals(Arrays.asList("  Circular El Carmen → Alcázar"), textos(filas.get(0)));
        assertEquals(Arrays.asList("00:08", "00:08", "00:08"), textos(filas.get(1)));

        // without the server: an alert, then back to the stop sheet
        activity.getSupportFragmentManager().popBackStackImmediate();
        // With requests failing, the timetable shows an alert and goes back to the stop sheet.
        SegoviaApplication.servidor = "http://localhost:9/";
        esperarPantalla(FichaParada.class).getView().findViewById(R.id.layout_horasdepaso).performClick();
        elegirEnDialogo(0);
        esperarAlerta(R.string.imposible_conectar);
        aceptarAlerta();
        esperarPantalla(FichaParada.class);
    }

    @Test
    public void horasDePasoSinLineaOTrasRestaurarLaApp() {
        arrancar();
        // the stop's only line is not among the lines: no heading, and the timetable says it cannot load
        Parada sinLinea = new Parada(103, "Acueducto", -4.118, 40.948, 0, new ArrayList<>(Arrays.asList("09")), new ArrayList<>(Arrays.asList("09")));
        activity.transitionToFragment(FichaParada.newInstance(null, sinLinea), FichaParada.TAG, true, false);
        esperarPantalla(FichaParada.class).getView().findViewById(R.id.layout_horasdepaso).performClick();
        assertEquals(View.GONE, esperarPantalla(HorasPasoParada.class).getView().findViewById(R.id.primer_layout).getVisibility());
        esperarAlerta(R.string.imposible_conectar);
        aceptarAlerta();
        esperarPantalla(FichaParada.class);
        esperarHilos();
        activity.getSupportFragmentManager().popBackStackImmediate();

        // the timetable of stop 103, restored by the system after another stop's timetable was opened
        abrirHorasDePaso("Acued");
        Bundle estado = new Bundle();
        // The state is saved while the timetable of stop 103 shows. Then three pops (timetable,
        // sheet, search) go back home.
        controlador.pause().stop().saveInstanceState(estado).restart().resume();
        for (int i = 0; i < 3; i++) {
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        abrirHorasDePaso("Mayor");
        // A new activity built from the saved bundle must show stop 103, not stop 112 opened last
        // in the same process.
        SegoviaActivity restaurada = Robolectric.buildActivity(SegoviaActivity.class).setup(estado).get();
        View horas = restaurada.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(activity.getString(R.string.parada) + " 103 - Acueducto", ((TextView) horas.findViewById(R.id.numparada)).getText().toString());
    }

    /** The stop sheet found by that name → line 03 → its timetable, loaded. */
    private void abrirHorasDePaso(String nombre) {
        // Starts from the home screen; it must be showing before the call.
        FichaParada ficha = abrirFicha(nombre);
        tocarLinea(ficha, "03");
        esperarHilos();
        ficha.getView().findViewById(R.id.layout_horasdepaso).performClick();
        esperarPantalla(HorasPasoParada.class);
        esperarHilos();
    }

    @Test
    public void volverAntesDeLaRespuestaNoCierraLaApp() {
        arrancar();
        Parada acueducto = new Parada(103, "Acueducto", -4.118, 40.948, 0, new ArrayList<>(Arrays.asList("03")), new ArrayList<>(Arrays.asList("03")));
        FragmentManager pantallas = activity.getSupportFragmentManager();
        activity.transitionToFragment(FichaParada.newInstance(null, acueducto), FichaParada.TAG, true, false);
        // The transaction runs before the pop, so the sheet's request is already sent when the
        // screen is left.
        pantallas.executePendingTransactions();
        pantallas.popBackStackImmediate();
        // The answer now arrives after its screen is gone; the app must stay on the home screen.
        esperarHilos();
        // Lines are looked up by id without the leading zero.
        activity.transitionToFragment(HorasPasoParada.newInstance(activity.searchLineaByID("3"), acueducto, null), HorasPasoParada.TAG, true, false);
        pantallas.executePendingTransactions();
        pantallas.popBackStackImmediate();
        esperarHilos();
        assertTrue(pantalla() instanceof PrincipalFragment);
    }

    @Test
    public void comoLlegarAPieYStreetView() {
        arrancar();
        FichaParada ficha = abrirFicha("Acued");
        // With no maps app installed, Street View shows the error_maps alert.
        ficha.getView().findViewById(R.id.layout_streetview).performClick();
        esperarAlerta(R.string.error_maps);
        aceptarAlerta();

        instalarMaps();

        ficha.getView().findViewById(R.id.layout_streetview).performClick();
        Intent street = shadowOf(activity).getNextStartedActivity();
        // The Street View URI puts the stop's latitude first, then its longitude.
        assertTrue(street.getDataString(), street.getDataString().startsWith("google.streetview:cbll=40.948,-4.118"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With location granted, the route waits for a position fix before starting the maps app.
        ficha.getView().findViewById(R.id.layout_comollegar).performClick();
        simularPosicion(40.9453, -4.1226);
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent ruta = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", ruta.getComponent().getPackageName());
        // Walking directions from the simulated position to the stop.
        assertTrue(ruta.getDataString(), ruta.getDataString().startsWith("http://maps.google.com/maps?saddr=40.9453,-4.1226&daddr=40.948,-4.118&dirflg=w"));
    }

    /** The device's position, delivered by its location providers. */
    static void simularPosicion(double latitud, double longitud) {
        // Delivers a GPS fix through the shadow location manager to listeners the app has
        // registered.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location posicion = new Location(LocationManager.GPS_PROVIDER);
        posicion.setLatitude(latitud);
        posicion.setLongitude(longitud);
        posicion.setTime(System.currentTimeMillis());
        // The main looper is run first so that listeners registered by posted code are in place
        // before the fix is delivered.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(manager).simulateLocation(posicion);
    }
}
