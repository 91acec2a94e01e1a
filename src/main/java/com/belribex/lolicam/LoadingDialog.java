package com.belribex.lolicam;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The blocking "please wait" dialog shown while a picture, video or GIF is being saved: a spinner
 * with a message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setIndeterminate(true);
        setMessage(message);
    }
}
