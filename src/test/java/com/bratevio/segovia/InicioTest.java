/*
 * Checks the app's start and home screen: lines, routes and stops loaded from the server, the
 * alert and empty notices when no server answers, the first-run onboarding that picks language and
 * theme and recreates the activity, the notice carousel and its links, the recharge link and the
 * analytics event logged for each screen. tocarVistaCon and buscar are static so that other tests
 * reuse them to tap views found by their text, map markers and info windows included.
 */
package com.bratevio.segovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevio.segovia.RecargaTarjetas.RecargaTarjetas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InicioTest extends Pruebas {

    @Test
    public void arrancaConLineasTrayectosYParadas() {
        arrancar();
        assertTrue(pantalla() instanceof PrincipalFragment);
        // Three lines and fourteen stops at start; the third line's routes arrive later, hence the
        // wait before reading them.
        assertEquals(3, activity.getLineas().size());
        assertEquals(14, activity.getParadas().size());
        esperar(() -> activity.getLineas().get(2).getTrayectos() != null);
        assertEquals(9, activity.getLineas().get(2).getTrayectos().get(0).getParadas().size());
        // Line colors are looked up by line code, here "02".
        assertEquals("#1565C0", activity.getColor("02").getColor());
        assertTrue(textos(pantalla().getView()).contains(activity.getString(R.string.tiempos_llegada)));
        // the progress dialog is gone once the stops have arrived
        esperar(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sinServidorAvisaYMuestraSinMensajes() {
        // With no server answering, the lines stay null and the notices area shows its no-messages
        // text ending in a newline.
        SegoviaApplication.servidor = "http://localhost:9/";
        activity = Robolectric.buildActivity(SegoviaActivity.class).setup().get();
        SegoviaApplication.servidor = "http://localhost:9/";
        esperarAlerta(R.string.imposible_conectar);
        assertNull(activity.getLineas());
        esperar(() -> textos(pantalla().getView()).contains(activity.getString(R.string.no_hay_tuits) + "\n"));
    }

    @Test
    public void primeraVezEligeIdiomaYTema() {
        // Without the firstRun key the app shows onboarding instead of the home screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("segovia", 0).edit().remove("firstRun").commit();
        activity = Robolectric.buildActivity(SegoviaActivity.class).setup().get();
        // Before a language is chosen the title is the English one.
        assertEquals("Segovia Buses", activity.getSupportActionBar().getTitle());
        OnBoarding onBoarding = esperarPantalla(OnBoarding.class);
        onBoarding.getView().findViewById(R.id.tema_2).performClick();
        List<Activity> nuevas = new ArrayList<>();
        // Registered before accepting, to catch the activity that the choice recreates; the
        // activity field still holds the first instance.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity creada, Bundle estado) { nuevas.add(creada); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle estado) { }
            public void onActivityDestroyed(Activity a) { }
        });
        onBoarding.getView().findViewById(R.id.btn_aceptar).performClick();
        // The recreated activity only shows up in nuevas once the main looper has been idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the activity is recreated in the chosen language, its title too
        assertEquals("Autobuses Segovia", ((SegoviaActivity) nuevas.get(0)).getSupportActionBar().getTitle());

        // The chosen language is stored as "ES" and tema_2 stores theme 2.
        assertEquals("ES", activity.getSharedPreferences("segovia", 0).getString("idioma", ""));
        assertEquals(2, activity.getSharedPreferences("segovia", 0).getInt("tema", 0));

        // the next start shows the home screen in Spanish, in black and yellow, with no onboarding
        arrancar();
        assertTrue(pantalla() instanceof PrincipalFragment);
        assertTrue(textos(pantalla().getView()).contains("Tiempos de llegada"));
        assertEquals("Autobuses Segovia", activity.getSupportActionBar().getTitle());
        TypedValue boton = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorBoton, boton, true);
        // Theme 2 resolves the button color attribute to the yellow color resource.
        assertEquals(activity.getResources().getColor(R.color.visual_yellow, null), boton.data);
    }

    @Test
    public void avisosEnElCarruselConTituloRecortadoYEnlace() {
        arrancar();
        // Four notices are expected; the carousel gets them after start.
        esperar(() -> activity.getPublicidadActual() != null && activity.getPublicidadActual().size() == 4);
        // the slides, each as the slider shows it in its turn; the home screen shows the first
        LinearLayout avisos = new LinearLayout(activity);
        // Every slide's view goes into one throwaway layout so all texts and links can be searched
        // together, not only the slide the home screen shows.
        activity.getPublicidadActual().forEach(aviso -> avisos.addView(aviso.getView()));
        List<String> textos = textos(avisos);
        esperar(() -> textos(pantalla().getView()).contains(textos.get(0)));
        assertTrue(textos.contains("Obras en la Avenida de Fernández Ladreda"));
        // Titles lose their trailing bracketed source.
        assertFalse(textos.toString().contains("(Ayuntamiento"));
        // only the last part in brackets goes
        assertTrue(textos.contains("Línea 11 (Hontoria) desviada"));
        // Body text keeps its final newline.
        assertTrue(textos.contains("Los menores de 26 años viajan con descuento con la tarjeta joven.\n"));

        // a link that is a bare host opens as http://host/
        tocarVistaCon(avisos, "Obras en la Avenida de Fernández Ladreda");
        Intent abierta = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierta.getAction());
        assertEquals("http://transit.example/obras/", abierta.getDataString());
        // a notice with no link opens nothing
        tocarVistaCon(avisos, "Tarjeta joven");
        // No activity was started, so getNextStartedActivity gives null.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Taps the nearest ancestor that listens for taps of the first view showing that text. */
    static void tocarVistaCon(View raiz, String texto) {
        // buscar gives null when no view shows the text, and the climb needs some ancestor up to
        // the root to have a click listener; when either fails the test ends in an exception.
        View vista = buscar(raiz, texto);
        while (!vista.hasOnClickListeners()) {
            vista = (View) vista.getParent();
        }
        vista.performClick();
    }

    /**
     * Depth-first, children in order; a TextView matches only when its whole text equals texto.
     * Returns null when nothing matches.
     */
    static View buscar(View vista, String texto) {
        if (vista instanceof TextView && texto.equals(((TextView) vista).getText().toString())) {
            return vista;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                View encontrada = buscar(((ViewGroup) vista).getChildAt(i), texto);
                if (encontrada != null) {
                    return encontrada;
                }
            }
        }
        return null;
    }

    @Test
    public void recargaAbreLaPaginaDeTarifas() {
        arrancar();
        pantalla().getView().findViewById(R.id.btn_online_recharge).performClick();
        RecargaTarjetas recarga = esperarPantalla(RecargaTarjetas.class);
        recarga.getView().findViewById(R.id.btn_search).performClick();
        Intent abierta = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierta.getAction());
        // The tariffs page is the constant URL_INFO, opened with ACTION_VIEW.
        assertEquals(RecargaTarjetas.URL_INFO, abierta.getDataString());
    }

    @Test
    public void cadaPantallaRegistraSuEvento() {
        arrancar();
        pantalla().getView().findViewById(R.id.btn_information_routes).performClick();
        esperarPantalla(com.bratevio.segovia.InformacionLineas.SeleccionLinea.class);
        List<String> registro = new java.util.ArrayList<>();
        // Analytics events show up as log lines under the FirebaseAnalytics tag; their messages
        // are gathered as strings.
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach(l -> registro.add(l.msg));
        // Home logs select_content with item_id=MainFragment and the lines screen logs
        // item_id=InformationRoutesFragment; the whole log is the failure message.
        assertTrue(registro.toString(), registro.stream().anyMatch(e -> e.startsWith("select_content") && e.contains("item_id=MainFragment")));
        assertTrue(registro.toString(), registro.stream().anyMatch(e -> e.contains("item_id=InformationRoutesFragment")));
    }
}
