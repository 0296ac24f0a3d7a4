/*
 * Replacement for the pull-to-refresh library (not served by any registry): a layout that wraps
 * one scrollable view and calls its OnRefreshListener once when the user pulls down while the
 * view shows its top, until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private final T refreshableView;
    private final float umbral;
    private OnRefreshListener<T> listener;
    private float inicioY;
    private boolean arrastrando;
    private boolean refrescando;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        umbral = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** Whether the wrapped view shows its top, so that a pull down means a refresh. */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refrescando = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                inicioY = ev.getY();
                arrastrando = isReadyForPull();
                break;
            case MotionEvent.ACTION_MOVE:
                if (arrastrando && !refrescando && ev.getY() - inicioY > umbral) {
                    refrescando = true;
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                }
                break;
            default:
                arrastrando = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
