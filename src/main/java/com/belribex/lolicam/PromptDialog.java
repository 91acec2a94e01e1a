/*
 * Shows one of six prompt layouts picked by the type given to the constructor. onCreate switches
 * on type, inflates the layout, paints its panels and buttons with DrawableBuilders shapes, and
 * wires the buttons to the public listener. Types 3 to 6 call ProStatusChecker.markPromptShown
 * when created; types 4 and 6 close themselves after 2000 ms, types 2, 3 and 5 offer two numbered
 * options plus a close button, and type 1 offers confirm and cancel. Each listener call is skipped
 * when listener is null.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cameras.dreamycam.R;

public final class PromptDialog extends Dialog {
    /**
     * Fixed at construction; onCreate reads it once to choose the layout, and a value outside 1 to
     * 6 leaves the dialog with no content view.
     */
    private int type;
    private Context context;

    /**
     * Public and read only inside click and timer callbacks, so it can be set after construction
     * as long as that happens before the user acts.
     */
    public PromptListener listener;

    public PromptDialog(Context context, int type) {
        // R.style.dm is applied as the dialog theme for every type.
        super(context, R.style.dm);
        this.context = context;
        this.type = type;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (this.type) {
            case 6:
                // Recorded as soon as the dialog is created, before the user sees or acts on
                // anything.
                ProStatusChecker.markPromptShown(this.context);
                setContentView(R.layout.am);
                // The outer root view is the one animated out, while the inner message panel gets
                // the white rounded background.
                final View root = findViewById(R.id.ad);
                View messageDialog = findViewById(R.id.fl);
                DrawableBuilders.shape().solidFromHex("#ffffff").cornerRadiusFromDp(context, 5f).applyTo(messageDialog);
                // After a 2000 ms delay the exit animation R.anim.r runs on the root view; the
                // dialog closes only when that animation ends, not when the delay elapses.
                messageDialog.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        Animation animation = AnimationUtils.loadAnimation(root.getContext(), R.anim.r);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public final void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public final void onAnimationEnd(Animation animation) {
                                // Dismisses first and only then calls onCancel, so the listener
                                // runs after the dialog is already gone.
                                PromptDialog.this.dismiss();
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            }

                            @Override
                            public final void onAnimationRepeat(Animation animation) {
                            }
                        });
                        root.startAnimation(animation);
                    }
                }, 2000);
                break;
            case 5:
                ProStatusChecker.markPromptShown(this.context);
                setContentView(R.layout.ak);
                LinearLayout signInBody = (LinearLayout) findViewById(R.id.g1);
                // The panel's corner radius comes from the integer resource R.integer.u, read in
                // dp; the close button below uses 50 dp, which rounds its corners fully.
                DrawableBuilders.shape().solidFromHex("#ffffff").cornerRadiusFromDp(this.context, this.context.getResources().getInteger(R.integer.u)).applyTo(signInBody);

                ImageView signInClose = (ImageView) findViewById(R.id.dx);
                DrawableBuilders.shape().solidFromHex("#ffffff").cornerRadiusFromDp(this.context, 50).applyTo(signInClose);
                // Closing dismisses first and then calls onCancel.
                signInClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        PromptDialog.this.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });

                // The two option buttons report 1 and 2 through onOptionSelected and do not
                // dismiss the dialog; the listener has to close it if needed.
                findViewById(R.id.g3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            listener.onOptionSelected(1);
                        }
                    }
                });
                findViewById(R.id.g6).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            listener.onOptionSelected(2);
                        }
                    }
                });

                // Setting R.string.cw as the tips text is what sets type 5 apart from type 3,
                // which uses the same layout, styling and button wiring.
                if (type == 5) {
                    TextView tips = (TextView) findViewById(R.id.mp);
                    tips.setText(context.getResources().getString(R.string.cw));
                }
                break;
            case 4: // 自动关闭对话框
                ProStatusChecker.markPromptShown(this.context);
                setContentView(R.layout.ao);
                // Not cancelable, so back presses and outside taps cannot close it; the 2000 ms
                // timer below is the only way it closes, and it always calls onCancel afterwards.
                setCancelable(false);
                LinearLayout payFinished = (LinearLayout) findViewById(R.id.g1);
                // The "#F6ffffff" colour carries an alpha byte in front, giving this panel a
                // slightly see-through white unlike the other types.
                DrawableBuilders.shape().solidFromHex("#F6ffffff").cornerRadiusFromDp(this.context, this.context.getResources().getInteger(R.integer.u)).applyTo(payFinished);
                // new Handler() binds to the looper of the calling thread, so onCreate must run on
                // a thread that has one, such as the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        PromptDialog.this.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }, 2000);
                break;
            case 3:
                ProStatusChecker.markPromptShown(this.context);
                // Type 3 shares layout R.layout.ak with type 5 but keeps the layout's default tips
                // text.
                setContentView(R.layout.ak);
                LinearLayout optionsBody = (LinearLayout) findViewById(R.id.g1);
                DrawableBuilders.shape().solidFromHex("#ffffff").cornerRadiusFromDp(this.context, this.context.getResources().getInteger(R.integer.u)).applyTo(optionsBody);

                ImageView optionsClose = (ImageView) findViewById(R.id.dx);
                DrawableBuilders.shape().solidFromHex("#ffffff").cornerRadiusFromDp(this.context, 50).applyTo(optionsClose);
                optionsClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        PromptDialog.this.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });

                findViewById(R.id.g3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            listener.onOptionSelected(1);
                        }
                    }
                });
                findViewById(R.id.g6).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            listener.onOptionSelected(2);
                        }
                    }
                });
                break;
            case 2:
                // Type 2 does not mark the prompt as shown, unlike types 3 to 6.
                setContentView(R.layout.al);
                LinearLayout linkBody = (LinearLayout) findViewById(R.id.g1);
                DrawableBuilders.shape().solidFromHex("#ffffff").cornerRadiusFromDp(this.context, this.context.getResources().getInteger(R.integer.u)).applyTo(linkBody);

                ImageView linkClose = (ImageView) findViewById(R.id.dx);
                DrawableBuilders.shape().solidFromHex("#ffffff").cornerRadiusFromDp(this.context, 50).applyTo(linkClose);
                // Here onCancel runs before dismiss, the reverse of the order used by types 3 and
                // 5.
                linkClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        PromptDialog.this.dismiss();
                    }
                });

                findViewById(R.id.g3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            listener.onOptionSelected(1);
                        }
                    }
                });
                findViewById(R.id.g6).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            listener.onOptionSelected(2);
                        }
                    }
                });

                // When binding is enabled for this app and no puid is stored, the message text is
                // replaced with R.string.cp; getPuid must not return null, since equals is called
                // on its result.
                if (ProStatusChecker.isBindingEnabled(this.context, this.context.getResources().getBoolean(R.bool.h), this.context.getResources().getString(R.string.as), this.context.getResources().getString(R.string.au))) {
                    String puid = ProStatusChecker.getPuid(this.context);
                    if (puid.equals("")) {
                        TextView linkMessage = (TextView) findViewById(R.id.mk);
                        linkMessage.setText(this.context.getString(R.string.cp));
                    }
                }
                break;
            case 1:
                setContentView(R.layout.an);
                LinearLayout confirmBody = (LinearLayout) findViewById(R.id.g1);
                DrawableBuilders.shape().solidFromHex("#ffffff").cornerRadiusFromDp(context, context.getResources().getInteger(R.integer.u)).applyTo(confirmBody);

                TextView messageCancel = (TextView) findViewById(R.id.mo);
                // The cancel button is white with a stroke whose width comes from R.integer.t and
                // whose colour is R.color.cc; its corner radius comes from R.integer.s.
                DrawableBuilders.shape().solidFromHex("#ffffff").cornerRadiusFromDp(context, context.getResources().getInteger(R.integer.s)).strokeDp(context, context.getResources().getInteger(R.integer.t), context.getResources().getColor(R.color.cc)).applyTo(messageCancel);
                messageCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        // Cancel notifies the listener and then dismisses.
                        PromptDialog.this.dismiss();
                    }
                });

                TextView messageConfirm = (TextView) findViewById(R.id.mj);
                // The confirm button uses a top-left to bottom-right gradient between R.color.cf
                // and R.color.cd, with the same stroke width and corner radius as cancel.
                DrawableBuilders.shape().gradient(GradientDrawable.Orientation.TL_BR, context.getResources().getColor(R.color.cf), context.getResources().getColor(R.color.cd)).strokeDp(context, context.getResources().getInteger(R.integer.t), context.getResources().getColor(R.color.ce)).cornerRadiusFromDp(context, context.getResources().getInteger(R.integer.s)).applyTo(messageConfirm);
                // Confirm only notifies the listener and leaves the dialog open; dismissing it is
                // up to the listener.
                messageConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
                break;
        }

    }

    /**
     * onOptionSelected receives 1 or 2 from the two option buttons of types 2, 3 and 5; onConfirm
     * comes only from type 1.
     */
    public interface PromptListener {
        void onCancel();

        void onConfirm();

        void onOptionSelected(int option);
    }
}
