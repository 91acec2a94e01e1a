/*
 * Handles one action taken from a notification, then finishes at once. Type 1 opens the data path
 * as an APK for install and type 2 starts an APK download of data; both then cancel the install
 * notification, and any other type does nothing before finish.
 */
package com.belribex.lolicam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

public class NotificationActivity extends BaseActivity {
    public static String typeKey = "type";
    public static String typeStrKey = "typeStr";

    private Intent intent;
    @SuppressWarnings("FieldCanBeLocal")
    private String data;
    @SuppressWarnings("FieldCanBeLocal")
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        initData();
    }

    @Override
    protected final void initViews() {
        intent = getIntent();
        String typeStr = intent.getStringExtra(typeKey);
        // The type arrives as a string extra and is parsed here; a non-numeric or missing value
        // makes Integer.valueOf throw.
        type = Integer.valueOf(typeStr);
        data = intent.getStringExtra(typeStrKey);
    }

    @Override
    protected final void initData() {
        DownloadNotifier notifier = new DownloadNotifier(this);
        switch (type) {
            case 1:
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setDataAndType(Uri.parse("file://" + data), "application/vnd.android.package-archive");
                startActivity(intent2);
                notifier.cancelNotification(DownloadNotifier.installNotificationId);
                break;
            case 2:
                ApkDownloader.downloadApk(data, this, "");
                notifier.cancelNotification(DownloadNotifier.installNotificationId);

        }
        finish();
    }
}
