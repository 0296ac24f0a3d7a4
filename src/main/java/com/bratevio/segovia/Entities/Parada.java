/*
 * Bus stop stored as an ORMLite row and also built from JSON, holding coordinates, route order and
 * lists of connecting line ids and filters. Both constructors prefix the name with the stop id, as
 * in "12 - Plaza". compareTo sorts stops by orden. generarIconoLineaCorrespondencia draws a
 * connecting line's label by looking the id up in the lines held by SegoviaActivity.
 */
package com.bratevio.segovia.Entities;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevio.segovia.SegoviaActivity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Parada implements Serializable,  Comparable<Parada>{

    /**
     * The stop id is the primary key and comes from the data instead of being generated.
     */
    @DatabaseField(columnName = "id_parada", id = true)
    private int id_parada;
    @DatabaseField(columnName = "nombre")
    private String nombre;
    @DatabaseField(columnName = "longitud")
    private double longitud;
    @DatabaseField(columnName = "latitud")
    private double latitud;
    @DatabaseField(columnName = "correspondencias", dataType = DataType.SERIALIZABLE)
    private ArrayList<String>correspondencias = new ArrayList<>();
    @DatabaseField(columnName = "filtros", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> filtros = new ArrayList<>();

    @DatabaseField(columnName = "orden")
    private int orden;

    private boolean favorita;

    public Parada() {

    }

    /**
     * Null lists are replaced by empty ones, so getCorrespondenciasString can iterate without a
     * null check.
     */
    public Parada(int id_parada,String nombre, double longitud, double latitud, int orden, ArrayList<String> correspondencias, ArrayList<String> filtros) {

        this.id_parada = id_parada;
        this.nombre = id_parada+" - "+nombre;
        this.longitud = longitud;
        this.latitud = latitud;
        this.orden = orden;
        if(correspondencias==null){
            this.correspondencias = new ArrayList<String>();
        }else this.correspondencias = correspondencias;
        if(filtros==null){
            this.filtros = new ArrayList<String>();
        }else this.filtros =filtros;
    }

    /**
     * On a JSONException the trace is printed and the remaining keys are skipped, leaving defaults
     * such as zero coordinates.
     */
    public Parada(JSONObject paradaJson) {

        try {

            this.id_parada = paradaJson.getInt("id");

            if(!paradaJson.isNull("name")) {
                this.nombre = id_parada + " - " + paradaJson.getString("name");
            }

            if(!paradaJson.isNull("longitude") && !paradaJson.isNull("latitude")) {
                this.longitud = Double.valueOf(paradaJson.getString("longitude"));
                this.latitud = Double.valueOf(paradaJson.getString("latitude"));
            }

            // Both key spellings are accepted; when both pairs are present the Spanish pair is
            // read last and wins.
            if(!paradaJson.isNull("longitud") && !paradaJson.isNull("latitud")) {
                this.longitud = Double.valueOf(paradaJson.getString("longitud"));
                this.latitud = Double.valueOf(paradaJson.getString("latitud"));
            }

            if(!paradaJson.isNull("order")) {
                this.orden = paradaJson.getInt("order");
            }

            // Each entry is parsed as a full Linea but only its id is kept, with any leading zeros
            // intact.
            if(!paradaJson.isNull("lineas")) {

                JSONArray lineasJson = paradaJson.getJSONArray("lineas");
                for (int i = 0; i < lineasJson.length(); i++) {

                    Linea linea = new Linea(lineasJson.getJSONObject(i));
                    this.correspondencias.add(linea.getIdLinea());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }



    public boolean isFavorita() {
        return favorita;
    }

    public void setFavorita(boolean favorita) {
        this.favorita = favorita;
    }

    public int getId() {
        return id_parada;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {

        this.nombre = nombre;
    }

    public double getLongitud() {
        return longitud;
    }

    public double getLatitud() {
        return latitud;
    }

    public ArrayList<String> getCorrespondencias() {
        return correspondencias;
    }

    public void setCorrespondencias(ArrayList<String> correspondencias) {
        this.correspondencias = correspondencias;
    }

    /**
     * Joins the ids with "|": ["1","7","11"] gives "1|7|11", and an empty list gives "".
     */
    public String getCorrespondenciasString(){

        StringBuilder res = new StringBuilder();

        for(int a=0; a<correspondencias.size();a++){
            if(res.toString().equals("")){
                res = new StringBuilder(correspondencias.get(a));
            }else res.append("|").append(correspondencias.get(a));

        }

        return res.toString();
    }

    public ArrayList<String> getFiltros() {
        return filtros;
    }

    public void setFiltros(ArrayList<String> filtros) {this.filtros = filtros;}

    private int getOrden() {
        return orden;
    }

    /**
     * Orders by orden ascending; Integer.compare avoids the overflow a subtraction could hit.
     */
    @Override
    public int compareTo(Parada p) {

        return Integer.compare(this.orden, p.getOrden());
    }

    /**
     * Returns null when the activity has no line list or no line matches, so callers must check
     * before adding the view.
     */
    public TextView generarIconoLineaCorrespondencia(Context context, String idLinea, boolean activo, SegoviaActivity segoviaActivity) {


        // Leading zeros are stripped before both the lookup and the displayed text, so "03" is
        // searched and shown as "3".
        while(idLinea.length()>0 && idLinea.substring(0,1).equals("0")){
            idLinea = idLinea.substring(1);
        }

        // 30 dp converted to pixels for the screen density; at density 2.0 size is 60, so the
        // square is 58 px and the text about 28.6 px (60/2.1).
        int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());

        ArrayList<Linea>lineas = segoviaActivity.getLineas();

        // Look up the line by its id first, then by its displayed id
        Linea linea = null;
        if(lineas!=null)
        for (Linea l: lineas) {
            if(l.getIdLinea().equals(idLinea)){
                linea =l;
                break;
            }

        }

        // The second pass matches the display id, which finds lines whose stored id keeps its
        // zeros: "03" stripped to "3" fails the first pass but matches a Linea whose
        // id_linea_mostrar is "3".
        if(linea==null)
        if(lineas!=null)
            for (Linea l: lineas) {
                if(l.getId_linea_mostrar().equals(idLinea)){
                    linea =l;
                    break;
                }

            }


        if(linea==null){
            return null;
        }

        String color ="";
        // An inactive line gets a grey background, but the text keeps the line's font colour.
        if(activo)color=linea.getColor();
        else color= "#bbbbbb";

        TextView icono = new TextView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size-2, size-2);
        layoutParams.setMargins(2, 0, 2, 0);
        icono.setLayoutParams(layoutParams);
        icono.setGravity(Gravity.CENTER);

        icono.setTextColor(android.graphics.Color.parseColor(linea.getFontColor()));


        icono.setText(idLinea);


        icono.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (size/2.1f));

        icono.setMaxLines(1);

        // A colour string that Color.parseColor rejects is logged here and leaves the label
        // without a background instead of failing the call.
        try {
            ShapeDrawable fondo = new ShapeDrawable();
            fondo.getPaint().setColor(android.graphics.Color.parseColor(color));
            icono.setBackgroundDrawable(fondo);
        }catch (Exception e){
            e.printStackTrace();
        }
        return icono;

    }
}
