// Stand-in for the log of the crash-reporting SDK behind CrashReporter, which no registry serves.
// The SDK keeps these lines to send with a crash report; the stand-in writes them to the log.
package com.belribex.lolicam;

import android.util.Log;

public final class LogWriter {
    private LogWriter() {
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }
}
