/*
 * Confirmation dialog with a message and either two buttons or a single cancel button. The
 * constructors only store the texts; the short constructor takes both button labels from string
 * resources. onCreate inflates the layout, styles the panel and buttons with DrawableBuilders
 * shapes, and makes this dialog the click listener of the visible buttons. onClick dismisses the
 * dialog and then passes the click on to confirmListener or cancelListener when one is set.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cameras.dreamycam.R;

public final class TwoButtonDialog extends Dialog implements View.OnClickListener {
    /**
     * Optional and public; onClick checks for null only at click time, so these may be assigned
     * any time before a button is pressed.
     */
    public View.OnClickListener cancelListener;
    public View.OnClickListener confirmListener;
    private Context context;
    private String confirmText;
    private String cancelText;
    private String message;

    public TwoButtonDialog(Context context, String message) {
        this(context, message, context.getString(R.string.aq), context.getString(R.string.av));
    }

    public TwoButtonDialog(Context context, String message, String confirmText, String cancelText) {
        super(context, R.style.dm);
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.g1);
        DrawableBuilders.shape().solid(this.context.getResources().getColor(R.color.hs)).cornerRadiusFromDp(this.context, (float) this.context.getResources().getInteger(R.integer.v)).applyTo(linearLayout);
        ((TextView) findViewById(R.id.mm)).setText(this.message);
        // TextUtils.isEmpty treats both null and "" as empty, so either value for confirmText
        // selects this branch, and the return skips wiring the two-button views.
        if (TextUtils.isEmpty(this.confirmText)) {
            // Without a confirm text only the single cancel button is shown
            findViewById(R.id.m6).setVisibility(View.GONE);
            TextView textView = (TextView) findViewById(R.id.mt);
            textView.setVisibility(View.VISIBLE);
            DrawableBuilders.shape().gradient(GradientDrawable.Orientation.TL_BR, this.context.getResources().getColor(R.color.b_), this.context.getResources().getColor(R.color.b9)).cornerRadiusFromDp(this.context, (float) this.context.getResources().getInteger(R.integer.q)).strokeDp(this.context, readFloatResource(this.context, R.dimen.cn), this.context.getResources().getColor(R.color.cj)).applyTo(textView);
            textView.setText(this.cancelText);
            textView.setOnClickListener(this);
            return;
        }
        TextView tv = (TextView) findViewById(R.id.m9);
        // The confirm button gets a solid fill with an outline and the cancel button a diagonal
        // gradient. Both use the same corner-radius resource, and their outline widths come from
        // dimen resources read as plain floats.
        DrawableBuilders.shape().solid(this.context.getResources().getColor(R.color.hs)).cornerRadiusFromDp(this.context, (float) this.context.getResources().getInteger(R.integer.q)).strokeDp(this.context, readFloatResource(this.context, R.dimen.cm), this.context.getResources().getColor(R.color.ci)).applyTo(tv);
        tv.setText(this.confirmText);
        tv.setOnClickListener(this);
        TextView tv2 = (TextView) findViewById(R.id.ms);
        DrawableBuilders.shape().gradient(GradientDrawable.Orientation.TL_BR, this.context.getResources().getColor(R.color.b_), this.context.getResources().getColor(R.color.b9)).cornerRadiusFromDp(this.context, (float) this.context.getResources().getInteger(R.integer.q)).strokeDp(this.context, readFloatResource(this.context, R.dimen.cn), this.context.getResources().getColor(R.color.cj)).applyTo(tv2);
        tv2.setText(this.cancelText);
        tv2.setOnClickListener(this);
    }

    /**
     * Reads the resource as a raw float, resolving references because of the true argument,
     * instead of converting it to pixels; callers pass the result on as a dp amount.
     */
    private static float readFloatResource(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        context.getResources().getValue(id, typedValue, true);
        return typedValue.getFloat();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.m9:
                // Dismiss happens first, so the listener runs only after the dialog has been told
                // to close.
                dismiss();
                if (this.confirmListener != null) {
                    this.confirmListener.onClick(v);
                    return;
                }
                return;
            case R.id.ms:
            // The cancel button of the two-button layout and the single button both lead to
            // cancelListener.
            case R.id.mt:
                dismiss();
                if (this.cancelListener != null) {
                    this.cancelListener.onClick(v);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
