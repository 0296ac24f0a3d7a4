/*
 * Lets the user pick a bus stop or a line and opens the matching screen. onCreateView reads the
 * theme id to style the search field and the QR box. It fills the line list and the stop
 * autocomplete from the lists held by SegoviaActivity, and fills in the search text when an
 * argument was passed. Choosing a suggestion maps it back to a Parada and opens its FichaParada;
 * choosing a line opens SeleccionTrayecto; the QR box opens ScannerFragment. onCreate must run
 * before onCreateView, because the view code relies on the activity it caches.
 */
package com.bratevio.segovia.TiemposLlegada;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Entities.adapters.LineaAdapter;
import com.bratevio.segovia.Estimaciones.FichaParada;
import com.bratevio.segovia.InformacionLineas.SeleccionTrayecto;
import com.bratevio.segovia.QR.ScannerFragment;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TiemposLlegadaBuscarParada extends Fragment{
    public static final String TAG = "TimeArrivalSearchStopFragment";
    public static final String ARGUMENT_TAG_STR_POSTE = "ARGUMENT_TAG_STR_POSTE";

    private AutoCompleteTextView nombre_parada;

    private SegoviaActivity activity;

    /**
     * Starts empty and is replaced in onCreateView by the activity's stop list, which
     * updateSearchStop and the suggestion listener then read.
     */
    private ArrayList<Parada> paradas = new ArrayList<>();
    private ArrayList<Linea> lineas = new ArrayList<>();
    private ListView listView;

    /**
     * Backs the autocomplete adapter with one name per stop, in the same order as paradas;
     * updateSearchStop clears and refills it.
     */
    private List<String> paradas_String = new ArrayList<>();

    public TiemposLlegadaBuscarParada() {
        setHasOptionsMenu(true);
    }

    public static TiemposLlegadaBuscarParada newInstance(String strPoste){
        TiemposLlegadaBuscarParada myFragment = new TiemposLlegadaBuscarParada();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_TAG_STR_POSTE, strPoste);
        myFragment.setArguments(args);
        return myFragment;
    }

    public static TiemposLlegadaBuscarParada newInstance() {
        Bundle args = new Bundle();
        TiemposLlegadaBuscarParada myFragment = new TiemposLlegadaBuscarParada();
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Cached for onCreateView, hideKeyboard and every click listener below, which all reach
        // the stop and line data through it.
        activity = (SegoviaActivity) getActivity();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.tiempo_llegada_buscar_parada, container, false);

        activity.showBar();

        Context context = Objects.requireNonNull(getContext());
        // The theme id chooses the switch case below; ids 1 to 4 each have their own look, and any
        // other value gets the same look as 1.
        int idTema = SegoviaUtils.getTema(context);

        nombre_parada = layout.findViewById(R.id.nombre_parada);
        TextView codigo_qr = layout.findViewById(R.id.codigo_qr_texto);

        // The font is loaded from the assets again on every view creation, once for each of the
        // two text views.
        nombre_parada.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/CenturyGothic.ttf"));


        codigo_qr.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/CenturyGothic.ttf"));
        nombre_parada.setHint(getResources().getString(R.string.buscar_nombre_codigo));

        listView = layout.findViewById(R.id.listaLineas);

        RelativeLayout codigoQR = layout.findViewById(R.id.codigo_qr);

        switch (idTema) {
            case (1):
                nombre_parada.setBackgroundResource(R.drawable.drw_autocomplete_textview);
                codigoQR.setBackgroundResource(R.drawable.drw_autocomplete_textview);

                nombre_parada.setHintTextColor(getResources().getColor(R.color.grey_medium));

                break;
            case (2):
                nombre_parada.setBackgroundResource(R.drawable.drw_autocomplete_textview_negro_amarillo);
                codigoQR.setBackgroundResource(R.drawable.drw_autocomplete_textview_negro_amarillo);

                nombre_parada.setHintTextColor(getResources().getColor(R.color.visual_yellow));
                break;
            case (3):
                nombre_parada.setBackgroundResource(R.drawable.drw_autocomplete_textview_blanco_violeta);
                codigoQR.setBackgroundResource(R.drawable.drw_autocomplete_textview_blanco_violeta);

                nombre_parada.setHintTextColor(getResources().getColor(R.color.white));
                break;
            case (4):
                nombre_parada.setBackgroundResource(R.drawable.drw_autocomplete_textview_rojo_verde);
                codigoQR.setBackgroundResource(R.drawable.drw_autocomplete_textview_rojo_verde);

                nombre_parada.setHintTextColor(getResources().getColor(R.color.visual_red));
                break;
            default:
                nombre_parada.setBackgroundResource(R.drawable.drw_autocomplete_textview);
                codigoQR.setBackgroundResource(R.drawable.drw_autocomplete_textview);

                nombre_parada.setHintTextColor(getResources().getColor(R.color.grey_medium));
                break;
        }


        // A new ScannerFragment is built on each tap; it asks for the camera permission and turns
        // the scanned code into a stop on its own.
        codigoQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScannerFragment scannerFragment = new ScannerFragment();
                activity.transitionToFragment(scannerFragment, ScannerFragment.TAG, false, false);
            }
        });

        // Must come after listView is found above, because updateListLineas sets its adapter.
        lineas = activity.getLineas();
        updateListLineas();

        // Must come after nombre_parada is found, because updateSearchStop attaches the adapter
        // and the listener to it.
        paradas = activity.getParadas();
        updateSearchStop();

        // Only the newInstance(strPoste) path stores this key; the no-argument newInstance passes
        // an empty bundle, so the field stays blank.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARGUMENT_TAG_STR_POSTE)) {
                nombre_parada.setText(getArguments().getString(ARGUMENT_TAG_STR_POSTE));
            }
        }


        // Logged on every view creation, including a return to this screen, with TAG as both item
        // id and name.
        Bundle bundleAnalytics = new Bundle();
        bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        bundleAnalytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleAnalytics);

        return layout;
    }

    /**
     * Hides the soft keyboard through the focused view's window token. If nothing has focus it
     * returns without doing anything. It is called after a stop is chosen.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = activity.getCurrentFocus();
        if (v == null) return;

        Objects.requireNonNull(inputManager);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void updateListLineas() {
        // Each line row, when tapped, opens SeleccionTrayecto built for that Linea.
        LineaAdapter adapterLinea = new LineaAdapter(getActivity(), R.layout.custom_row_view_infolineas, lineas, new LineaAdapter.OnLineaSelected() {
            @Override
            public void onLineaSelected(Linea linea) {
                SeleccionTrayecto seleccionTrayecto = SeleccionTrayecto.newInstance(linea);
                activity.transitionToFragment(seleccionTrayecto, "RoutesJourneyFragment", true, false);
            }
        });

        listView.setAdapter(adapterLinea);
    }

    /**
     * Rebuilds the suggestions from paradas. If paradas is null the list stays empty but the
     * adapter and listener are still attached. Calling it again replaces both.
     */
    public void updateSearchStop() {
        paradas_String.clear();

        if (paradas != null) {
            for (int i = 0; i < paradas.size(); i++) {
                Parada parada = paradas.get(i);

                paradas_String.add(parada.getNombre());
            }
        }

        // requireNonNull throws if the fragment is no longer attached to an activity.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Objects.requireNonNull(getActivity()), android.R.layout.simple_spinner_item, android.R.id.text1, paradas_String);
        nombre_parada.setAdapter(adapter);

        nombre_parada.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Takes the text before the first space as the stop code. For example, choosing
                // "123 Plaza Mayor" gives "123", which is then compared with
                // String.valueOf(getId()). A match therefore needs the stop name to begin with its
                // id followed by a space.
                String codParada = (parent.getItemAtPosition(position).toString().split(" "))[0];

                Log.d("Cod parada", "Cod parada"+codParada);

                // The scan stops at the first stop whose id matches. If none matches, nothing
                // opens and the keyboard stays shown.
                for (int i = 0; i < paradas.size(); i++) {
                    Parada parada = paradas.get(i);

                    if (codParada.equals(String.valueOf(parada.getId()))) {
                        FichaParada fichaParada = FichaParada.newInstance(null, parada);
                        activity.transitionToFragment(fichaParada, "StopTabFragment", true, false);
                        hideKeyboard();
                        break;
                    }
                }
            }
        });
    }



}
