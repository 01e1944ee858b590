/*
 * Gives a view a rounded-rectangle outline. Its width is taken once from the view's visible
 * rectangle, and its height is the largest visible height seen so far, kept in shared preferences
 * under SPS_HOME_ITEM_HEIGHT so it carries across instances.
 */
package com.selrito.android.laidianxiu.itemview;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.util.ConstanUtil;

/**
 * Desc: TextureVideoView圆角边框
 */
public class TextureVideoViewOutlineProvider extends ViewOutlineProvider {
    private float mRadius = 10;
    private int right;
    private int bottom = -1;

    public TextureVideoViewOutlineProvider() {
    }

    public TextureVideoViewOutlineProvider(float radius) {
        this.mRadius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Read from preferences only on the first call, with 0 as the default.
        if (bottom == -1)
            bottom = Utils.parseInt(SharedPreferencesUtils.getShort(view.getContext(), ConstanUtil.SPS_HOME_ITEM_HEIGHT, "0"));
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        if (right == 0)
            right = rect.right - rect.left - 0;
        int tempH = rect.bottom - rect.top - 0;
        // The height only grows: with 300 stored, a view now showing 350 saves and uses 350, while
        // a visible area 200 tall keeps 300.
        if (tempH > bottom) {
            SharedPreferencesUtils.saveShort(view.getContext(), ConstanUtil.SPS_HOME_ITEM_HEIGHT, tempH + "");
            bottom = tempH;
        }
        outline.setRoundRect(new Rect(0, 0, right, bottom), mRadius);
    }
}
