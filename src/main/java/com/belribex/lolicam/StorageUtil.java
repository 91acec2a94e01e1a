package com.belribex.lolicam;

import android.content.Context;
import android.os.Environment;

import com.cameras.dreamycam.R;

import java.io.File;

/** Where the app keeps its working files and where it saves pictures for the gallery. */
public final class StorageUtil {

    /** The app's working folder on external storage, or its private files folder without one. */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    /** The gallery folder that saved pictures, GIFs and videos go to: DCIM/&lt;app name&gt;. */
    public static String getStorageRoot(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                context.getString(R.string.app_name));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
