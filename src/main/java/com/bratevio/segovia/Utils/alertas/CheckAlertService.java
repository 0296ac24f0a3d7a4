package com.bratevio.segovia.Utils.alertas;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bratevio.segovia.Entities.Alerta;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.SegoviaApplication;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.bratevio.segovia.Utils.db.SegoviaDatabaseHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Each start runs one pass over the stored alerts. Because onStartCommand is overridden,
 * onHandleIntent never receives intents.
 */
public class CheckAlertService extends AndroidOCompatibleIntentService {

    /** The channel of the arrival notifications; the services' own channel shows nothing. */
    private static final String CANAL_AVISOS = "avisos_llegada";

    private Alerta alertaActual;
    private SegoviaApplication application;
    /** Checks started by onStartCommand that have not ended yet. */
    private int tareasPendientes;

    public CheckAlertService(String name) {
        super(name);
    }
    public CheckAlertService(){
        super("CheckAlertService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("Ckeck Service Destroyed", "Ckeck Service Destroyed");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        application = (SegoviaApplication) getApplicationContext();
        ArrayList<Alerta> alertas = SegoviaUtils.getAlertas(this);

        Log.i("Check Service Created", "Check Service Created");
        // Each due alert gets its own TaskEstimaciones on the thread pool, so checks run in
        // parallel.
        for (Alerta alerta : alertas) {
            alertaActual = alerta;
            Date current = new Date();
            if (current.getTime() > alerta.getDesde()) { // Si la hora actual es mayor que la hora de la alerta, recibes este tipo
                // A partir de la hora de inicio recolecto el tiempo restante para llegar a ella
                tareasPendientes++;
                new TaskEstimaciones(alertaActual).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        // Reloads from the database. Alerts deleted by tasks still running may still be counted
        // here. When none remain, AlertService is stopped, which cancels the alarm.
        if (SegoviaUtils.getAlertas(this).size()==0){
            stopService(new Intent(this, AlertService.class));
        }
        // With no check started, stops at once; otherwise the last task to end stops it, so the
        // service stays in the foreground while the checks run.
        if (tareasPendientes == 0) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService is not handling intent, this is just simple service
    }
    /**
     * Posts with id 2, so a newer arrival notification replaces an older one; id 1 is the
     * services' foreground notification. The alert is then deleted so
     * it fires only once. If the delete fails, it is only logged and the alert can fire again on
     * the next check.
     */
    public void lanzarNotificacion(Alerta alerta, int tiempo_display, String id_linea){
        Log.d("Alerta enviada", "Alerta enviada");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CANAL_AVISOS)
                .setSmallIcon(R.drawable.ic_app_notif)
                .setContentTitle(tiempo_display+"min!")
                .setContentText("El autobús de la línea " + id_linea  + " llegará a la parada " + alerta.getNombre_parada() + " en " + tiempo_display+"min." )
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mBuilder.setColor(getColor(R.color.blue_segovia));
        }

        // Opens the app (its home screen); FichaParada is a fragment that only the activity shows.
        Intent resultIntent = new Intent(this, SegoviaActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O a notification without a channel is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Objects.requireNonNull(mNotificationManager).createNotificationChannel(
                    new NotificationChannel(CANAL_AVISOS, "Avisos de llegada", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Objects.requireNonNull(mNotificationManager).notify(2, mBuilder.build());

        // Eliminas el aviso de la base de datos después de haber informado.
        SegoviaDatabaseHelper databaseHelper = SegoviaDatabaseHelper.getInstance(this);
        try {
            databaseHelper.getAlertasDao().delete(alerta);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Queries arrivals at one alert's stop and notifies at most once per run.
     */
    private class TaskEstimaciones extends AsyncTask<String, Float, Integer> {

        // Alerta que comprueba esta tarea
        private final Alerta alerta;

        TaskEstimaciones(Alerta alerta) {
            this.alerta = alerta;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            String xml = "<?xml version='1.0' encoding='utf-8'?><soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/" +
                    "envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>" +
                    "<soap:Body><GetStopMonitoring xmlns='http://tempuri.org/'><request><ServiceRequestInfo xmlns=''><RequestTimestamp xmlns=" +
                    "'http://www.siri.org.uk/siri'>" + application.generateTimestamp() + "</RequestTimestamp><AccountId xmlns='http://www.siri.org.uk/siri'>YOUR_ACCOUNT_ID</AccountId><AccountKey xmlns='http://www.siri.org.uk/siri'>YOUR_ACCOUNT_KEY</AccountKey></ServiceRequestInfo><Request xmlns=''><RequestTimestamp xmlns='http://www.siri.org.uk/siri'>" + application.generateTimestamp() + "</RequestTimestamp><MonitoringRef xmlns='http://www.siri.org.uk/siri'>" + alerta.getCodigo_parada() + "</MonitoringRef></Request></request></GetStopMonitoring></soap:Body></soap:Envelope>";
            // If result is null, the first getProperty below throws, and the outer catch ends the
            // task silently.
            SoapObject result = application.llamarWS("http://tempuri.org/GetStopMonitoring", xml, 15000);
            ArrayList<String> lineas = new ArrayList<>();

            try {
                result = (SoapObject) result.getProperty("Answer");
                result = (SoapObject) result.getProperty("StopMonitoringDelivery");

                // Both timestamps are parsed in the same default zone, so the zone cancels out in
                // the difference.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date hora_peticion = format.parse(sinFraccionDeSegundo(result.getProperty("ResponseTimestamp").toString()));

                // Get the number of web service properties
                int propertyCount = result.getPropertyCount();
                // Primitive children such as ResponseTimestamp are skipped. A visit that fails to
                // parse is logged and the loop continues.
                for (int i = 0; i < propertyCount; i++) {
                    try {
                        if (!(result.getProperty(i) instanceof SoapPrimitive)) {
                            SoapObject visita = (SoapObject) result.getProperty(i);
                            SoapObject viaje = (SoapObject) visita.getProperty("MonitoredVehicleJourney");
                            String codigo_bus = viaje.getProperty("LineRef").toString();
                            if (!lineas.contains(codigo_bus)) {
                                lineas.add(codigo_bus);
                            }
                            SoapObject monitored_call = (SoapObject) viaje.getProperty("MonitoredCall");
                            SimpleDateFormat format_llegada = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Date llegada_estimada = format_llegada.parse(sinFraccionDeSegundo(monitored_call.getProperty("ExpectedArrivalTime").toString()));

                            long difference = llegada_estimada.getTime() - hora_peticion.getTime();
                            float tiempo_restante = difference / 1000f;
                            // Subtracting 0.01 before rounding makes exact halves round down. 320
                            // s gives 5.323, which rounds to 5. 330 s gives 5.49, which also
                            // rounds to 5.
                            float tiempo_restante_min = (float) (tiempo_restante / 60f - 0.01);
                            int diferencia = Math.round(tiempo_restante_min);
                            // Una vez que ya tengo el tiempo de espera miro si lo cumple
                            if (codigo_bus.equals(alerta.getLineaSeleccionada())&&diferencia>=0){
                                // Matches the lead time or one minute less, so a check that lands
                                // a minute late still fires. Antelacion 5 fires at 5 or 4. Returns
                                // after the first match.
                                if (diferencia == alerta.getAntelacion()||diferencia==alerta.getAntelacion()-1){
                                    lanzarNotificacion(alerta, diferencia, codigo_bus);
                                    return null;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            if (--tareasPendientes == 0) {
                stopSelf();
            }
        }

        /**
         * Keeps the text before the first '.', dropping fractional seconds, for example
         * "…T10:15:30.250" becomes "…T10:15:30". Without a '.', indexOf gives -1, substring
         * throws, and the whole string is returned.
         */
        private String sinFraccionDeSegundo(String fecha) {
            String res;
            try {
                res = fecha.substring(0, fecha.indexOf('.'));
            } catch (Exception ex) {
                res = fecha;
            }
            return res;
        }
    }
}
