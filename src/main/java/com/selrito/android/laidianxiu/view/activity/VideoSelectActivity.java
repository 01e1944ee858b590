/*
 * Hosts the video select fragment; intentTo puts no extras on the intent, and the fragment takes
 * no arguments.
 */
package com.selrito.android.laidianxiu.view.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ad.baseJalrevo.SingleFragmentActivity;
import com.selrito.android.laidianxiu.view.fragment.VideoSelectFragment;

public class VideoSelectActivity extends SingleFragmentActivity {


    public static void  intentTo(Context context){
        Intent intent = new Intent(context,VideoSelectActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return VideoSelectFragment.newInstance();
    }
}
