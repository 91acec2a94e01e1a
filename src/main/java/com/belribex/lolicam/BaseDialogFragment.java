package com.belribex.lolicam;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's dialogs: the arguments bundle as a field, the dialog kept as a field so
 * subclasses can tell whether it is showing, and a two-argument view hook.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * The arguments, read in onCreate or handed to readArguments.
     */
    protected Bundle arguments;
    /**
     * The dialog made by onCreateDialog; null before that and after the view is destroyed.
     */
    protected Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
        }
    }

    /**
     * Takes the bundle as this dialog's arguments.
     */
    public void readArguments(Bundle args) {
        arguments = args;
    }

    /**
     * The kind of dialog; 0 for a plain one.
     */
    public int getType() {
        return 0;
    }

    /**
     * Sets the dialog style: no title bar, since the layouts carry their own texts. Subclasses call
     * it from onCreate.
     */
    protected void initDialog() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    /**
     * Builds the dialog's content; null leaves the dialog without content.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dialog = null;
    }
}
