/*
 * Builds list rows of arrival estimates. For each EstimacionRow, getView asks the SegoviaActivity
 * for the row's Color, finds the line whose id matches that color's line id, and places that
 * line's icon beside the estimate and destination text. The activity given to the constructor is
 * queried on every getView call for colors, lines and window metrics.
 */
package com.bratevio.segovia.Entities.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevio.segovia.Entities.Color;
import com.bratevio.segovia.Entities.EstimacionRow;
import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;

import java.util.ArrayList;

public class EstimacionRowAdapter extends ArrayAdapter<EstimacionRow> {

	/**
	 * Indexed by position in getView; it is the same list handed to the superclass.
	 */
	private ArrayList<EstimacionRow> items;
	private SegoviaActivity activity;
	private LayoutInflater inflater;  

	public EstimacionRowAdapter(Context contexto, SegoviaActivity act, int textViewResourceId, ArrayList<EstimacionRow> item) {
		super(contexto,textViewResourceId, item);
		this.activity = act;
		this.items = item;
		this.inflater = (LayoutInflater) contexto.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}  

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) { 
		// Each call inflates a new row and ignores convertView, so the icon container starts empty
		// and an icon added below never stacks on one from an earlier position.
		View row=inflater.inflate(R.layout.custom_row_view_estimaciones, null);
		// Any exception in this block is printed and the row is still returned with whatever was
		// set before it was thrown.
		try{  
			EstimacionRow item = items.get(position);
			Color color = this.activity.getColor(item.getId());
			LinearLayout icono = row.findViewById(R.id.icono);
			Linea linea = null;
			// There is no break, so if several lines share the color's line id, the last one in
			// the list is used.
			for(Linea l:this.activity.getLineas()){
				if(color.getIdLinea().equals(l.getIdLinea())){
					linea = l;
				}
			}
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			TextView nombreLinea = null;
			if(linea!=null){
				// Only low density passes 15 as the last argument; every other density, including
				// the default, passes 60. The size is 35 dp in pixels, e.g. 35 × 1.5 = 52.5,
				// truncated to 52 on a 1.5 density screen.
				switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:				
					nombreLinea = linea.generarIconoLinea(getContext(),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35, getContext().getResources().getDisplayMetrics()),15);
					break;
				case DisplayMetrics.DENSITY_MEDIUM:				
					nombreLinea = linea.generarIconoLinea(getContext(),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35, getContext().getResources().getDisplayMetrics()),60);
					break;
				case DisplayMetrics.DENSITY_HIGH:
					nombreLinea = linea.generarIconoLinea(getContext(),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35, getContext().getResources().getDisplayMetrics()),60);
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					nombreLinea = linea.generarIconoLinea(getContext(),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35, getContext().getResources().getDisplayMetrics()),60);
					break;
				default:
					nombreLinea = linea.generarIconoLinea(getContext(),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35, getContext().getResources().getDisplayMetrics()),60);
					break;
				}
			}
			// A line missing from the activity's lines gets no icon; the row still shows its times.
			if(nombreLinea!=null) icono.addView(nombreLinea);
			TextView minutos = row.findViewById(R.id.minutos);
			TextView destino = row.findViewById(R.id.destino);
			minutos.setText(item.getEstimacion());
			destino.setText(item.getDestino());					
		}
		catch(Exception e){e.printStackTrace();};
		return row;  
	}  
}
