/*
 * A slide for the image slider that shows a notice's title, the base class's description and a
 * bitmap. When no bitmap was set, it shows a bus icon instead. The coordinates, line id and line
 * list are only stored and read back through the accessors, and getView never shows them.
 */
package com.bratevio.segovia.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.bratevio.segovia.R;

import java.util.ArrayList;

public class TextSliderViewAviso extends BaseSliderView {

    private String title;
    private String coordinates, id_linea;
    private ArrayList<String> lineas;
    private Bitmap image;

    public TextSliderViewAviso(Context context) {
        super(context);
    }

    public String getId_linea() {
        return id_linea;
    }

    public void setId_linea(String id_linea) {
        this.id_linea = id_linea;
    }

    public ArrayList<String> getLineas() {
        return lineas;
    }

    public void setLineas(ArrayList<String> lineas) {
        this.lineas = lineas;
    }

    /**
     * Package-private, unlike the other getters, so only classes in this package can read the
     * coordinates.
     */
    String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap imageResource) {
        this.image = imageResource;
    }

    @Override
    public View getView() {
        // A new view is inflated on every call. It has no parent, so the layout params of the XML
        // root are not applied.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_row_publicidad, null);
        ImageView target = v.findViewById(R.id.daimajia_slider_image);
        if (getImage() != null) {
            // The bitmap is set as the background, so it stretches to the view's size. The
            // fallback icon is set as the image content instead.
            BitmapDrawable fondo = new BitmapDrawable(getImage());
            target.setBackgroundDrawable(fondo);
        }
        else {
            target.setImageResource(R.drawable.ic_bus);
        }

        TextView description = v.findViewById(R.id.description);
        TextView name = v.findViewById(R.id.title);
        ProgressBar progress = v.findViewById(R.id.loading_bar);
        name.setText(getTitle());
        // The loading bar is hidden at once, because the image is already a bitmap or a resource
        // and nothing is fetched.
        progress.setVisibility(View.GONE);
        // The trailing newline adds an empty line under the text. A description that was never set
        // prints as "null".
        description.setText(getDescription() + "\n");
        bindEventAndShow(v, target);
        return v;
    }
}
