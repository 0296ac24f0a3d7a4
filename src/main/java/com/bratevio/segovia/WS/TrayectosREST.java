/*
 * Fetches the routes of one line from "lineas/{id}/trayectos" on a new thread. The callback
 * receives exactly one of three outcomes: the routes, a connection failure, or a general error
 * that carries no code.
 */
package com.bratevio.segovia.WS;

import com.bratevio.segovia.Entities.Trayecto;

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
                ArrayList<Trayecto> trayectos;
                try {
                    // The line id is URL-encoded so that spaces or other reserved characters in it
                    // stay inside a single path segment.
                    trayectos = Conexion.lista("lineas/" + URLEncoder.encode(idLinea, "UTF-8") + "/trayectos", Trayecto::new);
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
