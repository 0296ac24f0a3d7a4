/*
 * Renders bus stop rows in one of three layouts, chosen once by the tipo constant. The first shows
 * nearby stops with distance and connecting lines. The second shows a selected line's stops with a
 * themed stop icon on that line's color. The third shows favorites with only the connecting lines
 * held in the stop's filters. getView fills the layout for tipo, stores the stop id as the row's
 * view id, and wires a click that hands the Parada to the OnParadaSelected callback. Nearby rows
 * read the user's position from SegoviaApplication.
 */
package com.bratevio.segovia.Entities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.SegoviaApplication;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.bratevio.segovia.Utils.TextViewPlus;
import com.bratevio.segovia.WS.ParadasCercanasWS;

import java.util.ArrayList;

public class ParadaAdapter extends ArrayAdapter<Parada> {
    /**
     * Values for tipo; any other value leaves v as convertView with nothing filled in.
     */
    public static final int TYPE_SINOPTICO = 0;
    public static final int TYPE_FAVORITO = 1;
    public static final int TYPE_PARADA_CERCANA = 2;

    private ArrayList<Parada> items;
    /**
     * Read only by the TYPE_SINOPTICO layout, which needs it non-null to set the icon background
     * color.
     */
    private Linea lineaselected;
    private OnParadaSelected callback;
    private SegoviaActivity activity;
    /**
     * Fixed for the adapter's life, so every row uses the same layout.
     */
    private final int tipo;
    
