/*
 * Checks the update download and its notification. UpdateDialog, or ApkDownloader.downloadApk
 * directly, fetches the APK to StoragePaths.getApkPath and compares its MD5 with the expected one.
 * It then posts a notification under DownloadNotifier.installNotificationId. Tapping the
 * notification opens NotificationActivity, which either starts the install intent or downloads
 * again, and then finishes. A file already on disk with the right MD5 is installed at once. An ad
 * download queued with DownloadManager, once removed, records an ad_download_end event in
 * eventStat.json.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** An app download, its MD5 check, the notification that installs it or retries it. */
public class ApkDownloadTest extends RobolectricHost {
    private static final String APK = "https://api.camera-backend.example/files/apk/update-1_0.apk";
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** The MD5 of what the stand-in serves, fetched by the test itself. */
    private static String servedMd5() throws Exception {
        // REPLACE_EXISTING is needed because createTempFile has already created the file, and
        // Files.copy would otherwise throw FileAlreadyExistsException.
        File file = File.createTempFile("served", ".apk");
        try (InputStream in = new URL(APK).openStream()) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // Hashing with the app's own md5 keeps the expected value in the same format the download
        // check compares.
        return ApkDownloader.md5(file.getPath());
    }

    private String notificationText() {
        Notification n = notifications.getNotification(DownloadNotifier.installNotificationId);
        // Returns null when nothing is posted under that id; otherwise returns the notification's
        // body text.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Taps the notification: starts what its content intent names. */
    private NotificationActivity tap() {
        Notification n = notifications.getNotification(DownloadNotifier.installNotificationId);
        // The intent saved in the content PendingIntent is what a tap would start, so building the
        // activity with it stands in for the tap.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    @Test
    public void updateDownloadPassesItsMd5CheckAndInstallsFromTheNotification() throws Exception {
        // The expected MD5 is taken from the served file itself, so the check passes.
        String md5 = servedMd5();
        // The update answer as the update check stores it before it shows the dialog.
        UserPrefs.updateConfigValue = "{\"code\":\"1\",\"msg\":\"New version\",\"data\":{\"url\":\"" + APK
                + "\",\"md5\":\"" + md5 + "\",\"forceUpdate\":\"0\"}}";
        UpdateDialog dialog = new UpdateDialog(Robolectric.buildActivity(SettingActivity.class).setup().get());
        dialog.show();
        // Clicking ms starts the download. The await then polls until the notification text is the
        // completion message.
        dialog.findViewById(R.id.ms).performClick();
        await(() -> "Download complete, tap to install".equals(notificationText()));
        File apk = new File(StoragePaths.getApkPath());
        assertEquals(md5, ApkDownloader.md5(apk.getPath()));

        NotificationActivity screen = tap();
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install uses a file URI and the APK MIME type. Afterwards, the screen finishes and
        // its notification is cancelled.
        assertEquals("file://" + apk.getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(screen.isFinishing());
        assertNull(notifications.getNotification(DownloadNotifier.installNotificationId));
    }

    @Test
    public void wrongMd5DeletesTheFileAndTheNotificationDownloadsAgain() throws Exception {
        ApkDownloader.downloadApk(APK, app, "00000000000000000000000000000000");
        await(() -> "Download failed, tap to retry".equals(notificationText()));
        // A failed MD5 check leaves no file behind.
        assertFalse(new File(StoragePaths.getApkPath()).exists());

        NotificationActivity screen = tap();
        assertTrue(screen.isFinishing());
        // The retry fetches the same link again and reports its outcome in a new notification.
        await(() -> notificationText() != null);
        // The retry notification carries the download URL under typeStrKey, so the next tap
        // fetches the same link.
        assertEquals(APK, shadowOf(notifications.getNotification(DownloadNotifier.installNotificationId)
                .contentIntent).getSavedIntent().getStringExtra(NotificationActivity.typeStrKey));
    }

    @Test
    public void apkAlreadyDownloadedWithTheRightMd5IsInstalledAtOnce() throws Exception {
        File apk = new File(StoragePaths.getApkPath());
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("an earlier download".getBytes("UTF-8"));
        }
        // The expected MD5 is that of the file already present, so it is installed without a
        // download and without a notification.
        ApkDownloader.downloadApk(APK, app, ApkDownloader.md5(apk.getPath()));
        // The install starts from the application context, not from an activity.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("file://" + apk.getPath(), install.getDataString());
        assertNull(notificationText());
    }

    @Test
    public void adDownloadThatIsRemovedReportsItsEnd() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        LoliCamApplication.instance.submitDownload("https://api.camera-backend.example/files/apk/ad-app-61.apk",
                "Ad app", "abc", AdStatistics.createStatisticsInfo(6, "61"));
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        android.database.Cursor queued = manager.query(new DownloadManager.Query());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        // The download's destination file is named from the third argument plus ".apk".
        assertEquals("abc.apk", shadowOf(shadowOf(manager).getRequest(id)).getDestination().getLastPathSegment());

        manager.remove(id);
        // Removing the download and then broadcasting DOWNLOAD_COMPLETE for its id is the end the
        // receiver reports.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idleMain();
        String stored = new String(Files.readAllBytes(new File(app.getFilesDir(), "eventStat.json").toPath()), "UTF-8");
        // The source is the two statistics arguments, 6 and "61", joined by an underscore.
        assertTrue(stored, stored.contains("\"event\":\"ad_download_end\",\"source\":\"6_61\""));
    }
}
