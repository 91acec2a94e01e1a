/*
 * Shows a message with an affirm and a cancel label. newInstance packs the three strings into the
 * fragment arguments, and onCreateView reads them back, binds them to the inflated layout and
 * forwards each button click to listener. The click handlers call listener without a null check,
 * so it must be assigned before the dialog is shown. show and dismiss are guarded, so showing an
 * already visible dialog, or dismissing one that is not showing, does nothing.
 */
package com.belribex.lolicam;

import android.os.Bundle;
import android.widget.TextView;

import com.cameras.dreamycam.R;

/**
 * 通用确认对话框
 */
public class ConfirmDialog extends BaseDialogFragment {
    private String content, affirmText, cancelText;
    /**
     * Bundle keys written by newInstance and read in onCreateView; both sides must use the same
     * constant for a value to come back.
     */
    public static String ARG_CONTENT = "content";
    public static String ARG_CONTENT_URL = "content_url";
    public static String ARG_AFFIRM = "affirm";
    public static String ARG_CANCEL = "cancel";
    /**
     * Receives both button clicks; each handler dereferences it directly, so it must be set before
     * the user can tap.
     */
    public ConfirmCallback listener;

    /**
     * Values are stored in the arguments bundle, which onCreateView reads back through the
     * inherited arguments field; nulls are stored as given.
     */
    public static ConfirmDialog newInstance(String content, String affirm, String cancel) {
        ConfirmDialog fragment = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, content);
        args.putString(ARG_AFFIRM, affirm);
        args.putString(ARG_CANCEL, cancel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
    }

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android
            .view.ViewGroup container) {
        // The casts assume each key holds a String, which is what newInstance puts there.
        content = (String) arguments.get(ARG_CONTENT);
        affirmText = (String) arguments.get(ARG_AFFIRM);
        cancelText = (String) arguments.get(ARG_CANCEL);
        android.view.View view = inflater.inflate(R.layout.b6, null);
        final TextView cancel = (TextView) view.findViewById(R.id.md);
        final TextView affirm = (TextView) view.findViewById(R
                .id.mc);
        TextView text = (TextView) view.findViewById(R.id.me);
        // Draws the message bold through the paint, so no bold typeface is needed.
        text.getPaint().setFakeBoldText(true);
        cancel.setText(cancelText);
        affirm.setText(affirmText);
        text.setText(content);
        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(android.view.View v) {
                listener.onCancel();
            }
        });
        affirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(android.view.View v) {
                listener.onAffirm();
            }
        });
        return view;
    }

    public interface ConfirmCallback {
        void onAffirm();

        void onCancel();
    }

    @Override
    public final void show(android.support.v4.app.FragmentManager manager, String tag) {
        if (manager == null) {
            return;
        }
        // Shows only when no dialog exists yet or it is hidden; an IllegalStateException from the
        // fragment transaction is swallowed, so the call then silently shows nothing.
        if (dialog == null || !dialog.isShowing()) {
            try {
                super.show(manager, tag);
            } catch (java.lang
                    .IllegalStateException e) {
            }
        }
    }

    @Override
    public final void dismiss() {
        // Dismissing does nothing unless the dialog exists and is currently showing.
        if (dialog != null && dialog.isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }
}
