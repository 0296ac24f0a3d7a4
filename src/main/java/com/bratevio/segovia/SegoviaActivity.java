package com.bratevio.segovia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bratevio.segovia.Entities.Color;
import com.bratevio.segovia.Entities.Linea;
import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.bratevio.segovia.Utils.TextSliderViewIncidencia;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The only activity: it hosts every screen as a fragment in its container and keeps the data
 * that the screens share.
 */
public class SegoviaActivity extends AppCompatActivity {

    private ArrayList<Linea> lineas;
    private ArrayList<Parada> paradas;
    private ArrayList<Color> colores = new ArrayList<>();
    private ArrayList<TextSliderViewIncidencia> publicidadActual;
    private Parada paradaSeleccionada;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language and theme are applied before any view is inflated.
        SegoviaUtils.loadIdioma(this);
        SegoviaUtils.loadTema(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.segovia_activity);
        // the manifest's label was read before the language was applied
        setTitle(R.string.app_name);

        if (savedInstanceState == null) {
            transitionToFragment(new PrincipalFragment(), PrincipalFragment.TAG, false, false);
        }
    }

    /**
     * Shows the fragment in the container. With addToBackStack the step can be undone with back;
     * allowStateLoss commits even when the state has already been saved, for screens opened from
     * a callback that may come after the activity has stopped (a scanned code, an alert).
     */
    public void transitionToFragment(Fragment fragment, String tag, boolean addToBackStack, boolean allowStateLoss) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    public void showBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    public void showProgress(final String mensaje) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress == null) {
                    progress = new ProgressDialog(SegoviaActivity.this);
                    progress.setCancelable(false);
                }
                progress.setMessage(mensaje);
                if (!progress.isShowing() && !isFinishing()) {
                    progress.show();
                }
            }
        });
    }

    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    public void alert(int titulo, int mensaje, Context context) {
        SegoviaUtils.alert(titulo, mensaje, context);
    }

    public ArrayList<Linea> getLineas() {
        return lineas;
    }

    public void setLineas(ArrayList<Linea> lineas) {
        this.lineas = lineas;
    }

    public ArrayList<Parada> getParadas() {
        return paradas;
    }

    public void setParadas(ArrayList<Parada> paradas) {
        this.paradas = paradas;
    }

    public void setColores(ArrayList<Color> colores) {
        this.colores = colores;
    }

    /**
     * The colours stored for the line, or null when it has none.
     */
    public Color getColor(String idLinea) {
        for (Color color : colores) {
            if (color.getIdLinea().equals(idLinea)) {
                return color;
            }
        }
        return null;
    }

    /**
     * The line id as it is shown: "007" gives "7".
     */
    public String filtrarIDLinea(String idLinea) {
        while (idLinea.length() > 0 && idLinea.substring(0, 1).equals("0")) {
            idLinea = idLinea.substring(1);
        }
        return idLinea;
    }

    /**
     * The loaded line whose id or shown id equals the given one, or null.
     */
    public Linea searchLineaByID(String idLinea) {
        if (lineas != null) {
            for (Linea linea : lineas) {
                if (idLinea.equals(linea.getIdLinea()) || idLinea.equals(linea.getId_linea_mostrar())) {
                    return linea;
                }
            }
        }
        return null;
    }

    public void setParadaSeleccionada(Parada paradaSeleccionada) {
        this.paradaSeleccionada = paradaSeleccionada;
    }

    public ArrayList<TextSliderViewIncidencia> getPublicidadActual() {
        return publicidadActual;
    }

    public void setPublicidadActual(ArrayList<TextSliderViewIncidencia> publicidadActual) {
        this.publicidadActual = publicidadActual;
    }

    /**
     * Downloads and decodes an image; null when it cannot. Call it off the UI thread.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection conexion = (HttpURLConnection) new URL(src).openConnection();
            conexion.setConnectTimeout(10000);
            conexion.setReadTimeout(10000);
            try (InputStream entrada = conexion.getInputStream()) {
                return BitmapFactory.decodeStream(entrada);
            } finally {
                conexion.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isGoogleMapsInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public FirebaseAnalytics getFirebase() {
        return FirebaseAnalytics.getInstance(this);
    }
}
