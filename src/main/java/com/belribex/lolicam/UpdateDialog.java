package com.belribex.lolicam;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers a new version of the app. It reads the update answer that the caller stored under
 * UserPrefs.updateConfigKey just before showing it: the server's message, the version's
 * description, the APK url and its MD5. Download hands the APK to the app's downloader; a forced
 * update (forceUpdate "1") shows no button that closes the dialog.
 */
public final class UpdateDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String message = "";
    private String url = "";
    private String md5 = "";
    private boolean forced;

    public UpdateDialog(Context context) {
        super(context, R.style.dm);
        this.context = context;
        try {
            JSONObject answer = new JSONObject(UserPrefs.updateConfigValue);
            message = answer.optString("msg", "");
            JSONObject data = answer.optJSONObject("data");
            if (data != null) {
                String description = data.optString("description", "");
                if (description.length() > 0) {
                    message = message + "\n" + description;
                }
                url = data.optString("url", "");
                md5 = data.optString("md5", "");
                forced = "1".equals(data.optString("forceUpdate", ""));
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_);
        ((TextView) findViewById(R.id.mm)).setText(message);
        TextView download;
        if (forced) {
            findViewById(R.id.m6).setVisibility(View.GONE);
            download = (TextView) findViewById(R.id.mt);
            download.setVisibility(View.VISIBLE);
        } else {
            TextView later = (TextView) findViewById(R.id.m9);
            later.setText(context.getString(R.string.aq));
            later.setOnClickListener(this);
            download = (TextView) findViewById(R.id.ms);
        }
        download.setText(context.getString(R.string.f2));
        download.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m9) {
            dismiss();
            return;
        }
        if (!forced) {
            dismiss();
        }
        ApkDownloader.downloadApk(url, context, md5);
    }
}
