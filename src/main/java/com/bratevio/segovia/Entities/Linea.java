/*
 * Bus line built from a JSON object or from explicit values, with a display id that drops leading
 * zeros and a background and font colour pair. generarIconoLinea turns these into a square
 * coloured TextView label, and trayectos is filled separately through setTrayectos.
 */
package com.bratevio.segovia.Entities;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Linea implements Serializable{

    private String id_linea;
    private String id_linea_mostrar;
    private String nombre;
    private String color;
    private String fontcolor;
    private String zona;

    private ArrayList<Trayecto> trayectos;

    public Linea() {
    }

    /**
     * "id" is required: if it is missing getString throws, the exception is printed and the object
     * keeps null fields, including both colours.
     */
    public Linea(JSONObject lineaJSON) {

        try {

            this.id_linea = lineaJSON.getString("id");
            this.id_linea_mostrar = lineaJSON.getString("id");

            // Strip leading zeros from the displayed line id
            while(id_linea_mostrar.length()>0 && id_linea_mostrar.substring(0,1).equals("0")){
                // For id "007" this leaves "7"; an id made only of zeros such as "00" ends as the
                // empty string, since the loop stops at length zero.
                id_linea_mostrar = id_linea_mostrar.substring(1);
            }

            if(!lineaJSON.isNull("name")) {
                this.nombre = lineaJSON.getString("name");
            }

            if(!lineaJSON.isNull("zona")){
                this.zona = lineaJSON.getString("zona");
            }

            // The font is white on the line's colour, and black on the white of a line with no
            // colour.
            if(!lineaJSON.isNull("color")) {
                this.color = lineaJSON.getString("color");
                this.fontcolor = "#ffffff";
            }else{
                this.color = "#ffffff";
                this.fontcolor = "#000000";
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * This constructor does not set id_linea_mostrar or zona, so they stay null unless set later.
     */
    public Linea(String id_linea, String nombre, String color, String fontcolor) {

        this.id_linea = id_linea;
        this.nombre = nombre;
        this.color = color;
        this.fontcolor = fontcolor;
    }

    public String getIdLinea() {return id_linea;}

    public String getNombre() {return nombre;}

    public String getColor() {
        return color;
    }

    public String getFontColor() {return fontcolor;}

    public ArrayList<Trayecto> getTrayectos() {return trayectos;}

    public void setTrayectos(ArrayList<Trayecto> trayectos) {this.trayectos = trayectos;  }

    public String getId_linea_mostrar() {
        return id_linea_mostrar;
    }

    public void setId_linea_mostrar(String id_linea_mostrar) {
        this.id_linea_mostrar = id_linea_mostrar;
    }

    /**
     * Returns the same field as getFontColor.
     */
    public String getFontcolor() {
        return fontcolor;
    }

    public String getZona() {
        return zona;
    }

    public void setZona(String zona) {
        this.zona = zona;
    }

    /**
     * The label is a square of side size-2 px with a 2 px margin left and right, so it takes
     * size+2 px of row width. Text size is size/2 px by integer division, so size 31 gives 15 px.
     * Both colours go through Color.parseColor, which needs strings such as "#ffffff".
     */
    public TextView generarIconoLinea(Context context, int size, int moveto) {

        TextView icono = new TextView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size-2, size-2);
        layoutParams.setMargins(2, 0, 2, 0);
        icono.setLayoutParams(layoutParams);
        icono.setGravity(Gravity.CENTER);
        icono.setTextColor(android.graphics.Color.parseColor(fontcolor));
        icono.setText(id_linea_mostrar);


        icono.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (size/2));
        ShapeDrawable fondo = new ShapeDrawable();
        fondo.getPaint().setColor(android.graphics.Color.parseColor(color));
        icono.setBackgroundDrawable(fondo);

        return icono;
    }
}
