// Stand-in for the Centili SMS payment SDK's c.mpayments.android.util.Logger (called members
// only): switches the stand-in's debug logging.
package c.mpayments.android.util;

public final class Logger {

    private static boolean debugModeEnabled = false;

    private Logger() {
    }

    public static void setDebugModeEnabled(boolean enabled) {
        debugModeEnabled = enabled;
    }

    public static boolean isDebugModeEnabled() {
        return debugModeEnabled;
    }
}
