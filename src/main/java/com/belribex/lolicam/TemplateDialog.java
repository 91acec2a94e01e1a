package com.belribex.lolicam;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.lolicam.entity.TemplateInfo;
import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows an online template's preview at its own aspect ratio with one button. The button is the
 * only way out (the caller makes the dialog non-cancelable), so closing it means "use this
 * template"; the caller applies the template when the dialog is dismissed.
 */
public final class TemplateDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final TemplateInfo.Template template;

    public TemplateDialog(Activity activity, TemplateInfo.Template template) {
        super(activity, R.style.dm);
        this.activity = activity;
        this.template = template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = DensityUtil.dpToPx(activity, 12);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setPadding(padding, padding, padding, padding);
        DrawableBuilders.shape().solid(activity.getResources().getColor(R.color.hs))
                .cornerRadiusFromDp(activity, activity.getResources().getInteger(R.integer.v)).applyTo(body);

        // The preview is 3/4 of the screen wide; scale is the template's width over its height.
        int width = activity.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        SimpleDraweeView preview = new SimpleDraweeView(activity);
        if (template.getScale() > 0) {
            preview.setAspectRatio(template.getScale());
        }
        if (template.getImage() != null) {
            preview.setImageURI(Uri.parse(template.getImage()));
        }
        body.addView(preview, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView useButton = new TextView(activity);
        useButton.setId(R.id.b4);
        useButton.setText(R.string.av);
        useButton.setGravity(Gravity.CENTER);
        useButton.setPadding(padding, padding, padding, padding);
        useButton.setOnClickListener(this);
        body.addView(useButton, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(body);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
