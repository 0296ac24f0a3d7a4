/*
 * Static helpers shared by the app's screens and services: modal OK dialogs, dp-to-pixel and
 * bitmap scaling, reading the stored alerts from the database, and saving the language and theme
 * choices in one private preferences file under the keys "idioma" and "tema". A saved choice takes
 * effect only when loadIdioma or loadTema runs. loadTema calls setTheme, which on Android has to
 * run before the activity inflates its views.
 */
package com.bratevio.segovia.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.bratevio.segovia.Entities.Alerta;
import com.bratevio.segovia.R;
import com.bratevio.segovia.SegoviaActivity;
import com.bratevio.segovia.Utils.db.SegoviaDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


public class SegoviaUtils {

    /**
     * Passes no callback, so tapping OK only closes the dialog.
     */
    public static void alert(int titulo, int mensaje, Context context){
        alert(titulo,mensaje,context,null);
    }
    /**
     * Subtracts last from first and reads one field of that span as if it were a clock time, in
     * UTC, so the device time zone does not shift it. Any formato other than HOUR_OF_DAY or
     * MINUTE returns the seconds field.
     */
    public static int getTimeDifference(Date first, Date last, int formato) {
        // When last is after first, the span is negative and the fields wrap: minus one minute
        // reads as 23:59:00. Whole days are lost, so a span of 25 hours reads as hour 1.
        Date diff = new Date(first.getTime() - last.getTime());
        Calendar calendario = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendario.setTime(diff);
        int hora_current = calendario.get(Calendar.HOUR_OF_DAY);
        int minuto_current = calendario.get(Calendar.MINUTE);
        int segundo_current = calendario.get(Calendar.SECOND);

        if (formato == Calendar.HOUR_OF_DAY) return hora_current; // inicio --> hora
        if (formato == Calendar.MINUTE) return minuto_current; // inicio --> minuto
        else return segundo_current; // inicio --> segundo

    }
    /**
     * The dialog cannot be closed with back or by tapping outside it. Only OK closes it, and after
     * the cancel the callback runs, if one was given.
     */
    public static void alert(int titulo, int mensaje, Context context, OnDialogAceptCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo)
                .setMessage(mensaje)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        if (callback!=null){
                            callback.onDialogAcept();
                        }
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    static int dpToPx(int dp, Context context) {
        Resources r = context.getResources();
        // applyDimension multiplies by the screen density. At density 2.75, 10 dp gives 27.5, and
        // the cast truncates that to 27.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }
    /**
     * Returns "" when no language was saved, and loadIdioma treats that as keeping the current
     * locale.
     */
    public static String getIdioma(Context context){
        SharedPreferences prefs = context.getSharedPreferences("segovia", Context.MODE_PRIVATE);

        return prefs.getString("idioma", "");
    }
    /**
     * Maps 0 to "", 1 to "ES" and 2 to "EN", and any other value also leaves opcion empty. An
     * empty choice writes nothing, so passing 0 does not clear a language stored earlier.
     */
    public static void setIdioma(int idioma, Context context){
        String opcion = "";

        switch (idioma) {
            case 0:
                opcion = "";
                break;
            case 1:
                opcion = "ES";
                break;
            case 2:
                opcion = "EN";
                break;
        }

        if (!opcion.equals("")){
            SharedPreferences prefs = context.getSharedPreferences("segovia", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("idioma", opcion);
            edit.apply();
        }
    }

    /**
     * Only positive values are stored, so 0 or a negative value keeps the previous theme. Values
     * above 4 are stored, but loadTema applies no style for them.
     */
    public static void setTema(int tema, Context context){
        if (tema>0){
            SharedPreferences prefs = context.getSharedPreferences("segovia", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("tema", tema);
            edit.apply();
        }
    }
    public static int getTema(Context context){
        SharedPreferences prefs = context.getSharedPreferences("segovia", Context.MODE_PRIVATE);

        // Defaults to 1, the value loadTema maps to the default style.
        return prefs.getInt("tema", 1);
    }
    /**
     * For a stored value outside 1 to 4, setTheme is never called and the activity keeps the theme
     * it already has.
     */
    public static void loadTema(SegoviaActivity activity, Context context){

        int tema = getTema(context);

        if (tema==1){
            activity.setTheme(R.style.DefaultTheme);
        }
        else if (tema==2){
            activity.setTheme(R.style.YellowTheme);
        }
        else if (tema==3){
            activity.setTheme(R.style.VioletTheme);
        }
        else if (tema==4){
            activity.setTheme(R.style.GreenTheme);
        }
    }

    /**
     * Returns a new list that is never null. If the query throws SQLException, the error is
     * printed and the list comes back empty, and CheckAlertService treats an empty result as "no
     * alerts".
     */
    public static ArrayList<Alerta> getAlertas(Context context){
        SegoviaDatabaseHelper databaseHelper = SegoviaDatabaseHelper.getInstance(context);
        ArrayList<Alerta> alertas = new ArrayList<>();

        try {
            ArrayList<Alerta> guardadas = (ArrayList<Alerta>) databaseHelper.getAlertasDao().queryForAll();
            for (int i = 0; i < guardadas.size(); i++) {
                Alerta alerta_iter = guardadas.get(i);
                alertas.add( alerta_iter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return alertas;
    }

    /**
     * Updates the locale of this context's Resources only, so strings that were loaded before this
     * call keep the old language. With no saved code, nothing changes and only the log line runs.
     */
    public static void loadIdioma (Context context){
        String idioma = SegoviaUtils.getIdioma(context);

        if (!idioma.equals("")){
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // Locale lower-cases the language code, so "ES" becomes "es".
            conf.locale = new Locale(idioma);
            res.updateConfiguration(conf, dm);
        }
        Log.d("log","load " + idioma);
    }
    /**
     * Fits the image inside a length × length square and keeps the aspect ratio. It scales up as
     * well as down. For example, 200×100 with length 50 gives factor min(0.25, 0.5) = 0.25, so
     * 50×25.
     */
    static Bitmap scaleImage(Resources res, int id, float length){
        Bitmap b = BitmapFactory.decodeResource(res, id);
        float escalaAncho = length / b.getWidth();
        float escalaAlto = length / b.getHeight();
        float scalingFactor = Math.min(escalaAncho, escalaAlto);
        return Bitmap.createScaledBitmap(b, Math.round(b.getWidth()* scalingFactor),
                Math.round(b.getHeight()* scalingFactor), true);
    }
    /**
     * Implemented by callers of the four-argument alert; it runs after OK is tapped.
     */
    public interface OnDialogAceptCallback{
        void onDialogAcept();
    }

}
