package com.bratevio.segovia.Entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Notice shown on the home slider: a title, a text, an image address and an optional link.
 */
public class Aviso implements Serializable {

    private String titulo;
    private String texto;
    private String imagen;
    private String url;

    /**
     * Absent fields stay empty strings; the link is "" when the notice has none.
     */
    public Aviso(JSONObject avisoJSON) {
        this.titulo = avisoJSON.optString("title", "");
        this.texto = avisoJSON.optString("text", "");
        this.imagen = avisoJSON.optString("image", "");
        this.url = avisoJSON.isNull("url") ? "" : avisoJSON.optString("url", "");
    }

    public String getTitulo() {
        return titulo;
    }

    public String getTexto() {
        return texto;
    }

    public String getImagen() {
        return imagen;
    }

    public String getUrl() {
        return url;
    }
}
