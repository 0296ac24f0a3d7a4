package com.bratevio.segovia.WS;

import com.bratevio.segovia.SegoviaApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

    static final class ErrorHttp extends Exception {
        final int codigo;

        ErrorHttp(int codigo) {
            super("HTTP " + codigo);
            this.codigo = codigo;
        }
    }
}
