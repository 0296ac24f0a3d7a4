/*
 * A text view that replaces its typeface with one of two font files from the app's assets. The
 * choice depends on the view's tag: "0" gives the regular font, and any other tag, or no tag,
 * gives the bold one. Every constructor ends by calling setCustomFont.
 */
package com.bratevio.segovia.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewPlus extends AppCompatTextView {

    public TextViewPlus(Context context) {
        super(context);
        setCustomFont(context);
    }
    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }
    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }
    private void setCustomFont(Context ctx, AttributeSet attrs) {
        setCustomFont(ctx);
    }

    public boolean setCustomFont (Context ctx) {
        Typeface tf = null;
        try {
            // The tag is read during construction. For views inflated from XML, android:tag is
            // already applied by then. A tag set later in code only counts if setCustomFont is
            // called again.
            if( getTag() != null && getTag().equals("0") ) {
                tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/CenturyGothic.ttf");
            }
            else {
                tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/CenturyGothicBold.ttf");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error en la fuente");
            // If the asset fails to load, a null typeface is set, which leaves the default font.
            // The method still returns true.
            tf = null;
        }

        setTypeface(tf);
        return true;
    }
}
