/*
 * Holds a line id together with its background colour and font colour strings, set once in the
 * constructor and only read afterwards.
 */
package com.bratevio.segovia.Entities;

public class Color {


    private String id_linea;
    private String color;
    private String fontcolor;

    public Color(String id_linea, String color, String fontcolor) {

        this.id_linea = id_linea;
        this.color = color;
        this.fontcolor = fontcolor;
    }

    public String getIdLinea() {
        return id_linea;
    }

    public String getColor() {
        return color;
    }

    public String getFontColor() {
        return fontcolor;
    }

}
