package com.bratevio.segovia.QR;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Entities.Parada;
import com.bratevio.segovia.Estimaciones.FichaParada;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Camera screen that reads a QR code and opens the stop sheet for the stop whose id the code
 * carries. The host must be a SegoviaActivity, since every use of activity relies on that cast.
 */
public class ScannerFragment extends Fragment implements ZXingScannerView.ResultHandler {
    public static final String TAG = "ScannerFragment";
    private String result;
    private LinearLayout qrCameraLayout;
    private ZXingScannerView mScannerView;
    private ArrayList<Parada> paradas;
    private SegoviaActivity activity;
    /**
     * Request code that ties the camera permission prompt to onRequestPermissionsResult. Any int
     * works as long as both places use this constant.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMARA = 1003;
    /** Whether the camera is started: onPause releases it and onResume starts it again. */
    private boolean camaraActiva;
    public ScannerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (SegoviaActivity) getActivity();
        activity.showBar();
        // Built with the application context, so the view keeps no reference to the activity.
        mScannerView = new ZXingScannerView(getActivity().getApplicationContext());
        mScannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        Bundle bundleAnalytics = new Bundle();
        bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_ID, "ScannerFragment");
        bundleAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, "ScannerFragment");
        bundleAnalytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        activity.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleAnalytics);

        // Must run after mScannerView is created, because the granted branch starts the camera on
        // it straight away.
        checkPermissionsCamera();

        return mScannerView;
    }

    /**
     * Starts the camera at once if CAMERA is already granted. Otherwise the camera is started from
     * onRequestPermissionsResult after the user answers.
     */
    public void checkPermissionsCamera() {
        //Si no estan dados los permisos, se solicitan al usuario, en caso contrario, se continua ejecutando el codigo
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { //Se pregunta si se deben aceptar los permisos
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMARA);

        } else {
            if (mScannerView != null) {
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
                camaraActiva = true;
            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMARA: {
                // An empty grantResults means the prompt was cancelled, and that is handled the
                // same as a denial. After a denial the camera is asked for again only while the
                // system still shows the prompt, not once the user has denied it for good.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mScannerView.setResultHandler(this);
                    mScannerView.startCamera();
                    camaraActiva = true;
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMARA);
                }
                break;
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts again the camera that onPause released, if the permission is still granted.
        if (!camaraActiva && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            checkPermissionsCamera();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground.
        mScannerView.stopCamera();
        camaraActiva = false;
    }

    @Override
    public void handleResult(com.google.zxing.Result rawResult) {

        result = rawResult.getText();

        try {
            String qr = Uri.parse(result).toString();
            // Keeps only the text after the first "-", so "ABC-123" gives "123". With no "-",
            // indexOf returns -1 and the whole text is kept.
            qr = qr.substring(qr.indexOf("-") + 1);

            // Stop ids are compared as decimal strings, so codes longer than five characters are
            // rejected without searching the list.
            if (qr.length() <= 5) {
                paradas = activity.getParadas();
                boolean encontrada = false;

                for (int i = 0; i < paradas.size(); i++) {
                    Parada parada = paradas.get(i);

                    // The first stop whose id matches wins.
                    if (qr.equals(String.valueOf(parada.getId()))) {
                        FichaParada fichaParada = FichaParada.newInstance(null, parada);
                        activity.transitionToFragment(fichaParada, "StopTabFragment", true, true);
                        encontrada = true;
                        break;
                    }
                }
                // A code of no stop gets the same alert as a code that is too long.
                if (!encontrada) {
                    SegoviaUtils.alert(R.string.error, R.string.qr_incorrecto, getActivity(), new SegoviaUtils.OnDialogAceptCallback() {
                        @Override
                        public void onDialogAcept() {
                            activity.onBackPressed();
                        }
                    });
                }
            } else {
                SegoviaUtils.alert(R.string.error, R.string.qr_incorrecto, getActivity(), new SegoviaUtils.OnDialogAceptCallback() {
                    @Override
                    public void onDialogAcept() {
                        activity.onBackPressed();
                    }
                });
            }

        } catch (Exception e) {
            // Any failure while parsing or matching shows the same invalid-code alert and then
            // goes back.
            e.printStackTrace();
            SegoviaUtils.alert(R.string.error, R.string.qr_incorrecto, getActivity(), new SegoviaUtils.OnDialogAceptCallback() {
                @Override
                public void onDialogAcept() {
                    activity.onBackPressed();
                }
            });
        }
    }
}
