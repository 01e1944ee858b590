/*
 * Preview screen for a single ShowAryBean, hosting a fragment built from the bean in the launch
 * bundle. An ad may show on entry. The first back press can show an ad instead of leaving, and any
 * later press closes the screen normally.
 */
package com.selrito.android.laidianxiu.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ad.baseJalrevo.SingleFragmentActivity;
import com.selrito.android.laidianxiu.model.my.RecommendContentModel;
import com.selrito.android.laidianxiu.util.ADUtil;
import com.selrito.android.laidianxiu.view.fragment.SingleYulanFragment;

public class SingleYuLanActivity extends SingleFragmentActivity {

    private boolean isPlayBackAd = false;

    public static void actionStart(Context context, RecommendContentModel.ShowAryBean dataBean) {
        Intent intent = new Intent(context, SingleYuLanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("laidian_detail", dataBean);
        intent.putExtra("bundle", bundle);
        // Lets callers start this screen from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The key "laidian_detail" inside the nested "bundle" extra must match the one written by
        // actionStart.
        RecommendContentModel.ShowAryBean dataBean = (RecommendContentModel.ShowAryBean) bundle.getSerializable("laidian_detail");
        return SingleYulanFragment.newInstance(dataBean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isPlayBackAd = false;
        super.onCreate(savedInstanceState);
        ADUtil.showOnEnterSignleYulan(this);
    }

    @Override
    public void onBackPressed() {
        // A true result from the ad helper consumes only the first press; after that, or if no ad
        // was shown, normal back runs.
        if (!isPlayBackAd && ADUtil.showOnBackSignleYulan(this)) {
            isPlayBackAd = true;
        } else {
            super.onBackPressed();
        }
    }
}
