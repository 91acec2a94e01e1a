/*
 * Wires the app to the CrashCore crash SDK, with helpers for breadcrumb logging, user data and
 * manual exception reports. init sets the version, reporting and a payload provider, starts the
 * SDK, and then installs ChainedExceptionHandler. That handler drops finalize() timeouts and
 * passes other throwables to the handler that was default when it was built. When a crash message
 * mentions Gson, the payload is built from recentLogs, with each entry keyed "url" plus its index.
 * Most calls into the SDK and LogWriter are wrapped so their exceptions do not propagate.
 */
package com.belribex.lolicam;

import android.content.Context;

import com.belribex.lolicam.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CrashReporter {
    /**
     * Breadcrumbs read only when a crash payload is built; the list is created with capacity 5.
     */
    private static final List<LogEntry> recentLogs;
    private static long dayMillis;

    /**
     * One breadcrumb. putLogEntry joins its timestamp, tag and message into one delimited string.
     */
    public static final class LogEntry {
        public String message;
        public String tag;
        public long timestamp;
    }

    public static final class ChainedExceptionHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public final void uncaughtException(Thread thread, Throwable th) {
            // A TimeoutException whose message contains "finalize() timed out" is logged and
            // dropped. If there was no earlier default handler, every other throwable is dropped
            // silently as well.
            if (th instanceof TimeoutException) {
                String localizedMessage = th.getLocalizedMessage();
                if (localizedMessage != null && localizedMessage.contains("finalize() timed out")) {
                    CrashReporter.logWarning("UEH", "Custom UEH handles finalize() timed out.");
                    return;
                }
            }
            if (this.defaultHandler != null) {
                CrashReporter.logWarning("UEH", "Custom UEH pass ex to default UEH : " + th);
                this.defaultHandler.uncaughtException(thread, th);
            }
        }
    }

    static {
        dayMillis = 86400000;
        recentLogs = new ArrayList(5);
    }

    public static void init(Context context, String appKey, String versionName) {

        CrashCore.CoreConfigBuilder coreConfigBuilder = new CrashCore.CoreConfigBuilder();
        coreConfigBuilder.setVersion(versionName);
        coreConfigBuilder.enableReporting();
        // Called with the exception message when a report is assembled. Exceptions and Errors from
        // building the payload are swallowed, and an empty map is turned into null.
        coreConfigBuilder.setParamProvider(new CrashCore.ParamProvider() {
            @Override
            public final synchronized Map<String, String> provide(String exceptionMessage) {
                HashMap<String, String> buildReportPayload = null;
                try {
                    buildReportPayload = CrashReporter.buildReportPayload(exceptionMessage);
                } catch (Exception e) {
                } catch (Error e2) {
                }
                return (buildReportPayload == null || buildReportPayload.isEmpty()) ? null : buildReportPayload;
            }
        });

        CrashCore.init(context, appKey, coreConfigBuilder);
        SdkInitializer.start();

        // The handler's field initializer reads the current default before
        // setDefaultUncaughtExceptionHandler runs, so the previous handler becomes the one it
        // chains to.
        Thread.setDefaultUncaughtExceptionHandler(new ChainedExceptionHandler());
        try {
            // Records which handler is now the default, which is this ChainedExceptionHandler's
            // toString.
            putUserData(context, "defaultHandler", Thread.getDefaultUncaughtExceptionHandler().toString());
        } catch (Exception e) {
        }
    }

    public static void reportDeviceId() {
        DeviceInfo deviceInfo = LoliCamApplication.getDeviceInfo();
        if (deviceInfo != null) {
            try {
                CrashCore.setUserId(deviceInfo.getUuid());
            } catch (Exception e) {
            }
        }
    }

    public static void putUserData(Context context, String key, String value) {
        // The pattern is the union of letters and digits, repeated one or more times. For example,
        // "defaultHandler" passes, while "user_id" throws IllegalArgumentException before the SDK
        // is called.
        if (key.matches("[a-zA-Z[0-9]]+")) {
            try {
                CrashCore.putUserData(context, key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("putUserData key should match [a-zA-Z[0-9]] : " + key);
        }
    }

    public static void logInfo(String tag, String message) {
        try {
            LogWriter.info(tag, message);
        } catch (Exception e) {
        }
    }

    /**
     * The finest breadcrumbs, such as every activity lifecycle step.
     */
    public static void logTrace(String tag, String message) {
        try {
            LogWriter.verbose(tag, message);
        } catch (Exception e) {
        }
    }

    public static void logWarning(String tag, String message) {
        try {
            LogWriter.warning(tag, message);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null unless recentLogs is non-empty and the message contains com.google.gson. The
     * first pass keeps entries whose message is not a parseable JSON object or array. If that adds
     * nothing, the second pass adds every non-null entry.
     */
    private static HashMap<String, String> buildReportPayload(String exceptionMessage) {
        HashMap<String, String> hashMap = null;
        if (!recentLogs.isEmpty() && exceptionMessage.contains("com.google.gson")) {
            hashMap = new HashMap();
            int size = recentLogs.size();
            for (int i = 0; i < size; i++) {
                LogEntry itemEntry = (LogEntry) recentLogs.get(i);
                if (itemEntry != null) {
                    // entries whose message is valid JSON are skipped in the first pass
                    boolean notJson = true;
                    try {
                        // A message that is bracketed like JSON but fails to parse keeps notJson
                        // true, so it is still included in the first pass.
                        if (itemEntry.message.startsWith("{") && itemEntry.message.endsWith("}")) {
                            new JSONObject(itemEntry.message);
                            notJson = false;
                        } else if (itemEntry.message.startsWith("[") && itemEntry.message.endsWith("]")) {
                            new JSONArray(itemEntry.message);
                            notJson = false;
                        }
                    } catch (Exception e) {
                    }
                    if (notJson) {
                        putLogEntry(i, itemEntry, hashMap);
                    }
                }
            }
            if (hashMap.size() == 0) {
                for (int i = 0; i < size; i++) {
                    LogEntry itemEntry = (LogEntry) recentLogs.get(i);
                    if (itemEntry != null) {
                        try {
                            putLogEntry(i, itemEntry, hashMap);
                        } catch (Exception e2) {
                        } catch (Error e3) {
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    private static void putLogEntry(int index, LogEntry logEntry, HashMap<String, String> hashMap) {
        // The layout is >>>timestamp<<<tag>>>>>message<<<<< followed by a newline.
        String entryText = (((">>>" + logEntry.timestamp) + "<<<") + logEntry.tag) + ">>>>>" + logEntry.message + "<<<<<\n";
        int length = entryText.length();
        String truncated = entryText;
        // Text over 29500 characters keeps its first and last 14000 characters, with a marker
        // holding the full length between them. For example, 40000 characters become 14000 +
        // ".t.r.i.m(40000)" + 14000 = 28015.
        if (length > 29500) {
            truncated = entryText.substring(0, 14000) + ".t.r.i.m(" + length + ")" + entryText.substring(length - 14000);
        }
        // Keys use the entry's index in recentLogs, so skipped entries leave gaps, such as url0
        // and url2.
        hashMap.put("url" + index, truncated);
    }

    /**
     * Reports the throwable with the calling thread. Exceptions and Errors raised by the SDK are
     * swallowed.
     */
    public static void reportException(Throwable throwable) {
        try {
            CrashCore.reportException(throwable, Thread.currentThread());
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

}
