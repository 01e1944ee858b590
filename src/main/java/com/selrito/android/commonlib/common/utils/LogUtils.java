/*
 * Sends tagged messages to Android's Log only when a static level allows it; higher level values
 * let more calls through. The level is an uninitialised static int, so it starts at 0
 * (LEVEL_ERROR) and only e prints until setLogLevel changes it. Setting LEVEL_NOTPINT (-1) blocks
 * every call.
 */
package com.selrito.android.commonlib.common.utils;

import android.util.Log;

public class LogUtils {

    public static final int LEVEL_NOTPINT = -1;
    public static final int LEVEL_ERROR = 0;
    public static final int LEVEL_INDO = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_VERBOSE = 3;

    /**
     * A call prints when level is at least that call's constant; for example, level 2 lets d, i
     * and e through but not v.
     */
    private static int level;

    public static void setLogLevel(int level) {
        LogUtils.level = level;
    }


    public static void d(String tag, Object msg) {
        if (level >= LEVEL_DEBUG) {
            // Appending "" logs a null msg as the text "null".
            Log.d(tag, msg + "");
        }
        printMsg(tag, msg, null);
    }

    public static void i(String tag, Object msg) {
        if (level >= LEVEL_INDO) {
            Log.i(tag, msg + "");
        }
        printMsg(tag, msg, null);
    }

    public static void v(String tag, Object msg) {
        if (level >= LEVEL_VERBOSE) {
            Log.v(tag, msg + "");
        }
        printMsg(tag, msg, null);
    }

    public static void e(String tag, Object msg, Exception e) {
        if (level >= LEVEL_ERROR) {
            Log.e(tag, msg + "", e);
        }
        printMsg(tag, msg, e);
    }

    private static void printMsg(String tag, Object msg, Exception e) {
    }
}
