/*
 * Builds a SIRI GetStopMonitoring SOAP request for one stop and posts it through
 * SegoviaApplication.llamarWS. Each monitored vehicle journey in the answer becomes an
 * EstimacionRow with the line, the minutes left, the distance and the destination. The callback
 * runs once, on the calling thread and before the method returns, with the list or with null.
 */
package com.bratevio.segovia.WS;

import android.content.Context;

import com.bratevio.segovia.Entities.EstimacionRow;
import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.SegoviaApplication;

import org.ksoap2.serialization.SoapObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Live arrival estimates of a stop from the SIRI stop-monitoring service. Synchronous: call it
 * off the UI thread.
 */
public class EstimacionesWS {

    /**
     * Calls back with one row per coming bus, or with null when the call fails.
     */
    public static void getEstimaciones(Context context, Parada parada, OnGetEstimacionesCallback callback) {
        SegoviaApplication application = (SegoviaApplication) context.getApplicationContext();
        // The same local timestamp is written into both RequestTimestamp elements of the request.
        String hora = application.generateTimestamp();
        String xml = "<?xml version='1.0' encoding='utf-8'?><soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>"
                + "<soap:Body><GetStopMonitoring xmlns='http://tempuri.org/'><request>"
                + "<ServiceRequestInfo xmlns=''><RequestTimestamp xmlns='http://www.siri.org.uk/siri'>" + hora + "</RequestTimestamp></ServiceRequestInfo>"
                + "<Request xmlns=''><RequestTimestamp xmlns='http://www.siri.org.uk/siri'>" + hora + "</RequestTimestamp>"
                + "<MonitoringRef xmlns='http://www.siri.org.uk/siri'>" + parada.getId() + "</MonitoringRef></Request>"
                + "</request></GetStopMonitoring></soap:Body></soap:Envelope>";

        ArrayList<EstimacionRow> estimaciones = new ArrayList<>();
        try {
            // llamarWS returns null on any failure; the getProperty that follows then throws, and
            // the catch turns that into a null result.
            SoapObject result = application.llamarWS("http://tempuri.org/GetStopMonitoring", xml, 15000);
            result = (SoapObject) ((SoapObject) result.getProperty("Answer")).getProperty("StopMonitoringDelivery");
            // Minutes are counted from the server's ResponseTimestamp, not from the device clock,
            // so a phone whose clock is off does not shift them.
            Date peticion = leerHora(result.getProperty("ResponseTimestamp").toString());

            for (int i = 0; i < result.getPropertyCount(); i++) {
                // Only child elements carry a vehicle visit; primitive children such as
                // ResponseTimestamp are skipped.
                if (result.getProperty(i) instanceof SoapObject) {
                    SoapObject viaje = (SoapObject) ((SoapObject) result.getProperty(i)).getProperty("MonitoredVehicleJourney");
                    SoapObject llamada = (SoapObject) viaje.getProperty("MonitoredCall");
                    // Example: an arrival 150 s after the response gives 2.5 - 0.01 = 2.49, which
                    // rounds to 2; an arrival 160 s after gives 2.6567, which rounds to 3.
                    Date llegada = leerHora(llamada.getProperty("ExpectedArrivalTime").toString());
                    // Rounded as CheckAlertService rounds: exact halves go down.
                    int minutos = Math.round((float) ((llegada.getTime() - peticion.getTime()) / 1000f / 60f - 0.01));
                    // The row holds the line ref, the minutes as text such as "3 min", the
                    // distance from the stop and the destination name.
                    estimaciones.add(new EstimacionRow(viaje.getProperty("LineRef").toString(), minutos + " min",
                            llamada.getProperty("DistanceFromStop").toString(), viaje.getProperty("DestinationName").toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing element or an unparsable time, throws away the rows
            // read so far and reports null.
            estimaciones = null;
        }
        callback.onGetEstimaciones(estimaciones);
    }

    /** Local time without its fraction of a second. */
    private static Date leerHora(String hora) throws java.text.ParseException {
        // A time such as ...T10:15:30.123 is cut at the dot to ...T10:15:30; a time without a dot
        // is parsed whole.
        int punto = hora.indexOf('.');
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(punto < 0 ? hora : hora.substring(0, punto));
    }

    public interface OnGetEstimacionesCallback {
        void onGetEstimaciones(ArrayList<EstimacionRow> estimaciones);
    }
}
