/*
 * An incident slide with the same layout as the notice slide: a title, a description and a bitmap,
 * with the bus icon when no bitmap was set. It keeps the description in its own field instead of
 * the base class's. Its getters are private, so only getView reads the values.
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

public class TextSliderViewIncidencia extends BaseSliderView {

    /**
     * getView reads this field in place of the base class's description.
     */
    private String descripcion;
    private String title;
    private Bitmap image;

    public TextSliderViewIncidencia(Context context) {
        super(context);
    }

    private String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    private Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap imageResource) {
        this.image = imageResource;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_row_publicidad, null);
        ImageView target = v.findViewById(R.id.daimajia_slider_image);
        // The bitmap goes in as the background and stretches to fill the view, while the fallback
        // icon is set as the image content.
        if (getImage() != null) {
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
        progress.setVisibility(View.GONE);
        // A description that was never set shows as "null", followed by an empty line.
        description.setText(getDescripcion() + "\n");
        bindEventAndShow(v, target);
        return v;
    }
}
