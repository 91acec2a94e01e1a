package com.belribex.lolicam;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener bound to one view; subclasses handle the event without the view argument.
 */
public abstract class ViewTouchListener implements View.OnTouchListener {
    protected final View view;

    public ViewTouchListener(View view) {
        this.view = view;
    }

    public abstract boolean onTouch(MotionEvent event);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onTouch(event);
    }
}
