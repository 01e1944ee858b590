/*
 * Intercepts every touch event from the start of each gesture, so its children never receive
 * touches and all input goes to this layout's own onTouchEvent.
 */
package com.selrito.android.laidianxiu.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Desc:截取屏幕所有触摸事件的布局
 */
public class InterceptTouchEventLayout extends RelativeLayout {
    public InterceptTouchEventLayout(Context context) {
        super(context);
    }

    public InterceptTouchEventLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchEventLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptTouchEventLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true even for the down event keeps every child view from ever getting a touch.
        return true;
    }
}
