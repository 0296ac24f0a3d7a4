/*
 * Alert record for a stop, stored as an ORMLite table row and turned into a JSON object by toJSON.
 * The two string lists are kept in single columns through Java serialization. toJSON sends each
 * list as the text of a JSON array and the two flags as "1" or "0".
 */
package com.bratevio.segovia.Entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Alerta implements Serializable{

    /**
     * Key generated by the database through ORMLite; toJSON does not include it.
     */
    @DatabaseField(columnName = "id_alerta", generatedId = true)
    private int id_alerta;
    @DatabaseField(columnName = "codigo_parada")
    private int codigo_parada;
    @DatabaseField(columnName = "nombre_parada")
    private String nombre_parada;
    @DatabaseField(columnName = "antelacion")
    int antelacion;
    @DatabaseField(columnName = "desde")
    private long desde;
    /**
     * The list is written as one serialized value, so its class and elements must stay
     * Serializable for stored rows to load back.
     */
    @DatabaseField(columnName = "correspondencias", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> correspondenciasArray;
    @DatabaseField(columnName = "filtros", dataType = DataType.SERIALIZABLE)
    private ArrayList<String>filtrosArray;
    @DatabaseField(columnName = "misalertas")
    private boolean misalertas;
    @DatabaseField(columnName = "activada")
    private boolean activada;
    /**
     * Not part of the toJSON output.
     */
    @DatabaseField(columnName = "lineaSeleccionada")
    private String lineaSeleccionada;

    /**
     * ORMLite builds rows through this no-argument constructor and then fills the annotated
     * fields, so the lists are null when the stored columns are null.
     */
    public Alerta() {

    }

    /**
     * Starts with an empty filter list, so toJSON sends "[]" for filters until setFiltrosArray
     * replaces it; antelacion, both flags and lineaSeleccionada keep their defaults.
     */
    public Alerta(int id_alerta, int codigo_parada, String nombre_parada, long desde, ArrayList<String> correspondenciasArray) {
        this.id_alerta = id_alerta;
        this.codigo_parada = codigo_parada;
        this.nombre_parada = nombre_parada;
        this.desde = desde;
        this.correspondenciasArray = correspondenciasArray;
        this.setFiltrosArray(new ArrayList<String>());
    }

    /**
     * On a JSONException the stack trace is printed and the partly filled object is still
     * returned.
     */
    public JSONObject toJSON(){

        JSONObject params = new JSONObject();

        try {
            params.put("antelacion", antelacion);
            params.put("codigo_parada", codigo_parada);
            params.put("desde", desde);
            params.put("nombre_parada", nombre_parada);

            JSONArray filtrosJSONArray = new JSONArray();
            String id_linea;

            // A null list yields an empty array, sent as "[]".
            if(filtrosArray!=null) {
                for (int a = 0; filtrosArray.size() > a; a++) {
                    id_linea = filtrosArray.get(a);
                    filtrosJSONArray.put(id_linea);
                }
            }

            // The array is put as a string, not nested: filters ["3","7"] give the text ["3","7"]
            // as one string value, so the receiver must parse it again.
            params.put("filtrosArray", filtrosJSONArray.toString());

            JSONArray correspondenciasJSONArray = new JSONArray();

            if(correspondenciasArray!=null) {
                for (int a = 0; correspondenciasArray.size() > a; a++) {
                    id_linea = correspondenciasArray.get(a);
                    correspondenciasJSONArray.put(id_linea);
                }
            }

            params.put("correspondenciasArray", correspondenciasJSONArray.toString());
            // Booleans go out as the strings "1" and "0" rather than JSON true and false.
            params.put("misalertas", misalertas ? "1" : "0");
            params.put("activada", activada ? "1" : "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    public ArrayList<String> getFiltrosArray() {
        return filtrosArray;
    }

    public void setFiltrosArray(ArrayList<String> filtrosArray) {
        this.filtrosArray = filtrosArray;
    }

    public String getNombre_parada() {
        return nombre_parada;
    }

    public ArrayList<String> getCorrespondenciasArray() {
        return correspondenciasArray;
    }

    public int getAntelacion() {
        return antelacion;
    }

    public void setAntelacion(int antelacion) {
        this.antelacion = antelacion;
    }

    public long getDesde() {
        return desde;
    }

    public void setDesde(long desde) {
        this.desde = desde;
    }

    public int getId_alerta() {
        return id_alerta;
    }

    public int getCodigo_parada() {
        return codigo_parada;
    }

    public String getLineaSeleccionada() {
        return lineaSeleccionada;
    }

    public void setLineaSeleccionada(String lineaSeleccionada) {
        this.lineaSeleccionada = lineaSeleccionada;
    }
}
