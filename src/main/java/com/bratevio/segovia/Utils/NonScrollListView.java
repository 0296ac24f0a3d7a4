/*
 * ListView that measures itself at the full height of all its rows, so it can sit inside a
 * ScrollView and show every item without scrolling on its own.
 */
package com.bratevio.segovia.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }


    //Para que el listview muestre todos sus elementos cuando hay ScrollView
    @Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        // Integer.MAX_VALUE >> 2 is a size that fits MeasureSpec's size bits, and AT_MOST with it
        // lets the list take as much height as its rows need; that height is then copied into the
        // layout params.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getMeasuredHeight();
    }

}
