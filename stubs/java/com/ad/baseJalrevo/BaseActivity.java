/*
 * Stand-in for the maker's ad library (com.ad.baseJalrevo): an AppCompatActivity that tells whether
 * one of its kind is resumed.
 */
package com.ad.baseJalrevo;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public static boolean isOnResume;

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnResume = false;
    }
}
