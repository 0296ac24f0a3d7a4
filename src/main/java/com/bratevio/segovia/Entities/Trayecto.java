/*
 * Route of a line: its id, name, ordered stops and the map points of its path, built from JSON or
 * from explicit values. Entries of "stops" become Parada objects in order, and num_paradas is set
 * from their count once parsing ends.
 */
package com.bratevio.segovia.Entities;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trayecto implements Serializable{

    private String id_linea;
    private String id_trayecto;
    private String nombre;
    private ArrayList<Parada> paradas = new ArrayList<>();
    private int num_paradas;
    /**
     * Marked transient, so Java serialization drops it and a deserialized Trayecto holds null here
     * until setPuntos is called.
     */
    private transient ArrayList<LatLng> puntos = new ArrayList<>();

    /**
     * paradas must be non-null, because its size is read at once to fill num_paradas.
     */
    public Trayecto(String id_linea, String id, String nombre, ArrayList<Parada> paradas){
        this.id_linea = id_linea;
        this.id_trayecto = id;
        this.nombre = nombre;
        this.paradas = paradas;
        this.num_paradas = paradas.size();


    }

    /**
     * "id_linea" is required; without it getString throws and the object keeps only its empty
     * initial lists. A failure later in parsing leaves num_paradas at 0 even when some stops were
     * already added.
     */
    public Trayecto(JSONObject trayectoJSON) {

        try {
            this.id_linea = trayectoJSON.getString("id_linea");

            if(!trayectoJSON.isNull("id")) {
                this.id_trayecto = trayectoJSON.getString("id");
            }

            if(!trayectoJSON.isNull("name")) {
                this.nombre = trayectoJSON.getString("name");
            }

            if(!trayectoJSON.isNull("stops")) {

                JSONArray paradasJSON = trayectoJSON.getJSONArray("stops");

                for (int i = 0; i < paradasJSON.length(); i++) {

                    JSONObject paradaJSON = (JSONObject) paradasJSON.get(i);

                    Parada parada = new Parada(paradaJSON);
                    this.paradas.add(parada);

                }
            }

            ArrayList<LatLng> puntos = new ArrayList<>();

            // Each point uses the capitalised keys "Latitude" and "Longitude", unlike the
            // lowercase keys read for stops.
            if(trayectoJSON.has("coords")) {

                for(int i =0; i < trayectoJSON.getJSONArray("coords").length(); i++) {

                    JSONObject punto = trayectoJSON.getJSONArray("coords").getJSONObject(i);
                    puntos.add(new LatLng(punto.getDouble("Latitude"), punto.getDouble("Longitude")));
                }
            }

            // Points are gathered in a local list and assigned only after all of them parse, so
            // one bad point leaves the empty initial list.
            this.puntos = puntos;

            this.num_paradas = paradas.size();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getIdTrayecto() {

        return id_trayecto;
    }

    public String getIdLinea() {

        return id_linea;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public ArrayList<Parada> getParadas() {
        return paradas;
    }

    public void setParadas(ArrayList<Parada> paradas) {
        this.paradas = paradas;
    }

    public String getId_trayecto() {
        return id_trayecto;
    }

    public void setId_trayecto(String id_trayecto) {
        this.id_trayecto = id_trayecto;
    }

    public String getId_linea() {
        return id_linea;
    }

    public void setId_linea(String id_linea) {
        this.id_linea = id_linea;
    }

    public int getNum_paradas() {
        return num_paradas;
    }

    public void setNum_paradas(int num_paradas) {
        this.num_paradas = num_paradas;
    }

    public ArrayList<LatLng> getPuntos() {
        return puntos;
    }

    public void setPuntos(ArrayList<LatLng> puntos) {
        this.puntos = puntos;
    }
}
