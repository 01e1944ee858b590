/*
 * Adapts the ADBaseInterface hooks to the Facebook library helpers. initAdvertisement passes the
 * context to AudienceNetworkInitializeHelper.initialize. Each show hook starts
 * InterstitialStartActivity through intentTo with its own fixed code string from "1" to "9", so
 * that code is the only thing telling the activity which hook fired. requestPermission does no
 * work.
 */
package com.jalrevo.util;

import android.content.Context;

import com.ad.baseJalrevo.ADBaseInterface;
import com.ad.facebooklibrary.AudienceNetworkInitializeHelper;
import com.ad.facebooklibrary.InterstitialStartActivity;

public class ADUtil_Facebook implements ADBaseInterface {

    @Override
    public void initAdvertisement(Context context) {
        AudienceNetworkInitializeHelper.initialize(context);
    }


    @Override
    public void showOnAppStart(Context context) {
        // Every hook passes a different code; giving two hooks the same code would make them
        // indistinguishable to InterstitialStartActivity.
        InterstitialStartActivity.intentTo(context, "1");
    }

    @Override
    public void showOnScreenUnlock(Context context) {
        InterstitialStartActivity.intentTo(context, "3");
    }

    @Override
    public void showOnEnterSignleYulan(Context context) {
        InterstitialStartActivity.intentTo(context, "2");
    }


    @Override
    public void showOnBackSignleYulan(Context context) {
        InterstitialStartActivity.intentTo(context, "4");
    }


    @Override
    public void showOnEnterMutipleYulan(Context context) {
        InterstitialStartActivity.intentTo(context, "5");
    }

    @Override
    public void showOnBackMutipleYulan(Context context) {
        InterstitialStartActivity.intentTo(context, "6");
    }

    @Override
    public void showOnClickRecommendADButton(Context context) {
        InterstitialStartActivity.intentTo(context, "7");
    }

    @Override
    public void shownOnWifiChange(Context context) {
        InterstitialStartActivity.intentTo(context, "8");

    }

    @Override
    public void showUseScreenAd(Context context) {
        InterstitialStartActivity.intentTo(context, "9");

    }

    @Override
    public void requestPermission(Context context) {
    }
}
