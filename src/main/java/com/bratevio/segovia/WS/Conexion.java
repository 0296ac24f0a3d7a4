package com.bratevio.segovia.WS;

import com.bratevio.segovia.SegoviaApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * HTTP GET on the transit server, shared by the WS classes.
 */
final class Conexion {

    private static final int TIMEOUT = 15000;

    private Conexion() {
    }

    /**
     * The body of the answer to servidor + ruta. An IOException means no connection; an answer
     * other than 200 throws ErrorHttp with its status.
     */
    static String get(String ruta) throws IOException, ErrorHttp {
        HttpURLConnection conexion = (HttpURLConnection) new URL(SegoviaApplication.servidor + ruta).openConnection();
        try {
            conexion.setConnectTimeout(TIMEOUT);
            conexion.setReadTimeout(TIMEOUT);
            int codigo = conexion.getResponseCode();
            if (codigo != HttpURLConnection.HTTP_OK) {
                throw new ErrorHttp(codigo);
            }
            try (InputStream entrada = conexion.getInputStream()) {
                ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int leidos;
                while ((leidos = entrada.read(buffer)) != -1) {
                    cuerpo.write(buffer, 0, leidos);
                }
                return cuerpo.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            conexion.disconnect();
        }
    }

    /**
     * The answer to ruta, a JSON array of objects, each made into an item by crear.
     */
    static <T> ArrayList<T> lista(String ruta, Crear<T> crear) throws IOException, ErrorHttp, JSONException {
        JSONArray array = new JSONArray(get(ruta));
        ArrayList<T> lista = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            lista.add(crear.desde(array.getJSONObject(i)));
        }
        return lista;
    }

    interface Crear<T> {
        T desde(JSONObject objeto);
    }

    static final class ErrorHttp extends Exception {
        final int codigo;

        ErrorHttp(int codigo) {
            super("HTTP " + codigo);
            this.codigo = codigo;
        }
    }
}
