/*
 * Lists the stops stored in the local database through an ORMLite DAO, treating every stored row
 * as a favourite. When there is at least one, the add prompt is hidden, and tapping a stop opens
 * FichaParada with no line. When there are none, the prompt stays visible. Both the prompt layout
 * and its button open the stop search screen. Each view creation also logs a screen event to
 * Firebase.
 */
package com.bratevio.segovia.Favoritos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Entities.adapters.ParadaAdapter;
import com.bratevio.segovia.Estimaciones.FichaParada;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.TiemposLlegada.TiemposLlegadaBuscarParada;
import com.bratevio.segovia.Utils.db.SegoviaDatabaseHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ParadasFavoritas extends Fragment {

    public static final String TAG = "FavouritesFragment";

    private SegoviaActivity activity;
    private ListView listView;
    private View rootView;
    private LinearLayout layout_add_fav;
    private Button btn_add_fav;
    private Dao<Parada, Integer> paradasDao;

    public ParadasFavoritas() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (SegoviaActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.paradas_favoritas, container, false);

        activity.showBar();

        // This must run before getParadasFavoritas, which hides layout_add_fav and so needs the
        // field set here.
        setUpAddFav();

        getParadasFavoritas();

        //Analitics

        logFirebase();
        return rootView;
    }

    private void setUpAddFav() {
        btn_add_fav = rootView.findViewById(R.id.btn_add_fav);
        btn_add_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TiemposLlegadaBuscarParada tiemposLlegadaBuscarParada = new TiemposLlegadaBuscarParada();
                activity.transitionToFragment(tiemposLlegadaBuscarParada, "TimeArrivalSearchStopFragment", true, false);
            }
        });

        layout_add_fav = rootView.findViewById(R.id.layout_add_fav);
        layout_add_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TiemposLlegadaBuscarParada tiemposLlegadaBuscarParada = new TiemposLlegadaBuscarParada();
                activity.transitionToFragment(tiemposLlegadaBuscarParada, "TimeArrivalSearchStopFragment", true, false);
            }
        });
    }

    private void getParadasFavoritas() {
        // Shared helper instance; the DAO below comes from it.
        SegoviaDatabaseHelper databaseHelper = SegoviaDatabaseHelper.getInstance(activity);
        try {
            paradasDao = databaseHelper.getParadasDao();

            // Query for all Parada objects.
            List<Parada> paradasList = paradasDao.queryForAll();

            // On an empty list, or when the query throws, the prompt stays and the list gets no
            // adapter.
            if (paradasList.size() > 0) {

                layout_add_fav.setVisibility(View.GONE);

                // The query result is copied into an ArrayList for the adapter; the third argument
                // is passed as null.
                ParadaAdapter adapter = new ParadaAdapter(getActivity(), ParadaAdapter.TYPE_FAVORITO, null, R.layout.custom_row_view_near_stops, new ArrayList<>(paradasList), activity, new ParadaAdapter.OnParadaSelected() {
                    @Override
                    public void OnParadaSelected(Parada parada) {
                        // A null first argument means no line is chosen when the stop sheet opens.
                        FichaParada fichaParada = FichaParada.newInstance(null, parada);
                        activity.transitionToFragment(fichaParada, "StopTabFragment", true, false);
                    }
                });
                listView = rootView.findViewById(R.id.listaFavoritas);
                listView.setAdapter(adapter);
            }

        } catch (SQLException e) {

            e.printStackTrace();

        }
    }

    private void logFirebase() {
        Bundle data = new Bundle();
        data.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        data.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        // The same three keys are logged with the fragment TAG on every onCreateView, not only the
        // first.
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, data);
    }
}
