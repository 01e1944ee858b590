/*
 * Preview screen for a list of ShowAryBean items opened at a chosen position, hosting one fragment
 * built from the bundled list and position. An ad may show on entry. The first back press can show
 * an ad instead of leaving, and any later back press closes the screen normally.
 */
package com.selrito.android.laidianxiu.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ad.baseJalrevo.SingleFragmentActivity;
import com.selrito.android.laidianxiu.model.my.RecommendContentModel;
import com.selrito.android.laidianxiu.util.ADUtil;
import com.selrito.android.laidianxiu.view.fragment.MutipleYuLanFragment;

import java.util.ArrayList;

public class MutipleYuLanActivity extends SingleFragmentActivity {

    private boolean isPlayBackAd = false;

    public static void actionStart(Context context, ArrayList<RecommendContentModel.ShowAryBean> showAry, int defaultPosition) {
        Intent intent = new Intent(context, MutipleYuLanActivity.class);
        Bundle bundle = new Bundle();
        // The list and position travel in a nested bundle under "bundle"; createFragment reads
        // them with the same keys.
        bundle.putSerializable("show_array", showAry);
        bundle.putInt("default_position", defaultPosition);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ArrayList<RecommendContentModel.ShowAryBean> showAry = (ArrayList<RecommendContentModel.ShowAryBean>) bundle.getSerializable("show_array");
        int defaultPosition = bundle.getInt("default_position");
        return MutipleYuLanFragment.newInstance(showAry, defaultPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset on each creation so every new instance gets one chance to show the back ad.
        isPlayBackAd = false;
        super.onCreate(savedInstanceState);
        ADUtil.showOnEnterMutipleYulan(this);
    }

    @Override
    public void onBackPressed() {
        // If the ad helper returns true, this press is consumed and the flag set; if it returns
        // false, or on any later press, normal back runs. For example, the first press shows an ad
        // and stays, and the second press closes.
        if (!isPlayBackAd && ADUtil.showOnBackMutipleYulan(this)) {
            isPlayBackAd = true;
        } else {
            super.onBackPressed();
        }
    }
}
