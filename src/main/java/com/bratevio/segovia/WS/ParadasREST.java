/*
 * Fetches every stop from the "paradas" route on a new thread. The callback receives exactly one
 * of three outcomes: the stops, a connection failure, or an error code.
 */
package com.bratevio.segovia.WS;

import com.bratevio.segovia.Entities.Parada;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Downloads all the stops on a background thread; the callbacks run on that thread.
 */
public class ParadasREST {

    public static void getParadas(final OnGetParadasCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Parada> paradas;
                try {
                    // Each JSON object becomes a Parada through its constructor.
                    paradas = Conexion.lista("paradas", Parada::new);
                } catch (IOException e) {
                    callback.onGetParadasErrorConexion();
                    return;
                } catch (Conexion.ErrorHttp e) {
                    callback.onGetParadasError(e.codigo);
                    return;
                } catch (JSONException | NumberFormatException e) {
                    callback.onGetParadasError(200);
                    return;
                }
                callback.onGetParadas(paradas);
            }
        }).start();
    }

    public interface OnGetParadasCallback {
        void onGetParadas(ArrayList<Parada> paradas);

        void onGetParadasErrorConexion();

        void onGetParadasError(int error);
    }
}
