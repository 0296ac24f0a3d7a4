package com.bratevio.segovia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daimajia.slider.library.SliderLayout;

import com.bratevio.segovia.Estimaciones.FichaParada;
import com.bratevio.segovia.TiemposLlegada.TiemposLlegadaBuscarParada;
import com.bratevio.segovia.Utils.db.SegoviaDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import transit.TransitServer;

/**
 * What the tests share: the transit server from stubs/ (started once per run, on a free port),
 * the app pointed at it, and ways to wait for the app and read what it shows.
 */
public abstract class Pruebas {

    protected SegoviaActivity activity;
    protected ActivityController<SegoviaActivity> controlador;

    /** The address of the transit server, started the first time it is asked for. */
    public static synchronized String servidor() throws Exception {
        String url = System.getProperty("segovia.pruebas.servidor");
        if (url == null) {
            int port = TransitServer.start(0, Path.of("stubs/server/data")).getAddress().getPort();
            url = "http://localhost:" + port + "/";
            System.setProperty("segovia.pruebas.servidor", url);
        }
        return url;
    }

    @Before
    public void prepararApp() throws Exception {
        SegoviaApplication.servidor = servidor();
        // one database helper per application: each test has its own
        Field instancia = SegoviaDatabaseHelper.class.getDeclaredField("instance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        RuntimeEnvironment.getApplication().getSharedPreferences("segovia", 0).edit().putBoolean("firstRun", false).commit();
    }

    /**
     * Waits until no background thread of the app is left running, then runs what they posted
     * to the main thread: a screen is left, and a test ends, only once its requests have answered.
     */
    public void esperarHilos() {
        // the app's own threads have the default names; a pool's thread is the app's while it runs app code
        esperar(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(hilo -> hilo.getKey() != Thread.currentThread()
                && (hilo.getKey().getName().matches("Thread-\\d+")
                || Arrays.stream(hilo.getValue()).anyMatch(marco -> marco.getClassName().startsWith("com.bratevio.segovia")))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A test ends once its threads have, and with the home slider's timer stopped: it would turn
     * the pages in the next test, before that test's app exists.
     */
    @After
    public void terminar() {
        esperarHilos();
        SliderLayout slider = activity == null ? null : activity.findViewById(R.id.slider);
        if (slider != null) {
            slider.stopAutoCycle();
        }
    }

    /** Starts the launcher activity and waits until lines, routes, stops and notices have loaded. */
    protected SegoviaActivity arrancar() {
        controlador = Robolectric.buildActivity(SegoviaActivity.class).setup();
        activity = controlador.get();
        esperar(() -> activity.getParadas() != null);
        esperarHilos();
        return activity;
    }

    /** Home → arrival times → types part of a stop's name → chooses the one suggestion. */
    protected FichaParada abrirFicha(String nombre) {
        pantalla().getView().findViewById(R.id.btn_time_arrival).performClick();
        TiemposLlegadaBuscarParada buscar = esperarPantalla(TiemposLlegadaBuscarParada.class);
        AutoCompleteTextView caja = buscar.getView().findViewById(R.id.nombre_parada);
        caja.setText(nombre);
        esperar(() -> caja.getAdapter().getCount() == 1);
        // the tap on the first suggestion of the drop-down list
        ListView sugerencias = new ListView(activity);
        sugerencias.setAdapter(caja.getAdapter());
        caja.getOnItemClickListener().onItemClick(sugerencias, null, 0, 0);
        return esperarPantalla(FichaParada.class);
    }

    /** The rows that a list shows (through its adapter). */
    public static List<View> filas(ListView lista) {
        List<View> filas = new ArrayList<>();
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            filas.add(lista.getAdapter().getView(i, null, lista));
        }
        return filas;
    }

    /** Taps the row of a list at that position, as the user taps the row on screen. */
    public static void tocarFila(ListView lista, int posicion) {
        filas(lista).get(posicion).performClick();
    }

    /** Taps the item of the list dialog shown last. */
    public static void elegirEnDialogo(int posicion) {
        ListView items = ((androidx.appcompat.app.AlertDialog) dialogo()).getListView();
        items.performItemClick(items.getAdapter().getView(posicion, null, items), posicion, posicion);
    }

    /** The maps app, installed on the device. */
    protected void instalarMaps() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(activity.getPackageManager()).installPackage(maps);
    }

    /** The user answers the system's permission dialog shown last, granting or denying each permission asked. */
    protected void responderPermisos(boolean... concedidos) {
        Intent dialogo = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permisos = dialogo.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] resultados = new int[permisos.length];
        for (int i = 0; i < permisos.length; i++) {
            if (concedidos[i]) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permisos[i]);
            }
            resultados[i] = concedidos[i] ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        shadowOf(activity).receiveResult(dialogo, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permisos)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", resultados));
    }

    /** Taps the button of the alert shown last. */
    public static void aceptarAlerta() {
        ((android.app.AlertDialog) dialogo()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The fragment shown in the activity's container. */
    protected Fragment pantalla() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the container shows a fragment of that class. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T esperarPantalla(Class<T> clase) {
        esperar(() -> clase.isInstance(pantalla()) && pantalla().getView() != null);
        return (T) pantalla();
    }

    /** The last dialog shown that is still showing, progress dialogs aside; null if none. */
    public static Dialog dialogo() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        for (int i = dialogos.size() - 1; i >= 0; i--) {
            if (dialogos.get(i).isShowing() && !(dialogos.get(i) instanceof ProgressDialog)) {
                return dialogos.get(i);
            }
        }
        return null;
    }

    /** Waits for a dialog whose message is that string resource. */
    public static void esperarAlerta(int mensaje) {
        String texto = RuntimeEnvironment.getApplication().getString(mensaje);
        esperar(() -> dialogo() != null && dialogo().findViewById(android.R.id.message) != null
                && texto.equals(((TextView) dialogo().findViewById(android.R.id.message)).getText().toString()));
    }

    /** Every text shown under the view, in order. */
    public static List<String> textos(View vista) {
        List<String> textos = new ArrayList<>();
        if (vista.getVisibility() != View.VISIBLE) {
            return textos;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            textos.add(((TextView) vista).getText().toString());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return textos;
    }
}
