// Stand-in for the crash-reporting SDK behind CrashReporter, which no registry serves. It sends
// nothing anywhere: it keeps the user id and user data, and writes each report (a caught exception
// or an uncaught one, with the extra data the app's ParamProvider gives) to the log.
package com.belribex.lolicam;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class CrashCore {
    private static final String TAG = "CrashCore";
    private static final Map<String, String> USER_DATA = new HashMap<>();
    private static CoreConfigBuilder config;
    private static String appKey;
    private static String userId;

    private CrashCore() {
    }

    /** Gives the app's extra report data for an exception message, or null for none. */
    public interface ParamProvider {
        Map<String, String> provide(String exceptionMessage);
    }

    public static final class CoreConfigBuilder {
        private String version;
        private boolean reporting;
        private ParamProvider paramProvider;

        public CoreConfigBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        public CoreConfigBuilder enableReporting() {
            this.reporting = true;
            return this;
        }

        public CoreConfigBuilder setParamProvider(ParamProvider paramProvider) {
            this.paramProvider = paramProvider;
            return this;
        }
    }

    /**
     * Like the SDK, installs its own uncaught-exception handler, which reports and then passes the
     * exception on to the handler that was the default before.
     */
    public static synchronized void init(Context context, String key, CoreConfigBuilder builder) {
        appKey = key;
        config = builder;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                report("uncaught", throwable, thread);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        USER_DATA.put(key, value);
    }

    public static void reportException(Throwable throwable, Thread thread) {
        report("caught", throwable, thread);
    }

    private static synchronized void report(String kind, Throwable throwable, Thread thread) {
        if (config == null || !config.reporting) {
            return;
        }
        Map<String, String> extra = null;
        if (config.paramProvider != null) {
            extra = config.paramProvider.provide(String.valueOf(Log.getStackTraceString(throwable)));
        }
        Log.e(TAG, kind + " exception on " + thread.getName() + ", app " + appKey + " " + config.version
                + ", user " + userId + ", data " + USER_DATA + ", extra " + extra, throwable);
    }
}
