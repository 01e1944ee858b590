/*
 * Stand-in for UltraViewPager's UltraDepthScaleTransformer (com.tmall.ultraviewpager.transformer):
 * the pages beside the current one are scaled down.
 */
package com.tmall.ultraviewpager.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class UltraDepthScaleTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.8f;

    @Override
    public void transformPage(View page, float position) {
        // With side padding the current page starts at paddingLeft, not at 0.
        View pager = (View) page.getParent();
        int clientWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        if (clientWidth > 0) position -= (float) pager.getPaddingLeft() / clientWidth;
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
