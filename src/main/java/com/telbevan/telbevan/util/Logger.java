/*
 * Thin wrapper over android.util.Log, with one method per level and short aliases that forward to
 * them.
 */
package com.telbevan.telbevan.util;

import android.util.Log;

public final class Logger {
    /**
     * A compile-time constant; setting it to false turns every method into a no-op.
     */
    private static final boolean ENABLED = true;

    public static void logVerbose(String tag, String msg) {
        if (ENABLED) {
            // The tag is repeated inside the message. For example, logVerbose("Probe", "x") logs
            // "Probe----x" under tag Probe.
            Log.v(tag, tag + "----" + msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (ENABLED) {
            Log.d(tag, tag + "----" + msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (ENABLED) {
            Log.i(tag, tag + "----" + msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (ENABLED) {
            Log.e(tag, tag + "----" + msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (ENABLED) {
            Log.w(tag, tag + "----" + msg);
        }
    }

    // Short names used by the callers.
    public static void v(String tag, String msg) {
        logVerbose(tag, msg);
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    /**
     * d and debug both forward to logDebug, as do i and info to logInfo and e and error to
     * logError; warn has no short alias.
     */
    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void i(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }
}
