/*
 * Runs one HD canvas render per start request on IntentService's worker thread and reports the
 * result path to the caller's Messenger. startHd packs the messenger, canvas, filter, adjustment
 * and filter tag into an Intent; onHandleIntent unpacks them, replies at once with an empty path
 * when no canvas came, and otherwise hands everything to a CanvasRenderer whose completion
 * callback sends the canvas's output path. Every reply is a Message with what 0 and the path under
 * KEY_PATH.
 */
package com.belribex.hd;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.lolicam.CanvasRenderer;

public class HdService extends IntentService {

    /**
     * Created with the service; its binder is what bindHdService clients receive.
     */
    private final Messenger replyMessenger = new Messenger(new Handler());

    public HdService() {
        super("HdService");
    }

    /**
     * Starts the service rather than binding to it; the messenger must be non-null, since both
     * reply paths call send on it.
     */
    public static void startHd(Context context, Messenger messenger, HdCanvas hdCanvas,
                               FilterData filterData, AdjustmentData adjustmentData, String filterTag) {
        Intent intent = new Intent(context, HdService.class);
        intent.setAction(ACTION_HD);
        intent.putExtra(EXTRA_MESSENGER, messenger);
        intent.putExtra(EXTRA_HDCANVAS, hdCanvas);
        intent.putExtra(EXTRA_FILTER, filterData);
        intent.putExtra(EXTRA_ADJUSTMENT, adjustmentData);
        intent.putExtra(EXTRA_FILTERTAG, filterTag);
        context.startService(intent);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; binding alone does not run
     * onHandleIntent.
     */
    public static void bindHdService(Context context, ServiceConnection s) {
        Intent intent = new Intent(context, HdService.class);
        context.bindService(intent, s, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return replyMessenger.getBinder();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an empty action does nothing and sends no reply.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (ACTION_HD.equals(action)) {
            final Messenger messenger = intent.getParcelableExtra(EXTRA_MESSENGER);
            final HdCanvas hdCanvas = intent.getParcelableExtra(EXTRA_HDCANVAS);
            final FilterData filterData = intent.getParcelableExtra(EXTRA_FILTER);
            final AdjustmentData adjustmentData = intent.getParcelableExtra(EXTRA_ADJUSTMENT);
            final String filterTag = intent.getStringExtra(EXTRA_FILTERTAG);

            // Without a canvas there is nothing to render, so the caller still gets a reply,
            // carrying an empty path, and a failed send is ignored.
            if (hdCanvas == null) {
                Message reply = Message.obtain(null, 0);
                Bundle data = new Bundle();
                data.putString(KEY_PATH, "");
                reply.setData(data);
                try {
                    messenger.send(reply);
                } catch (RemoteException e) {
                }
                return;
            }
            runHd(messenger, hdCanvas, filterData, adjustmentData, filterTag);
        }
    }

    private void runHd(final Messenger messenger, final HdCanvas hdCanvas, FilterData filterData, AdjustmentData adjustmentData, String filterTag) {
        // No reply is sent on this path unless the renderer calls onComplete.
        CanvasRenderer renderer = new CanvasRenderer(this, hdCanvas, filterData, adjustmentData, filterTag);
        renderer.listener = new CanvasRenderer.Callback() {
            @Override
            public final void onComplete() {
                sendResultPath(messenger, hdCanvas.getOutputPath());
            }
        };
        renderer.process();
    }

    /**
     * RemoteException here means the reply could not be delivered; it is printed and not retried.
     */
    private static void sendResultPath(Messenger messenger, String path) {
        Message reply = Message.obtain(null, 0);
        Bundle data = new Bundle();
        data.putString(KEY_PATH, path);
        reply.setData(data);
        try {
            messenger.send(reply);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Action and extra keys shared by startHd and onHandleIntent; both sides must use the same
     * strings.
     */
    private static final String ACTION_HD = "com.belribex.action.HD";

    private static final String EXTRA_MESSENGER = "com.belribex.extra.messenger";
    private static final String EXTRA_HDCANVAS = "com.belribex.extra.hdcanvas";
    private static final String EXTRA_FILTER = "com.belribex.extra.filter";
    private static final String EXTRA_ADJUSTMENT = "com.belribex.extra.adjustment";
    private static final String EXTRA_FILTERTAG = "com.belribex.extra.filtertag";

    /**
     * Bundle key under which both replies carry the path, public so receivers can read it.
     */
    public static final String KEY_PATH = "path";

}
