package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so pending messages do not keep a closed
 * screen alive. Messages that arrive after the owner is gone are dropped.
 */
public abstract class WeakHandler extends Handler {
    private final WeakReference<Object> referent;

    public WeakHandler(Object referent) {
        super(Looper.getMainLooper());
        this.referent = new WeakReference<Object>(referent);
    }

    @Override
    public final void handleMessage(Message msg) {
        Object owner = referent.get();
        if (owner != null) {
            dispatchMessage(owner, msg);
        }
    }

    /**
     * Handles a message while the owner is alive.
     */
    public abstract void dispatchMessage(Object referent, Message msg);
}
