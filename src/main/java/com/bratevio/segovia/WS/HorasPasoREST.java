package com.bratevio.segovia.WS;

import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Entities.Trayecto;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Downloads the timetable of a stop for a line (and route, when given) on a background thread;
 * the callbacks run on that thread. Rows that begin with two spaces are plain text, the others
 * "weekday,saturday,sunday" passing times.
 */
public class HorasPasoREST {

    public static void getHorasPaso(final Parada parada, final String idLinea, final Trayecto trayecto, final OnGetHorasPasoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> horas = new ArrayList<>();
                try {
                    String ruta = "horas?parada=" + parada.getId() + "&linea=" + URLEncoder.encode(idLinea, "UTF-8");
                    if (trayecto != null && trayecto.getIdTrayecto() != null) {
                        ruta += "&trayecto=" + URLEncoder.encode(trayecto.getIdTrayecto(), "UTF-8");
                    }
                    JSONArray array = new JSONArray(Conexion.get(ruta));
                    for (int i = 0; i < array.length(); i++) {
                        horas.add(array.getString(i));
                    }
                } catch (IOException e) {
                    callback.onGetHorasPasoErrorConexion();
                    return;
                } catch (Conexion.ErrorHttp | JSONException e) {
                    callback.onGetHorasPasoError();
                    return;
                }
                callback.onGetHorasPaso(horas);
            }
        }).start();
    }

    public interface OnGetHorasPasoCallback {
        void onGetHorasPaso(ArrayList<String> horas);

        void onGetHorasPasoErrorConexion();

        void onGetHorasPasoError();
    }
}
