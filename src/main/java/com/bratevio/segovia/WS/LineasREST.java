/*
 * Fetches every line from the "lineas" route on a new thread. The callback receives exactly one of
 * three outcomes: the lines, a connection failure, or an error code.
 */
package com.bratevio.segovia.WS;

import com.bratevio.segovia.Entities.Linea;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Downloads all the lines on a background thread; the callbacks run on that thread.
 */
public class LineasREST {

    public static void getLineas(final OnGetLineasCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Linea> lineas;
                try {
                    // Each JSON object is turned into a Linea by its constructor. A body that is
                    // not an array of objects throws JSONException.
                    lineas = Conexion.lista("lineas", Linea::new);
                } catch (IOException e) {
                    callback.onGetLineasErrorConexion();
                    return;
                } catch (Conexion.ErrorHttp e) {
                    callback.onGetLineasError(e.codigo);
                    return;
                } catch (JSONException e) {
                    // The status was 200 but the body could not be read as lines, so 200 is passed
                    // as the code.
                    callback.onGetLineasError(200);
                    return;
                }
                callback.onGetLineas(lineas);
            }
        }).start();
    }

    public interface OnGetLineasCallback {
        void onGetLineas(ArrayList<Linea> lineas);

        void onGetLineasErrorConexion();

        void onGetLineasError(int errorCode);
    }
}
