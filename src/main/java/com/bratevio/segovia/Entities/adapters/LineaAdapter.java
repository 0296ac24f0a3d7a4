/*
 * Lists lines with their name and icon and supports search by name. The full list stays in lineas,
 * while filteredData holds what is shown. ItemFilter builds a new list from lineas and swaps it
 * into filteredData, after which getCount, getItem and getView all read the filtered list. Tapping
 * a row hands its Linea to the OnLineaSelected callback.
 */
package com.bratevio.segovia.Entities.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.R;

import java.util.ArrayList;
import java.util.List;

public class LineaAdapter extends ArrayAdapter<Linea> implements Filterable{

	private Context mContext;
	/**
	 * Full unfiltered list; the filter always searches this, so widening a query after narrowing
	 * it brings lines back.
	 */
	private ArrayList<Linea> lineas;
	/**
	 * Starts as the same list as lineas, so every line is shown before any filtering.
	 */
	private ArrayList<Linea> filteredData = null;
	private ItemFilter mFilter = new ItemFilter();
	private OnLineaSelected callback;

	public LineaAdapter(Context context, int textViewResourceId, ArrayList<Linea> lineas,OnLineaSelected callback) {
		super(context, textViewResourceId, lineas);
		this.callback = callback;
		mContext = context;
		this.lineas = lineas;
		this.filteredData = lineas;
	}

	public int getCount() {
		if (filteredData == null) {
			return 0;
		} else {
			return filteredData.size();
		}
	}

	/**
	 * Positions refer to the filtered list, not to lineas.
	 */
	public Linea getItem(int position) {
		return filteredData.get(position);
	}

	/**
	 * The id is just the position, so the same line gets a different id when the filter changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so the icon is always added to an empty container.
		View v = LayoutInflater.from(this.getContext()).inflate(R.layout.custom_row_view_infolineas, null);


		final Linea linea = this.filteredData.get(position);

		if (linea != null) {
			TextView nombre = v.findViewById(R.id.text);
			LinearLayout iconoLinea	= v.findViewById(R.id.icono);
			TextView icono = null;
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			nombre.setText(linea.getNombre());
			// Only low density passes 15 as the last argument; all others pass 60. The icon size
			// is 35 dp in pixels, e.g. 70 on a density 2.0 screen.
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:				
				icono = linea.generarIconoLinea(getContext(),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35, getContext().getResources().getDisplayMetrics()),15);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:				
				icono = linea.generarIconoLinea(getContext(),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35, getContext().getResources().getDisplayMetrics()),60);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				icono = linea.generarIconoLinea(getContext(),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35, getContext().getResources().getDisplayMetrics()),60);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				icono = linea.generarIconoLinea(getContext(),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35, getContext().getResources().getDisplayMetrics()),60);
				break;
			default:
				icono = linea.generarIconoLinea(getContext(),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35, getContext().getResources().getDisplayMetrics()),60);
				break;
			}
			iconoLinea.addView(icono); 
		}
		// The listener captures the Linea taken from filteredData at this position, so while a
		// filter is active the callback receives the line the user actually sees.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onLineaSelected(linea);
				}
			}
		});
		return v;
	}

	public interface OnLineaSelected {
		public abstract void onLineaSelected (Linea linea);
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Case-insensitive substring match. The query "NOC" becomes "noc" and matches a name
			// "Nocturno" lowered to "nocturno". An empty query matches every line because
			// contains("") is true.
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			final List<Linea> list = lineas;

			int count = list.size();
			final ArrayList<Linea> nlist = new ArrayList<Linea>(count);

			Linea linea ;

			for (int i = 0; i < count; i++) {

				linea = list.get(i);

				if (linea.getNombre().toLowerCase().contains(filterString)) {
					nlist.add(linea);
				}

			}

			results.values = nlist;
			results.count = nlist.size();

			return results;			

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread after filtering; replacing the shown list and notifying
			// redraws the rows from it.
			filteredData = (ArrayList<Linea>) results.values;
			notifyDataSetChanged();
		}
	}
}
