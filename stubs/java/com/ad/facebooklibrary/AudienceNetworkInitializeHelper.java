/*
 * Stand-in for the maker's Facebook ad library (com.ad.facebooklibrary): ads are not rebuilt, so
 * initialising loads nothing.
 */
package com.ad.facebooklibrary;

import android.content.Context;

public class AudienceNetworkInitializeHelper {

    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
