// Stand-in for the start-up hook of the crash-reporting SDK behind CrashReporter, which no registry
// serves. The SDK starts its native crash handling here; the stand-in has none to start.
package com.belribex.lolicam;

public final class SdkInitializer {
    private SdkInitializer() {
    }

    public static void start() {
    }
}
