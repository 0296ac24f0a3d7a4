package com.bratevio.segovia.WS;

import com.bratevio.segovia.Entities.Trayecto;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Downloads the routes of one line, with their stops and shape, on a background thread; the
 * callbacks run on that thread.
 */
public class TrayectosREST {

    public static void getTrayectos(final String idLinea, final OnGetTrayectosCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Trayecto> trayectos = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(Conexion.get("lineas/" + URLEncoder.encode(idLinea, "UTF-8") + "/trayectos"));
                    for (int i = 0; i < array.length(); i++) {
                        trayectos.add(new Trayecto(array.getJSONObject(i)));
                    }
                } catch (IOException e) {
                    callback.onGetTrayectosErrorConexion();
                    return;
                } catch (Conexion.ErrorHttp | JSONException | RuntimeException e) {
                    callback.onGetTrayectosError();
                    return;
                }
                callback.onGetTrayectos(trayectos);
            }
        }).start();
    }

    public interface OnGetTrayectosCallback {
        void onGetTrayectos(ArrayList<Trayecto> trayectos);

        void onGetTrayectosErrorConexion();

        void onGetTrayectosError();
    }
}
