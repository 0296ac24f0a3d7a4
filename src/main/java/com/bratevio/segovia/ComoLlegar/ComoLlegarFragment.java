/*
 * Lets the user pick an origin and a destination, as free text with street autocomplete or from a
 * suggestion list, and opens Google Maps with directions between them. onCreateView inflates the
 * layout, wires the buttons, fonts, autocomplete fields and theme backgrounds, then logs a screen
 * event. On search, buscar checks both fields and turns suggestion names into coordinates through
 * coordenadas. If one side is the "my location" text, it first gets the device position through
 * Localizar, then calls abrirGoogleMaps.
 */
package com.bratevio.segovia.ComoLlegar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.Localizar;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.bratevio.segovia.Utils.TextViewPlus;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

public class ComoLlegarFragment extends Fragment 
{
	public final static String TAG = "HowToArriveFragment";
	/**
	 * Set in onCreate and used unchecked in onCreateView and every handler, so the fragment relies
	 * on onCreate having run first.
	 */
	private SegoviaActivity activity;
	private AutoCompleteTextView destino;
	private AutoCompleteTextView origen;
	private View rootView;

	public ComoLlegarFragment() 
	{
		setHasOptionsMenu(true);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		this.activity = (SegoviaActivity)getActivity();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Every setUp method reads rootView, so inflation must come first. attachToRoot is false
		// because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.como_llegar, container, false);
		activity.showBar();
		this.setUpBotones();
		// Assigns the origen and destino fields that invertir, buscar and the dialogs read;
		// setUpTheme runs inside it after the assignment.
		this.setUpAutocompleteTextViews();
		this.setUpTextViews();
		this.logFirebase();
		return rootView;
	}
	
	
	private void setUpBotones()
	{
		//setup boton_intercambiar
		ImageView btnIntercambiar = rootView.findViewById(R.id.btn_intercambiar);
		btnIntercambiar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				invertir();
			}
		});
		
		//setup boton_search
		LinearLayout btnSearch = rootView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				buscar();
			}
		});
		//setup button texto
		TextViewPlus buttonText = rootView.findViewById(R.id.button_text);
		buttonText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/CenturyGothicBold.ttf"));	
		
		//setup btn_origin
		ImageView btnOrigin = rootView.findViewById(R.id.btn_origin);
		btnOrigin.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mostrarListaOrigen();
			}
		});	
		
		//setup btn_destino
		ImageView btnDestino = rootView.findViewById(R.id.btn_destino);
		btnDestino.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mostrarListaDestino();
			}
		});	
		
		
	}
	
	
	private void setUpTextViews()
	{
		TextView text = rootView.findViewById(R.id.text);
		TextView text2 = rootView.findViewById(R.id.text2);
		text.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/CenturyGothic.ttf"));
		text2.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/CenturyGothic.ttf"));
		
	}
		
	
	private void setUpAutocompleteTextViews() 
	{
		this.origen = rootView.findViewById(R.id.campo1);
		this.destino = rootView.findViewById(R.id.campo2);
		origen.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/CenturyGothic.ttf"));
		destino.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/CenturyGothic.ttf"));
		
	    // A touch clears the "my location" text so the user can type an address at once. Returning
	    // false lets the normal focus and cursor handling still run.
	    this.origen.setOnTouchListener(new View.OnTouchListener() 
	    {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	            if (origen.getText().toString().equals(getResources().getString(R.string.mi_ubicacion)))
	            {
	            	origen.setText("");
	            }
	            return false;
	        }
	    });
	    
	    this.destino.setOnTouchListener(new View.OnTouchListener() 
	    {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	            if (destino.getText().toString().equals(getResources().getString(R.string.mi_ubicacion)))
	            {
	            	destino.setText("");
	            }
	            return false;
	        }
	    });
	    
		
		setUpTheme();
		
		//Defino el adapter
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.calles, R.layout.custom_spinner_dropdown_item);
		origen.setAdapter(adapter);
		destino.setAdapter(adapter);
		
		
	}
	
	
	private void setUpTheme()
	{
		// Themes 1 to 4 each pick a border drawable; any other value falls back to the same
		// drawable as theme 1.
		switch(SegoviaUtils.getTema(getContext()))
		{
			case 1:
				origen.setBackgroundResource(R.drawable.drw_border_autocomplete_textview);
				destino.setBackgroundResource(R.drawable.drw_border_autocomplete_textview);
				break;
			case 2:
				origen.setBackgroundResource(R.drawable.drw_border_autocomplete_textview_negro_amarillo);
				destino.setBackgroundResource(R.drawable.drw_border_autocomplete_textview_negro_amarillo);
				break;
			case 3:
				origen.setBackgroundResource(R.drawable.drw_border_autocomplete_textview_blanco_violeta);
				destino.setBackgroundResource(R.drawable.drw_border_autocomplete_textview_blanco_violeta);
				break;
			case 4:
				origen.setBackgroundResource(R.drawable.drw_border_autocomplete_textview_rojo_verde);
				destino.setBackgroundResource(R.drawable.drw_border_autocomplete_textview_rojo_verde);
				break;
			default:
				origen.setBackgroundResource(R.drawable.drw_border_autocomplete_textview);
				destino.setBackgroundResource(R.drawable.drw_border_autocomplete_textview);
				break;
		}
	}
	
	
	/**
	 * Swaps the two fields. A moved value gets a trailing space unless it is empty, is the "my
	 * location" text or already ends in a space. Example: origen "Plaza", destino "" gives origen
	 * "" and destino "Plaza ".
	 */
	private void invertir()
	{
		// Both values are read before either field is written, because origen is overwritten
		// before destino is set.
		String o = this.origen.getText().toString();
		String d = this.destino.getText().toString();
			
		if (d.equals(""))
		{
			this.origen.setText(this.destino.getText().toString());
		}
		else
		{
			// The last-character check is only reached with d non-empty, so substring(length-1)
			// cannot fail here.
			if (d.equals(getResources().getString(R.string.mi_ubicacion)) || d.substring(d.length()-1).equals(" "))
			{
				this.origen.setText(this.destino.getText().toString());
			}
			else
			{
				this.origen.setText(this.destino.getText().toString() + " ");
			}
		}
			
		if (o.equals(""))
		{
			this.destino.setText(o);
		}
		else
		{
			if (o.equals(getResources().getString(R.string.mi_ubicacion)) || o.substring(o.length()-1).equals(" "))
			{
				this.destino.setText(o);
			}
			else
			{
				this.destino.setText(o + " ");
			}
		}			
		
	}
	
	
	private void mostrarListaDestino()
	{
		// Entries other than index 0 are written with a trailing space, in the same form invertir
		// produces. Index 0 is written as is.
		final String[] arraySugerencias = getResources().getStringArray(R.array.sugerencias);
		//Diseño del dialog
		Context context = getContext();
		// Throws NullPointerException rather than building a dialog when the fragment has no
		// context.
		Objects.requireNonNull(context);
		
		AlertDialog.Builder listaDestino = new AlertDialog.Builder(context);
		listaDestino.setTitle(getResources().getString(R.string.seleccionar_destino)+":");

		listaDestino.setItems(arraySugerencias,new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog,int which) 
			{
				if (which != 0)
				{
					destino.setText(arraySugerencias[which] + " ");
				}
				else
				{
					destino.setText(arraySugerencias[which]);
				}
			}
		});
		AlertDialog listaDestinos = listaDestino.create();
		listaDestinos.show();
	}
	
	
	
	
	private void mostrarListaOrigen()
	{
		final String[] arraySugerencias = getResources().getStringArray(R.array.sugerencias);
		//Diseño del listDialog
		Context context = getContext();
		Objects.requireNonNull(context);
		
		AlertDialog.Builder listaOrigen = new AlertDialog.Builder(context);
		listaOrigen.setTitle(getResources().getString(R.string.seleccionar_origen)+":");

		listaOrigen.setItems(arraySugerencias, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog,int which) 
			{
				if (which != 0)
				{
					origen.setText(arraySugerencias[which]+" ");
				}
				else
				{
					origen.setText(arraySugerencias[which]);
				}
			}
		});
		AlertDialog listaOrigenes = listaOrigen.create();
		listaOrigenes.show();
	}

	
	private void buscar()
	{
		String o = this.origen.getText().toString();
		String d = this.destino.getText().toString();
		// Each address is capped at 100 characters before it is compared or put in the Maps URL.
		if (o.length() > 100)
		{
			o = o.substring(0,100); 
		}
		if (d.length() > 100)
		{
			d = d.substring(0,100); 
		}
		if (o.equals("") || d.equals(""))
		{
			// The alert's accept callback calls activity.onBackPressed.
			SegoviaUtils.alert(R.string.aviso, R.string.direcciones, getActivity(),new SegoviaUtils.OnDialogAceptCallback() 
			{
				@Override
				public void onDialogAcept() 
				{
					activity.onBackPressed();
				}
			});
		}
		else
		{
			// The comparison uses the raw text, so "Plaza" and "Plaza " count as different
			// addresses.
			if (o.equals(d))
			{
				SegoviaUtils.alert(R.string.error, R.string.direcciones_iguales, getActivity(),new SegoviaUtils.OnDialogAceptCallback() 
				{
					@Override
					public void onDialogAcept() 
					{
						activity.onBackPressed();
					}
				});
			}
			else
			{
				// If both fields were "my location" the equality check above has already caught
				// it, so exactly one side holds it here.
				if (o.equals(getResources().getString(R.string.mi_ubicacion)) || d.equals(getResources().getString(R.string.mi_ubicacion)))
				{
					if (o.equals(getResources().getString(R.string.mi_ubicacion)))
					{
						// The destination is resolved to coordinates now, before the asynchronous
						// location request, and kept final so the listener can capture it.
						final String finalDestino = coordenadas(d);
						
						
						Localizar.OnLocationSuccess listener = new Localizar.OnLocationSuccess() 
						{
							@Override
							public void OnLocationSuccess(Location loc) 
							{
								// Builds "latitude,longitude", for example "40.95,-4.12", which
								// Maps takes as the start point in place of a text address.
								final String coordenadasActuales = loc.getLatitude() + "," + loc.getLongitude();
								abrirGoogleMaps(coordenadasActuales,finalDestino);
							}
							
							@Override
							public void OnLocationError(int error) 
							{
								// Hides the activity's progress indicator before showing the
								// location error.
								activity.hideProgress();
								activity.alert(R.string.error, R.string.error_localizacion, activity);
							}
						};
						// The result arrives only through the listener; nothing is returned here.
						new Localizar(activity,listener, true);
					}
					else if (d.equals(getResources().getString(R.string.mi_ubicacion)))
					{
						final String finalOrigen = coordenadas(o);
						
						Localizar.OnLocationSuccess listener = new Localizar.OnLocationSuccess() 
						{
							@Override
							public void OnLocationSuccess(Location loc) 
							{
								final String coordenadasActuales = loc.getLatitude() + "," + loc.getLongitude();
								abrirGoogleMaps(finalOrigen,coordenadasActuales);
							}
							@Override
							public void OnLocationError(int error) 
							{
								activity.hideProgress();
								activity.alert(R.string.error, R.string.error_localizacion, activity);
							}
						};
						new Localizar(activity,listener, true);
					}
				}	
				else
				{
					// With no "my location" side, both addresses are resolved at once and Maps
					// opens without a location request.
					o = coordenadas(o);
					d = coordenadas(d);
					this.abrirGoogleMaps(o,d);
				}
			}
		}
	}
	
	
	private void abrirGoogleMaps(String o,String d)
	{
		// If Maps is not installed, the user gets error_maps. If it is installed but the launch
		// throws, the catch shows error_maps_2.
		if (activity.isGoogleMapsInstalled())
		{
			try
			{
				// saddr and daddr carry the origin and destination strings as passed in, either
				// coordinates or text. The other query parameters are constant.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="+o+"&daddr="+d+"&dirflg=r&view=text&t=m&lci=transit&z=14"));
				// Sends the intent straight to the Maps app activity rather than letting the
				// system choose a handler.
				intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
				Objects.requireNonNull(activity);
				activity.startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				activity.alert(R.string.error, R.string.error_maps_2, activity);
			}
		}
		else
		{
			activity.alert(R.string.error, R.string.error_maps, activity);
		}
	}


	/**
	 * Looks up a place name in the suggestion list and returns its coordinates. Both sides are
	 * trimmed, so "Plaza " matches the entry "Plaza" at index i and returns sugerencias_coords[i].
	 * The two arrays must stay aligned by index. The first match wins, and unmatched text comes
	 * back untrimmed.
	 */
	private String coordenadas(String s)
	{
		final String[] arraySugerencias = getResources().getStringArray(R.array.sugerencias);
		final String[] arraySugerenciasCoords = getResources().getStringArray(R.array.sugerencias_coords);
		boolean encontrado = false;
		// Defaults to the input before trimming, so free-text addresses reach the URL exactly as
		// typed.
		String coordenadas = s;
		s = s.trim();
		for(int i=0;i<arraySugerencias.length && !encontrado;i++)
		{
			if (s.equals(arraySugerencias[i].trim()))
			{
				coordenadas = arraySugerenciasCoords[i];
				encontrado = true;
			}
		}
		return coordenadas;
	}
	
	
	//EVENT TRACKING
	private void logFirebase()
	{
		// Logs a SELECT_CONTENT event with TAG as both item id and name, through the activity's
		// analytics instance.
		Bundle bun = new Bundle();
		bun.putString(FirebaseAnalytics.Param.ITEM_ID, ComoLlegarFragment.TAG);
		bun.putString(FirebaseAnalytics.Param.ITEM_NAME, ComoLlegarFragment.TAG);
		bun.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
		activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bun);
	}
	
	
}
