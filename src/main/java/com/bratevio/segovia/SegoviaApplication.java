package com.bratevio.segovia;

import android.app.Application;
import android.util.Xml;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the last known position and talks to the SIRI service of the transit server.
 */
public class SegoviaApplication extends Application {

    /**
     * Base address of the transit server (the "servidor" setting), read by the WS classes.
     */
    public static String servidor;

    private double latitud;
    private double longitud;

    @Override
    public void onCreate() {
        super.onCreate();
        servidor = getString(R.string.servidor);
    }

    public void setPosicion(double latitud, double longitud) {
        this.latitud = latitud;
        this.longitud = longitud;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    /**
     * Local time of the SIRI request, for example 2024-05-03T10:15:30.
     */
    public String generateTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Posts the SOAP envelope to the SIRI service and returns the response element of the body
     * (its first child), or null when the call or the parsing fails.
     */
    public SoapObject llamarWS(String soapAction, String xml, int timeoutMs) {
        HttpURLConnection conexion = null;
        try {
            conexion = (HttpURLConnection) new URL(servidor + "siri").openConnection();
            conexion.setConnectTimeout(timeoutMs);
            conexion.setReadTimeout(timeoutMs);
            conexion.setDoOutput(true);
            conexion.setRequestMethod("POST");
            conexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conexion.setRequestProperty("SOAPAction", soapAction);
            try (OutputStream salida = conexion.getOutputStream()) {
                salida.write(xml.getBytes(StandardCharsets.UTF_8));
            }
            if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream entrada = conexion.getInputStream()) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(entrada, "UTF-8");
                parser.nextTag();
                SoapObject envelope = (SoapObject) leerElemento(parser);
                SoapObject body = (SoapObject) envelope.getProperty("Body");
                return (SoapObject) body.getProperty(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
    }

    /**
     * Reads the element at the parser's start tag: one with child elements becomes a SoapObject,
     * one with text only a SoapPrimitive.
     */
    private Object leerElemento(XmlPullParser parser) throws Exception {
        String namespace = parser.getNamespace();
        String nombre = parser.getName();
        SoapObject objeto = null;
        StringBuilder texto = new StringBuilder();
        int evento;
        while ((evento = parser.next()) != XmlPullParser.END_TAG) {
            if (evento == XmlPullParser.START_TAG) {
                if (objeto == null) {
                    objeto = new SoapObject(namespace, nombre);
                }
                String hijo = parser.getName();
                objeto.addProperty(hijo, leerElemento(parser));
            } else if (evento == XmlPullParser.TEXT) {
                texto.append(parser.getText());
            }
        }
        return objeto != null ? objeto : new SoapPrimitive(namespace, nombre, texto.toString().trim());
    }
}
