/*
 * Logs through android.util.Log with the simple class name as tag. A message is dropped when it is
 * below one level shared by every logger. That level starts at W, so d() and i() print nothing
 * until setLogLevel lowers it.
 */
package com.garvevo.mobilesdk.commons.log;

import android.util.Log;

/** Writes the SDK's messages through android.util.Log, tagged with the class that logs. */
public final class SDKLogger {

    private static SDKLogLevel logLevel = SDKLogLevel.W;

    private final String tag;

    private SDKLogger(String tag) {
        this.tag = tag;
    }

    public static SDKLogger getInstance(Class<?> owner) {
        return new SDKLogger(owner.getSimpleName());
    }

    public static SDKLogLevel getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(SDKLogLevel level) {
        logLevel = level;
    }

    public void d(String message) {
        write(SDKLogLevel.D, message);
    }

    public void i(String message) {
        write(SDKLogLevel.I, message);
    }

    public void w(String message) {
        write(SDKLogLevel.W, message);
    }

    private void write(SDKLogLevel level, String message) {
        // With the level at W (Log.WARN), w() prints and d() does not, because DEBUG ranks below
        // WARN.
        if (level.getLevel() >= logLevel.getLevel()) {
            Log.println(level.getLevel(), tag, message);
        }
    }
}
