/*
 * Static wrappers over Android Log that write only while the enabled flag is set, and return zero
 * otherwise.
 */
package com.evrorex.biblimags.utils;

import android.util.Log;

/**
 * Wrapper class for {@link Log}.
 */
public final class DebugLog {

    /**
     * Nothing in this class changes the flag, so every call logs unless this initial value is
     * edited.
     */
    private static boolean enabled = true;

    public static int logVerbose(String tag, String message) {
        if (enabled) {
            return Log.v(tag, message);
        }

        // Zero stands in for the byte count that Log returns, so callers can tell when nothing was
        // written.
        return 0;
    }

    public static int logError(String tag, String message) {
        if (enabled) {
            return Log.e(tag, message);
        }

        return 0;
    }

    public static int logInfo(String tag, String message) {
        if (enabled) {
            return Log.i(tag, message);
        }
        return 0;
    }

    public static int logDebug(String tag, String message) {
        if (enabled) {
            return Log.v(tag, message);
        }
        return 0;
    }

    public static int logWarning(String tag, String message) {
        if (enabled) {
            return Log.w(tag, message);
        }
        return 0;
    }
}
