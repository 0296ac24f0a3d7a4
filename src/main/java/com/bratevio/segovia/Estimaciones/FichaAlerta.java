/*
 * Edits one stop alert and saves it as the only stored alert. The screen reads the Alerta from its
 * arguments, deletes every stored alert, then binds the stop name, a line spinner, a lead-time
 * seek bar and a start-time picker. Each of these controls writes its choice straight into the
 * same selectedAlerta object. The accept button saves that object through the DAO fetched while
 * deleting, starts the alert service in the foreground and leaves the screen.
 */
package com.bratevio.segovia.Estimaciones;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bratevio.segovia.Entities.Alerta;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.SegoviaUtils;
import com.bratevio.segovia.Utils.TextViewPlus;
import com.bratevio.segovia.Utils.alertas.AlertService;
import com.bratevio.segovia.Utils.db.SegoviaDatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class FichaAlerta extends Fragment {

    public static final String ARGUMENT_TAG_ALERTA = "Alerta";
    public static final String TAG = "ParadaAlertaFragment";
    private View rootView;
    private SegoviaActivity activity;
    private Alerta selectedAlerta;
    private SeekBar seekBar_minutos;
    private TextView edit_desde_minutos;
    private TextView edit_hasta_minutos;
    private EditText edit_text_timepicker;
    private Date selectedDate;
    private Dao<Alerta, Integer> alertasDao;

    /**
     * The alert travels as a Serializable in the arguments Bundle under ARGUMENT_TAG_ALERTA, which
     * is the key onCreateView reads it back from.
     */
    public static FichaAlerta newInstance(Alerta selectedAlerta) {
        FichaAlerta f = new FichaAlerta();
        Bundle b = new Bundle();
        b.putSerializable(ARGUMENT_TAG_ALERTA, selectedAlerta);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The host must be a SegoviaActivity, since showBar, getFirebase and onBackPressed are all
        // called through this field.
        activity = (SegoviaActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.ficha_alerta, container, false);
        activity.showBar();

        // A fragment created without newInstance has no arguments and fails here with a
        // NullPointerException.
        Bundle bundle = Objects.requireNonNull(getArguments());
        selectedAlerta = (Alerta) bundle.getSerializable(ARGUMENT_TAG_ALERTA);

        /**
         * Antes de configurar la ficha se borran todas las alertas guardadas
         * y se empieza de cero.
         */
        limpiarAlertasBBDD();

        // These setup steps read the alert's stop name, lines, lead time and start time, so
        // selectedAlerta must be read before any of them runs.
        setUpNombreParada();
        setUpSpinnerLinea();
        setUpMinutos();
        setUpFechaDesde();
        setUpBtnAceptar();
        logFirebase();
        return rootView;
    }

    /**
     * Keeps the DAO in alertasDao for the accept button, then deletes each alert returned by
     * SegoviaUtils.getAlertas; an SQLException is only printed and skips the deletions still left.
     */
    private void limpiarAlertasBBDD() {
        SegoviaDatabaseHelper helper = SegoviaDatabaseHelper.getInstance(getActivity());
        try {
            alertasDao = helper.getAlertasDao();

            List<Alerta> alertas = SegoviaUtils.getAlertas(getContext());
            for(Alerta alerta : alertas){
                alertasDao.delete(alerta);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void setUpNombreParada() {
        TextViewPlus nombreparada =  rootView.findViewById(R.id.nombreparada);
        nombreparada.setText(selectedAlerta.getNombre_parada());
    }

    private void setUpSpinnerLinea(){

            List<String> dataSpinnerCorrespondencias = new ArrayList<String>();

            // Adds one label per correspondence in the same order, so a spinner position is also
            // an index into getCorrespondenciasArray.
            for (int i = 0; i < selectedAlerta.getCorrespondenciasArray().size(); i++){

                dataSpinnerCorrespondencias.add(getString(R.string.linea) + " " + selectedAlerta.getCorrespondenciasArray().get(i));
            }

        Spinner spinnerLinea = rootView.findViewById(R.id.spinner1);
        ArrayAdapter adapter = new ArrayAdapter<>(activity,R.layout.custom_spinner_dropdown_item,dataSpinnerCorrespondencias);
        spinnerLinea.setAdapter(adapter);

        spinnerLinea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The position maps back to the raw line value, not to the displayed label with
                // its prefix.
                String selectedLinea = selectedAlerta.getCorrespondenciasArray().get(position);
                selectedAlerta.setLineaSeleccionada(selectedLinea);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                // When nothing is selected, the first line in the list is used.
                selectedAlerta.setLineaSeleccionada(selectedAlerta.getCorrespondenciasArray().get(0));
            }
        });
    }

    private void setUpMinutos(){

        seekBar_minutos = rootView.findViewById(R.id.seekBar_minutos);
        edit_desde_minutos = rootView.findViewById(R.id.edit_desde_minutos);
        edit_hasta_minutos = rootView.findViewById(R.id.edit_hasta_minutos);

        String textProgDesde = "" + seekBar_minutos.getProgress();
        edit_desde_minutos.setText(textProgDesde);

        // The upper bound is always the lead time plus five, so progress 10 shows a window of 10
        // to 15 minutes.
        String textProgHasta = "" + (seekBar_minutos.getProgress()+5);
        edit_hasta_minutos.setText(textProgHasta);

        // The change listener is attached only afterwards, so this call does not run it.
        seekBar_minutos.setProgress(selectedAlerta.getAntelacion());

        seekBar_minutos.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Raising the progress to 1 runs this listener again with progress 1. The outer
                // call then reads getProgress(), which is also 1. Dragging to 0 therefore shows 1
                // and 6 and stores a lead time of 1.
                if(progress < 1){
                    seekBar.setProgress(1);
                }
                String textProgDesde = "" + seekBar_minutos.getProgress();
                edit_desde_minutos.setText(textProgDesde);

                String textProgHasta = "" + (seekBar_minutos.getProgress()+5);
                edit_hasta_minutos.setText(textProgHasta);

                selectedAlerta.setAntelacion(seekBar_minutos.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The extra "stop service" carries 0. startForegroundService requires the service to call
     * startForeground soon after it starts on Android 8 and later.
     */
    private void lanzarServicioAlertas(Context context) {

        Intent selectedIntent = new Intent(context, AlertService.class);
        selectedIntent.putExtra("stop service",0);

        ContextCompat.startForegroundService(context,selectedIntent);

    }

    private void setUpFechaDesde(){

        // getDesde is treated as epoch milliseconds, and HH:mm shows only its hour and minute in
        // the default time zone.
        selectedDate = new Date(selectedAlerta.getDesde());
        final SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        edit_text_timepicker = rootView.findViewById(R.id.edit_text_timepicker);
        edit_text_timepicker.setText(format.format(selectedAlerta.getDesde()));

        edit_text_timepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar c = Calendar.getInstance();
                // The picker opens at the currently chosen time and, because of the final true
                // argument, in 24-hour mode.
                c.setTime(selectedDate);
                int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                int minuteOfDay = c.get(Calendar.MINUTE);

                // onTimeSet changes only the hour and minute of this calendar, so the day part of
                // desde stays as it was. For example, 08:30 changed to 09:15 keeps the same date.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE,minute);
                        selectedDate = c.getTime();
                        edit_text_timepicker.setText(format.format(selectedDate));
                        selectedAlerta.setDesde(selectedDate.getTime());
                    }
                },hourOfDay,minuteOfDay,true);

                timePickerDialog.show();


            }
        });
    }

    private void setUpBtnAceptar(){

        Button btn_aceptar = rootView.findViewById(R.id.btn_aceptar);
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // An id of -1 marks an alert with no stored row yet, so it is inserted; any
                    // other id updates its row, or stores it again, since opening this screen
                    // deleted the stored alerts.
                    if (selectedAlerta.getId_alerta() != -1){
                        alertasDao.createOrUpdate(selectedAlerta);
                    } else {
                        alertasDao.create(selectedAlerta);
                    }

                    // This runs only after the save succeeds; if an SQLException is thrown, the
                    // service is not started and the screen stays open.
                    lanzarServicioAlertas(getActivity());
                    activity.onBackPressed();

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a select_content event through the activity's getFirebase, using TAG as both item id
     * and item name so that this screen can be counted.
     */
    private void logFirebase() {

        Bundle bundle = new Bundle();

        bundle.putString("item_id", TAG);
        bundle.putString("item_name", TAG);
        bundle.putString("content_type", "trackScreen");

        activity.getFirebase().logEvent("select_content", bundle);
    }
}
