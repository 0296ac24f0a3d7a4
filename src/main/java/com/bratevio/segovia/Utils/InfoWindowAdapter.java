/*
 * Fills a map marker's info window with the stop mapped to that marker: its name plus one line
 * icon per non-empty correspondence, each followed by a small spacer.
 */
package com.bratevio.segovia.Utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private TextView corresp;

    private Activity mContext;
    private SegoviaActivity activity;
    private HashMap<Marker, Parada> markers;



    InfoWindowAdapter(Activity context, HashMap<Marker, Parada> markers, SegoviaActivity activity) {

        mContext = context;
        this.markers=markers;
        this.activity = activity;
    }



    public View getInfoContents(Marker marker) {

        View view = mContext.getLayoutInflater().inflate(R.layout.custom_dialog_mapa, null);

        // The marker must be a key of markers, because the stop found here is used below without a
        // null check.
        Parada selectedMarker = markers.get(marker);

        TextView text =  view.findViewById(R.id.nombreparada);
        text.setText(selectedMarker.getNombre());

        LinearLayout cont = view.findViewById(R.id.contenedorCorrespondencias);


        for (int i = 0; i< selectedMarker.getCorrespondencias().size(); i++){

            // Tokens are uppercased and empty ones are skipped, so a list ["1", "", "c2"] adds
            // icons for "1" and "C2" only.
            String token = selectedMarker.getCorrespondencias().get(i).toUpperCase();
            Log.d("token", "token:" + token);

            if (! token.equals("")){
                corresp = selectedMarker.generarIconoLineaCorrespondencia(mContext, token, true, activity);

                TextView margen = new TextView(mContext);
                // Each spacer is 2 x 80 px with 2 px top and bottom margins, keeping consecutive
                // icons apart inside the container.
                LinearLayout.LayoutParams paramsMargen = new LinearLayout.LayoutParams(2, 80);
                paramsMargen.setMargins(0,2,0,2);

                margen.setLayoutParams(paramsMargen);

                cont.addView(corresp);
                cont.addView(margen);
            }



        }

        return view;
    }

    /**
     * Returning null keeps the map's default window frame, so the map asks getInfoContents for the
     * body instead.
     */
    public View getInfoWindow(Marker marker) {
        return null;
    }


}
