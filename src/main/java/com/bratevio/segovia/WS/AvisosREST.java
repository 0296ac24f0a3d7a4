/*
 * Fetches the "avisos" list from the server on a new thread. The callback then receives exactly
 * one of three outcomes: the notices, a connection failure, or an error code.
 */
package com.bratevio.segovia.WS;

import com.bratevio.segovia.Entities.Aviso;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Downloads the notices for the home slider on a background thread; the callbacks run on that
 * thread.
 */
public class AvisosREST {

    public static void getAvisos(final OnGetAvisosCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Aviso> avisos;
                try {
                    // Each JSON object becomes an Aviso through its constructor. An answer that is
                    // not a JSON array of objects throws JSONException.
                    avisos = Conexion.lista("avisos", Aviso::new);
                } catch (IOException e) {
                    callback.onGetAvisosErrorConexion();
                    return;
                } catch (Conexion.ErrorHttp e) {
                    callback.onGetAvisosError(e.codigo);
                    return;
                } catch (JSONException e) {
                    // The server answered 200 but the body did not parse, so that status is the
                    // one reported.
                    callback.onGetAvisosError(200);
                    return;
                }
                callback.onGetAvisos(avisos);
            }
        }).start();
    }

    public interface OnGetAvisosCallback {
        void onGetAvisos(ArrayList<Aviso> avisos);

        void onGetAvisosError(int errorCode);

        void onGetAvisosErrorConexion();
    }
}
