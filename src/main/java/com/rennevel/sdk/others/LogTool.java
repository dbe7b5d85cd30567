/*
 * Logging wrapper over android.util.Log whose output is gated by two static settings set through
 * init: a master switch and a minimum level. Each method checks its own level against them, and d
 * and i only forward to debug and info.
 */
package com.rennevel.sdk.others;

import android.util.Log;

/**
 * 日志工具：init 决定是否输出以及输出的最低级别
 */
public class LogTool {

    public enum EnumLogFilter {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    private static boolean debug = true;
    private static EnumLogFilter filter = EnumLogFilter.VERBOSE;

    /**
     * @param isDebug   false时不输出任何日志
     * @param logFilter 低于该级别的日志不输出
     */
    public static void init(boolean isDebug, EnumLogFilter logFilter) {
        debug = isDebug;
        filter = logFilter;
    }

    private static boolean enabled(EnumLogFilter level) {
        // Enum order is severity order, so with filter WARN a call to info (INFO) is dropped and e
        // (ERROR) is logged; log always checks as VERBOSE.
        return debug && level.compareTo(filter) >= 0;
    }

    public static void log(String tag, String msg) {
        if (enabled(EnumLogFilter.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled(EnumLogFilter.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled(EnumLogFilter.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled(EnumLogFilter.ERROR)) {
            Log.e(tag, msg);
        }
    }
}