    //Al seleccionar una parada se ejecuta el método OnParadaSelected del callback
    public ParadaAdapter(Context contexto,int tipo, Linea linea,int textViewResourceId, ArrayList<Parada> item, SegoviaActivity activity, OnParadaSelected onclick) {
        super(contexto,textViewResourceId, item);
        this.items = item;
        this.lineaselected = linea;
        this.callback = onclick;
        this.tipo = tipo;
        this.activity = activity;
    }       
    
      
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {  
         // convertView is returned unchanged only when the stop is null; each tipo branch
         // otherwise inflates a new row.
         View v = convertView;
    	final Parada parada = items.get(position);
        ImageView icono = null;
        
        // The cast requires the application class to be SegoviaApplication; it supplies the
        // current latitude and longitude used for the distance.
        SegoviaApplication appContext = (SegoviaApplication)activity.getApplicationContext();
        
        if (parada != null) {
        	 // Theme number read once per row; only the TYPE_SINOPTICO branch uses it.
        	 final int tema = SegoviaUtils.getTema(getContext());
        	 if(tipo == TYPE_PARADA_CERCANA){
        		 v = LayoutInflater.from(this.getContext()).inflate(R.layout.custom_row_view_near_stops_2, null);
                 
                 TextViewPlus nombre = v.findViewById(R.id.nombre);
                 nombre.setText(parada.getNombre());
                 // The (int) cast drops the fraction, so 245.8 is shown as 245 followed by the
                 // metros string.
                 int distancia = (int)ParadasCercanasWS.distance(appContext.getLatitud(), appContext.getLongitud(), parada.getLatitud(), parada.getLongitud(), 'K');
                 LinearLayout fila = v.findViewById(R.id.fila); 
                 fila.setContentDescription(parada.getNombre()+" Distancia "+distancia+" "+this.getContext().getResources().getString(R.string.metros));
                 TextViewPlus dist = v.findViewById(R.id.distancia);
                 dist.setText(distancia+" "+this.getContext().getResources().getString(R.string.metros));
                 v.setId(parada.getId());
                 GridLayout correspondencias = v.findViewById(R.id.correspondencias);
                 TextView  correspondenciaTextView = null;
                 // Each connecting line is upper-cased and drawn as active. A 2 by 90 pixel
                 // divider follows each icon, and a null icon adds neither the icon nor its
                 // divider.
                 for(int i=0;i<parada.getCorrespondencias().size();i++){
                     String correspondencia = parada.getCorrespondencias().get(i).toUpperCase();
                     correspondenciaTextView = parada.generarIconoLineaCorrespondencia(this.getContext(),correspondencia,true,activity);
                     TextView division = new TextView(this.getContext());
                     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2,90);
                     params.setMargins(0, 2, 0, 2);
                     division.setLayoutParams(params);
                     if(correspondenciaTextView != null){
                         correspondencias.addView(correspondenciaTextView);
                         correspondencias.addView(division);
                     }
                 }
        	 }else if(tipo == TYPE_SINOPTICO){
        		 v = LayoutInflater.from(this.getContext()).inflate(R.layout.custom_row_info_paradas, null);
        		 TextView nombre = v.findViewById(R.id.text);   
                 nombre.setText(parada.getNombre());
                 LinearLayout fila = v.findViewById(R.id.fila); 
                 fila.setContentDescription(parada.getNombre());
                 v.setId(parada.getId());
                 icono = v.findViewById(R.id.icono2);
                
 				 
                 // Themes 1 to 4 pick their matching stop drawables; any other number falls back
                 // to the theme 1 icon.
                 switch(tema){  
                 case 1:
                	 icono.setImageResource(R.drawable.ic_bus_stop);
                	 break;
                 case 2:
                	 icono.setImageResource(R.drawable.ic_bus_stop_negro_amarillo);
                	 break;
                 case 3:
                	 icono.setImageResource(R.drawable.ic_bus_stop_blanco_violeta);
                	 break;
                 case 4:
                	 icono.setImageResource(R.drawable.ic_bus_stop_rojo_verde);
                	 break;
                	 default:
                		 icono.setImageResource(R.drawable.ic_bus_stop);
                		 break;
                 }   
                 // Color.parseColor takes #RRGGBB, #AARRGGBB or a supported color name and throws
                 // IllegalArgumentException on anything else.
                 icono.setBackgroundColor(Color.parseColor(lineaselected.getColor())); 
        	 }else if(tipo == TYPE_FAVORITO){
        		 v = LayoutInflater.from(this.getContext()).inflate(R.layout.custom_row_view_near_stops, null);
                 
                 TextViewPlus nombre = v.findViewById(R.id.nombre);
                 nombre.setText(parada.getNombre());
                 LinearLayout fila = v.findViewById(R.id.fila); 
                 fila.setContentDescription(parada.getNombre());
                 v.setId(parada.getId());
              
                 LinearLayout filtros = v.findViewById(R.id.filtros);
                 TextView  correspondenciaTextView = null;
                 // Unlike nearby rows, empty tokens are skipped here, only lines present in the
                 // stop's filters are shown, and the dividers are 80 pixels tall.
                 for(int i=0;i<parada.getCorrespondencias().size();i++){
                     String correspondencia = parada.getCorrespondencias().get(i).toUpperCase();
                     Log.d("token","token:"+correspondencia);
                     if(!correspondencia.equals("")){
                         // The name is compared after upper-casing, and contains is
                         // case-sensitive, so a filter must hold the upper-case name to match.
                         boolean isFiltroActivo = parada.getFiltros().contains(correspondencia);
                         if(isFiltroActivo){
                             correspondenciaTextView = parada.generarIconoLineaCorrespondencia(this.getContext(),correspondencia,isFiltroActivo,activity);
                             if(correspondenciaTextView != null){
                                 TextView division = new TextView(this.getContext());
                                 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2,80);
                                 params.setMargins(0, 2, 0, 2);
                                 division.setLayoutParams(params);
                                 filtros.addView(correspondenciaTextView);
                                 filtros.addView(division);
                             }
                         }
                     }
                 }
        	 }
             // The listener captures this row's Parada, so a tap reports the stop drawn at this
             // position.
             v.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (callback != null) {
                         callback.OnParadaSelected(parada);
                     }
                 }
             });
        }
        return v; 
    }

    public interface OnParadaSelected {
        public abstract void OnParadaSelected(Parada parada);
    }
}
