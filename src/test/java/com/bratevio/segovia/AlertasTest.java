package com.bratevio.segovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.bratevio.segovia.Entities.Alerta;
import com.bratevio.segovia.Entities.EstimacionRow;
import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Estimaciones.FichaAlerta;
import com.bratevio.segovia.Estimaciones.FichaParada;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.bratevio.segovia.Utils.alertas.AlertService;
import com.bratevio.segovia.Utils.alertas.CheckAlertReceiver;
import com.bratevio.segovia.Utils.alertas.CheckAlertService;
import com.bratevio.segovia.Utils.db.SegoviaDatabaseHelper;
import com.bratevio.segovia.WS.EstimacionesWS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AlertasTest extends Pruebas {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Waits for a moment when the rounded minutes to the next buses stay the same for a while:
     * they change when the clock passes second 30 of a minute.
     */
    private static void esperarMinutoEstable() throws InterruptedException {
        // Passes only while the second of the minute, taken mod 30, is between 3 and 18. Second 47
        // gives 17 and passes; second 50 gives 20 and waits until second 03 or 33.
        while (LocalTime.now().getSecond() % 30 < 3 || LocalTime.now().getSecond() % 30 > 18) {
            Thread.sleep(200);
        }
    }

    /** Minutes until the next bus of line 03 at the Acueducto stop (103), as the stop sheet shows them. */
    private int minutosLinea03() {
        List<EstimacionRow> filas = new ArrayList<>();
        // The call is synchronous, so filas is already filled when it returns. A failed call hands
        // null to addAll, which throws and fails the test there.
        EstimacionesWS.getEstimaciones(app, new Parada(103, "Acueducto", -4.118, 40.948, 0, null, null), filas::addAll);
        EstimacionRow fila = filas.stream().filter(e -> e.getIcono().equals("03")).findFirst().get();
        // "12 min" becomes 12.
        return Integer.parseInt(fila.getEstimacion().replace(" min", ""));
    }

    private CheckAlertService comprobarAlertas() {
        CheckAlertService servicio = Robolectric.buildService(CheckAlertService.class).create().get();
        // Building the service does not deliver a start command, so onStartCommand is called
        // directly, once for each check.
        servicio.onStartCommand(new Intent(app, CheckAlertService.class), 0, 1);
        return servicio;
    }

    /**
     * Drains Robolectric's queue of stopped services and returns their class names. A first call
     * therefore clears old entries, and a second call shows only what stopped in between.
     */
    private List<String> serviciosParados() {
        List<String> parados = new ArrayList<>();
        for (Intent parado; (parado = shadowOf(app).getNextStoppedService()) != null; ) {
            parados.add(parado.getComponent().getClassName());
        }
        return parados;
    }

    @Test
    public void alertaGuardadaAvisaCuandoLlegaElAutobus() throws Exception {
        esperarMinutoEstable();
        arrancar();
        FichaParada ficha = abrirFicha("Acued");
        ficha.getView().findViewById(R.id.rlt_alarmas).performClick();
        FichaAlerta alerta = esperarPantalla(FichaAlerta.class);
        // Math.max keeps the lead time at 1 or more when the bus is less than a minute away.
        int minutos = Math.max(1, minutosLinea03());
        Spinner lineas = alerta.getView().findViewById(R.id.spinner1);
        assertEquals(activity.getString(R.string.linea) + " 03", lineas.getAdapter().getItem(1));
        lineas.setSelection(1);
        lineas.getOnItemSelectedListener().onItemSelected(lineas, null, 1, 1);
        ((SeekBar) alerta.getView().findViewById(R.id.seekBar_minutos)).setProgress(minutos);
        alerta.getView().findViewById(R.id.btn_aceptar).performClick();
        esperarPantalla(FichaParada.class);

        List<Alerta> guardadas = SegoviaUtils.getAlertas(app);
        assertEquals(1, guardadas.size());
        assertEquals("03", guardadas.get(0).getLineaSeleccionada());
        assertEquals(minutos, guardadas.get(0).getAntelacion());
        // Saving an alert has to start AlertService; that started intent is then used to run the
        // service.
        Intent iniciado = shadowOf(app).getNextStartedService();
        assertEquals(AlertService.class.getName(), iniciado.getComponent().getClassName());

        // the service sets a repeating alarm that reaches the receiver every minute
        Robolectric.buildService(AlertService.class, iniciado).create().startCommand(0, 1);
        ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarma = alarmas.getNextScheduledAlarm();
        // The alarm must repeat every 60000 ms, one check per minute.
        assertEquals(60000, alarma.interval);
        Intent aviso = shadowOf(alarma.operation).getSavedIntent();
        assertEquals(CheckAlertReceiver.class.getName(), aviso.getComponent().getClassName());

        // Firing the receiver by hand stands in for the alarm going off; it has to start
        // CheckAlertService.
        new CheckAlertReceiver().onReceive(app, aviso);
        assertEquals(CheckAlertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the check stays in the foreground until the stop has answered
        CheckAlertService comprobacion = comprobarAlertas();
        assertFalse(shadowOf(comprobacion).isStoppedBySelf());
        NotificationManager notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once the bus is within the lead time, the check deletes the fired alert and only then
        // stops itself.
        esperar(() -> SegoviaUtils.getAlertas(app).isEmpty());
        esperar(() -> shadowOf(comprobacion).isStoppedBySelf());

        // with no alert left, the next check stops the alarm service; the arrival notification stays
        serviciosParados();
        comprobarAlertas();
        assertTrue(serviciosParados().contains(AlertService.class.getName()));
        Notification notificacion = shadowOf(notificaciones).getAllNotifications().stream()
                .filter(n -> n.extras.getString(Notification.EXTRA_TITLE).endsWith("min!")).findFirst().get();
        String titulo = notificacion.extras.getString(Notification.EXTRA_TITLE);
        // The title may show minutos or one less, because the bus may have moved a minute closer
        // between reading the estimate and the check.
        int avisados = titulo.equals(minutos + "min!") ? minutos : minutos - 1;
        assertEquals(avisados + "min!", titulo);
        assertEquals("El autobús de la línea 03 llegará a la parada 103 - Acueducto en " + avisados + "min.",
                notificacion.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SegoviaActivity.class.getName(), shadowOf(notificacion.contentIntent).getSavedIntent().getComponent().getClassName());
        // on a channel that shows it
        assertTrue(notificaciones.getNotificationChannel(notificacion.getChannelId()).getImportance() > NotificationManager.IMPORTANCE_NONE);
    }

    @Test
    public void alertaEditadaQuedaGuardada() throws Exception {
        arrancar();
        Alerta guardada = new Alerta(-1, 103, "103 - Acueducto", System.currentTimeMillis(), new ArrayList<>(Arrays.asList("01", "03")));
        SegoviaDatabaseHelper.getInstance(app).getAlertasDao().create(guardada);
        // Opening the sheet for a stored alert and saving it with a new lead time must update that
        // alert, not add a second one, so the list holds only 7.
        activity.transitionToFragment(FichaAlerta.newInstance(guardada), FichaAlerta.TAG, true, false);
        FichaAlerta ficha = esperarPantalla(FichaAlerta.class);
        ((SeekBar) ficha.getView().findViewById(R.id.seekBar_minutos)).setProgress(7);
        ficha.getView().findViewById(R.id.btn_aceptar).performClick();
        assertEquals(Arrays.asList(7), SegoviaUtils.getAlertas(app).stream().map(Alerta::getAntelacion).collect(Collectors.toList()));
    }

    @Test
    public void avisaALosMinutosElegidosOUnoMenos() throws Exception {
        esperarMinutoEstable();
        int minutos = minutosLinea03();
        // Four alerts with lead times from minutos - 1 to minutos + 2. With the bus 5 minutes away
        // they are 4, 5, 6 and 7; the 5 and the 6 fire because an alert fires at its own minute or
        // one less, so 4 and 7 remain.
        for (int antelacion = minutos - 1; antelacion <= minutos + 2; antelacion++) {
            Alerta alerta = new Alerta(-1, 103, "103 - Acueducto", System.currentTimeMillis() - 1000, new ArrayList<>(Arrays.asList("01", "03")));
            alerta.setLineaSeleccionada("03");
            alerta.setAntelacion(antelacion);
            SegoviaDatabaseHelper.getInstance(app).getAlertasDao().create(alerta);
        }
        comprobarAlertas();
        esperar(() -> SegoviaUtils.getAlertas(app).size() == 2);
        // The extra second gives any late deletion time to happen, so a third alert fired by
        // mistake would still fail the assertion.
        Thread.sleep(1000);
        assertEquals(Arrays.asList(minutos - 1, minutos + 2),
                SegoviaUtils.getAlertas(app).stream().map(Alerta::getAntelacion).sorted().collect(Collectors.toList()));
    }
}
