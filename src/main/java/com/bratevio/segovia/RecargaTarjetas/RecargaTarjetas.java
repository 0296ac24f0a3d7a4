/*
 * Shows the card-recharge screen. onCreate caches the hosting SegoviaActivity. onCreateView then
 * inflates the layout, asks that activity to show its bar, and wires the search button to open
 * URL_INFO through an ACTION_VIEW intent, which passes the address to whichever app handles it.
 */
package com.bratevio.segovia.RecargaTarjetas;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;

public class RecargaTarjetas extends Fragment {
    public static final String TAG = "RechargeCardsFragment";
    public static final String ARGUMENT_TAG_STR_POSTE = "ARGUMENT_TAG_STR_POSTE";
    /**
     * The search button built in onCreateView opens this address, so changing it changes where
     * that button leads.
     */
    public static final String URL_INFO = "https://transit.example/tarifas-y-bonos";
    private SegoviaActivity activity;

    public RecargaTarjetas() {
        setHasOptionsMenu(true);
    }

    public static RecargaTarjetas newInstance(String strPoste){
        RecargaTarjetas myFragment = new RecargaTarjetas();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_TAG_STR_POSTE, strPoste);
        myFragment.setArguments(args);
        return myFragment;
    }

    public static RecargaTarjetas newInstance() {
        Bundle args = new Bundle();
        RecargaTarjetas myFragment = new RecargaTarjetas();
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Cached here because onCreateView calls showBar on it. The cast throws ClassCastException
        // if the host is not a SegoviaActivity.
        activity = (SegoviaActivity) getActivity();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.recarga_tarjetas, container, false);

        activity.showBar();

        LinearLayout btnSearch = layout.findViewById(R.id.btn_search);
        // Each tap starts a new external viewer; the fragment itself keeps no state about it.
        btnSearch.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_INFO)));
        });

        return layout;
    }
}
