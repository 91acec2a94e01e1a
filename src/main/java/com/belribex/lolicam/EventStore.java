package com.belribex.lolicam;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

/**
 * The app's downloads (advertised APKs) kept by the system DownloadManager: a record per download
 * id with its DownloadManager status.
 */
public final class EventStore {
    private final DownloadManager manager;

    public EventStore(Context context) {
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Queues url for download into the public Download folder as fileName, shown with title and
     * description in the system notification. Returns the download id. Without a fileName (a link
     * that came with no MD5) DownloadManager chooses where the file goes.
     */
    public long insert(String url, String title, String description, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        if (description != null) {
            request.setDescription(description);
        }
        if (fileName != null) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        return manager.enqueue(request);
    }

    /** Returns null when DownloadManager has no download with this id (any more). */
    public EventRecord getRecord(long id) {
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new EventRecord(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)));
        } finally {
            cursor.close();
        }
    }

    public static final class EventRecord {
        /** A DownloadManager.STATUS_* value; 8 is STATUS_SUCCESSFUL. */
        public final int status;

        EventRecord(int status) {
            this.status = status;
        }
    }

    /**
     * Receives DownloadManager's broadcasts (registered in the manifest). A finished download is
     * opened with the app that handles its type (the package installer for an APK); a download
     * that is gone from DownloadManager (cancelled or removed by the user) goes to onItemRemove.
     * A tap on a running download's notification opens the system downloads list.
     */
    public static class DownloadListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                Intent downloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                downloads.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(downloads);
                return;
            }
            if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                return;
            }
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == -1) {
                return;
            }
            EventRecord record = new EventStore(context).getRecord(id);
            if (record == null) {
                onItemRemove(context, id);
            } else if (record.status == DownloadManager.STATUS_SUCCESSFUL) {
                onItemComplete(context, id);
            }
        }

        /** Called for a download that no longer exists in DownloadManager. */
        protected void onItemRemove(Context context, long id) {
        }

        private void onItemComplete(Context context, long id) {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = manager.getUriForDownloadedFile(id);
            if (uri == null) {
                return;
            }
            Intent open = new Intent(Intent.ACTION_VIEW);
            open.setDataAndType(uri, manager.getMimeTypeForDownloadedFile(id));
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(open);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
