/*
 * Stand-in for the maker's Facebook ad library (com.ad.facebooklibrary): ads are not rebuilt, so an
 * interstitial is neither loaded nor shown; the placement asked for is only kept.
 */
package com.ad.facebooklibrary;

import android.content.Context;

public class InterstitialStartActivity {

    public static String lastPosition;

    public static void intentTo(Context context, String position) {
        lastPosition = position;
    }
}
