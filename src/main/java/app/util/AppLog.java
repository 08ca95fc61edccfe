/*
 * Forwards a tag and message to android.util.Log at a fixed priority per method: log writes at
 * verbose, and the others at the level they are named after.
 */
package app.util;

import android.util.Log;

/**
 * Writes the app's messages to Android's log, one method a level.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void log(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
