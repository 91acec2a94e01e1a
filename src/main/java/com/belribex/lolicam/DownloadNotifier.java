/*
 * Posts the download notification under one fixed id. Each call builds a fresh notification and
 * posts it under that id, so progress, completion and failure replace one another instead of
 * stacking. A tap starts NotificationActivity with a type and either the file path or the URL.
 */
package com.belribex.lolicam;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cameras.dreamycam.R;

/**
 * The status-bar notification of an APK download: progress, then "tap to install" (through
 * NotificationActivity type 1), or "tap to retry" after a failure (type 2).
 */
public final class DownloadNotifier {
    /**
     * The same id is used for every post, so cancelNotification(installNotificationId) removes
     * whichever state is showing.
     */
    public static final int installNotificationId = 1;
    private static final String CHANNEL_ID = "apk_download";

    private final Context context;
    private final NotificationManager manager;

    public DownloadNotifier(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (API 26). Older versions ignore the
        // channel id passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    this.context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** Below 100 shows the percentage; at 100 the notification opens the installer for filePath. */
    public void updateProgress(int progress, String filePath) {
        NotificationCompat.Builder builder = newBuilder();
        // For example, 42 shows "42%" with a determinate bar. Ongoing keeps the notification from
        // being swiped away while the download runs.
        if (progress < 100) {
            builder.setContentText(progress + "%")
                    .setProgress(100, progress, false)
                    .setOngoing(true);
        } else {
            builder.setContentText("Download complete, tap to install")
                    .setAutoCancel(true)
                    .setContentIntent(activityIntent(1, filePath));
        }
        manager.notify(installNotificationId, builder.build());
    }

    /** Replaces the progress with a failure notice that downloads url again when tapped. */
    public void showRetryNotification(String url) {
        NotificationCompat.Builder builder = newBuilder()
                .setContentText("Download failed, tap to retry")
                .setAutoCancel(true)
                .setContentIntent(activityIntent(2, url));
        manager.notify(installNotificationId, builder.build());
    }

    public void cancelNotification(int id) {
        manager.cancel(id);
    }

    private NotificationCompat.Builder newBuilder() {
        // setOnlyAlertOnce stops each progress update from sounding or vibrating again.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setOnlyAlertOnce(true);
    }

    private PendingIntent activityIntent(int type, String data) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The type is sent as a string, "1" for install and "2" for retry.
        intent.putExtra(NotificationActivity.typeKey, String.valueOf(type));
        intent.putExtra(NotificationActivity.typeStrKey, data);
        // Using the type as the request code keeps the install and retry intents distinct.
        // FLAG_UPDATE_CURRENT puts this call's path or URL into an existing intent of the same
        // type.
        return PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
