/*
 * Stand-in for Umeng's UMConfigure (com.umeng.commonsdk), an analytics service that reports to
 * remote servers these machines must not reach: it keeps its settings and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static String channel;
    public static int deviceType;
    public static boolean logEnabled;

    /**
     * Context and pushSecret go unused here; Umeng's init starts its SDK with them.
     */
    public static void init(Context context, String appkey, String channelName, int type, String pushSecret) {
        appKey = appkey;
        channel = channelName;
        deviceType = type;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
