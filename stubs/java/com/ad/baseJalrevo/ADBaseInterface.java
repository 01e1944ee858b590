/*
 * Stand-in for the maker's ad library (com.ad.baseJalrevo): the placements that an ad
 * implementation such as com.jalrevo.util.ADUtil_Facebook serves.
 */
package com.ad.baseJalrevo;

import android.content.Context;

public interface ADBaseInterface {

    void initAdvertisement(Context context);

    void showOnAppStart(Context context);

    void showOnScreenUnlock(Context context);

    void showOnEnterSignleYulan(Context context);

    void showOnBackSignleYulan(Context context);

    void showOnEnterMutipleYulan(Context context);

    void showOnBackMutipleYulan(Context context);

    void showOnClickRecommendADButton(Context context);

    void shownOnWifiChange(Context context);

    void showUseScreenAd(Context context);

    void requestPermission(Context context);
}
