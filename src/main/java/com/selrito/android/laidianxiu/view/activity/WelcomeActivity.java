/*
 * Hosts the welcome fragment; MainActivity.onResume opens this screen when the app returns from
 * the background.
 */
package com.selrito.android.laidianxiu.view.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ad.baseJalrevo.SingleFragmentActivity;
import com.selrito.android.laidianxiu.view.fragment.WelcomeFragment;

public class WelcomeActivity extends SingleFragmentActivity {

    public static void intentTo(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new WelcomeFragment();
    }
}
