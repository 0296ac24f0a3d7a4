/*
 * Shows each Trayecto of a line as a row with its name and passes a tapped row's Trayecto to the
 * OnTrayectoSelected callback.
 */
package com.bratevio.segovia.Entities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Trayecto;
import com.bratevio.segovia.R;

import java.util.ArrayList;

public class TrayectoAdapter extends ArrayAdapter<Trayecto> {



    private ArrayList<Trayecto> items;
    private Linea lineaselected;
    private OnTrayectoSelected callback;

    //Al seleccionar un trayecto se ejecuta el método OnTrayectoSelected del callback
    public TrayectoAdapter(Context contexto, Linea linea, ArrayList<Trayecto> item, OnTrayectoSelected onclick) {
        // The row layout id is fixed here rather than taken as a parameter.
        super(contexto,R.layout.custom_row_view_trayecto, item);
        this.items = item;
        this.lineaselected = linea;
        this.callback = onclick;
    }      
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {         
    	final Trayecto trayecto = items.get(position);
        
        // For a null Trayecto, convertView is returned as is; otherwise a new row is inflated and
        // convertView is not reused.
        View v = convertView;
        if (trayecto != null) {
            v = LayoutInflater.from(this.getContext()).inflate(R.layout.custom_row_view_trayecto, null);
            TextView nombre = v.findViewById(R.id.text);
                    
            nombre.setText(trayecto.getNombre());
            
                
            // Captures this position's Trayecto; with a null callback a tap does nothing.
            v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 if (callback != null) {
	                        callback.OnTrayectoSelected(trayecto);
	                    }
					
				}
			});

         
        
        }

        return v;                
    }
    public interface OnTrayectoSelected {
        public abstract void OnTrayectoSelected(Trayecto trayecto);
    }
}
