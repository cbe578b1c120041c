/*
 * Writes every SDK log line under the single tag "SDK" through android.util.Log. log, logWarning,
 * e and logError only forward to debug, warn and error. The error variants pass the throwable
 * along, so its stack trace is logged.
 */
package app.dispatcher.logging;

import android.util.Log;

/** The SDK's log, on android.util.Log. */
public final class Logger {
    private static final String TAG = "SDK";

    public static void verbose(String message) { Log.v(TAG, message); }

    public static void debug(String message) { Log.d(TAG, message); }

    public static void log(String message) { debug(message); }

    public static void info(String message) { Log.i(TAG, message); }

    public static void warn(String message) { Log.w(TAG, message); }

    public static void logWarning(String message) { warn(message); }

    public static void error(String message, Throwable e) { Log.e(TAG, message, e); }

    public static void e(String message, Throwable e) { error(message, e); }

    public static void logError(String message, Throwable e) { error(message, e); }
}
