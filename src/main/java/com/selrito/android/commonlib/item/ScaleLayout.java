/*
 * A RelativeLayout that sets its height to its resolved width times widthToHeight. That factor
 * comes from the ScaleLayout styleable attribute, defaulting to 1.0. Children are then measured
 * inside exactly that box.
 */
package com.selrito.android.commonlib.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selrito.android.commonlib.R;

import java.lang.ref.WeakReference;

public class ScaleLayout extends RelativeLayout {

    private WeakReference<Context> wr;

    public ScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wr = new WeakReference<>(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleLayout);
        // Field initializers run before this body, so defaultWidthToHeight is already 1.0 when the
        // attribute is absent. The shorter constructors delegate here and get the same value.
        widthToHeight = a.getFloat(R.styleable.ScaleLayout_widthToHeight, defaultWidthToHeight);

        a.recycle();
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        wr = new WeakReference<>(context);
    }

    public ScaleLayout(Context context) {
        this(context, null);
        wr = new WeakReference<>(context);
    }

    float widthToHeight;
    /**
     * 这里设置default的宽高比默认为1:1
     */
    float defaultWidthToHeight = 1.0f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored: width comes from the width spec and height is width times
        // widthToHeight, so width 400 with 0.5 gives 400 by 200, and an UNSPECIFIED width gives 0
        // by 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (getDefaultSize(0, widthMeasureSpec) * widthToHeight));

        int width = getMeasuredWidth();

        int height = getMeasuredHeight();

        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY);

        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.EXACTLY);

        // EXACTLY specs make the RelativeLayout measure its children against, and settle on, that
        // same size.
        super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
}
