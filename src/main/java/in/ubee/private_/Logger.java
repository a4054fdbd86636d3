/*
 * Writes SDK messages to the Android log under the single tag "UbeeSDK", at debug, info, warning
 * or error level.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Ubee;

/**
 * The SDK's console log. Writes nothing while logging is switched off (Ubee.setLogEnabled,
 * UbeeOptions.setLogEnabled).
 */
public final class Logger {

    private static final String TAG = "UbeeSDK";

    private Logger() {
    }

    public static void debug(String message) {
        // The switch is read on every call, so turning logging on or off takes effect for the very
        // next message.
        if (Ubee.getLogEnabled()) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        if (Ubee.getLogEnabled()) {
            Log.i(TAG, message);
        }
    }

    public static void warn(String message) {
        if (Ubee.getLogEnabled()) {
            Log.w(TAG, message);
        }
    }

    /**
     * Alias of warn.
     */
    public static void warning(String message) {
        warn(message);
    }

    public static void error(String message) {
        if (Ubee.getLogEnabled()) {
            Log.e(TAG, message);
        }
    }

    public static void error(String message, Throwable t) {
        if (Ubee.getLogEnabled()) {
            Log.e(TAG, message, t);
        }
    }
}
