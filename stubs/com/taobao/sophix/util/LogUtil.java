// Stands in for the Sophix SDK's log helper: joins its arguments into one android.util.Log line.
package com.taobao.sophix.util;

import android.util.Log;

public class LogUtil {

    public enum LogLevel {
        V, D, I
    }

    private static boolean enabled;
    private static LogLevel level = LogLevel.I;

    public static void setEnabled(boolean enabled) {
        LogUtil.enabled = enabled;
    }

    public static void setLevel(LogLevel level) {
        LogUtil.level = level;
    }

    public static void verbose(String tag, Object... args) {
        log(Log.VERBOSE, tag, args);
    }

    public static void debug(String tag, Object... args) {
        log(Log.DEBUG, tag, args);
    }

    public static void info(String tag, Object... args) {
        log(Log.INFO, tag, args);
    }

    public static void warn(String tag, Object... args) {
        log(Log.WARN, tag, args);
    }

    public static void error(String tag, Object... args) {
        log(Log.ERROR, tag, args);
    }

    private static void log(int priority, String tag, Object[] args) {
        if (!enabled || priority < Log.VERBOSE + level.ordinal()) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (Object arg : args) {
            line.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg)).append(' ');
        }
        Log.println(priority, tag, line.toString());
    }
}
