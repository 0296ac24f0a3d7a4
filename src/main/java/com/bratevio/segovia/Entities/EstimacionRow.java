/*
 * Holds the four strings shown in one estimate row (icon, estimate, metres and destination), fixed
 * at construction.
 */
package com.bratevio.segovia.Entities;

public class EstimacionRow {

    private String icono;
    private String estimacion;
    private String metros;
    private String destino;

    public EstimacionRow(String icono, String estimacion, String metros, String destino) {

        this.icono = icono;
        this.estimacion = estimacion;
        this.metros = metros;
        this.destino = destino;
    }

    public String getIcono() {
        return icono;
    }

    /**
     * Returns the same value as getIcono, so the icon string doubles as the row's identifier.
     */
    public String getId() {
        return icono;
    }

    public String getEstimacion() {
        return estimacion;
    }

    public String getMetros() {
        return metros;
    }

    public String getDestino() {
        return destino;
    }

}
