/*
 * Stand-in for the maker's ad library (com.ad.baseJalrevo): keeps the channel, the debug flag and
 * the ad code of each placement; ads are not rebuilt.
 */
package com.ad.baseJalrevo;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ADBaseUtil {

    private static int sChannelId;
    private static boolean sIsDebug;
    private static final Map<String, String> sAdCodes = new HashMap<>();

    public static void initData(int channelId, boolean isDebug) {
        sChannelId = channelId;
        sIsDebug = isDebug;
    }

    public static void setAdCode(Context context, String adType, String code) {
        sAdCodes.put(adType, code);
    }

    public static String getAdCode(String adType) {
        return sAdCodes.get(adType);
    }
}
