/*
 * Adapts a list of BaseFragment instances to a ViewPager: the position indexes the same list for
 * both the page and its title.
 */
package com.selrito.android.laidianxiu.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selrito.android.laidianxiu.view.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * The pages are the fragments, each titled by its getTitle().
 */
public class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private final ArrayList<BaseFragment> mFragments;

    public FragmentPagerAdapter(FragmentActivity activity, ArrayList<BaseFragment> fragments) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT holds off-screen fragments at STARTED, so only the
        // visible page is resumed.
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list is held, not copied; after changing it, notifyDataSetChanged must be called on
        // this adapter.
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getTitle();
    }
}
