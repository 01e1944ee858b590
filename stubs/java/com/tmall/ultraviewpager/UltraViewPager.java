/*
 * Stand-in for UltraViewPager (com.tmall.ultraviewpager): the served build is tied to the old
 * support library, so this is a small view around an androidx ViewPager with the members the app
 * calls. Only the finite (non-looping) pager is made.
 */
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class UltraViewPager extends RelativeLayout {

    public enum ScrollMode {HORIZONTAL, VERTICAL}

    public enum Orientation {HORIZONTAL, VERTICAL}

    private final ViewPager mViewPager;
    private float mMultiScreen = 1f;
    private float mRatio = Float.NaN;
    private boolean mAutoMeasureHeight;
    private Indicator mIndicator;

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        mViewPager.setClipToPadding(false);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only horizontal paging is made.
     */
    public void setScrollMode(ScrollMode scrollMode) {
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        if (mIndicator != null) mIndicator.invalidate();
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item, false);
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Each page takes this share of the width; its neighbours show beside it.
     */
    public void setMultiScreen(float ratio) {
        mMultiScreen = ratio;
        requestLayout();
    }

    /**
     * Width to height, used for the height when the layout does not fix it.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    public void setAutoMeasureHeight(boolean autoMeasureHeight) {
        mAutoMeasureHeight = autoMeasureHeight;
        requestLayout();
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        mViewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(listener);
        if (mIndicator != null) mViewPager.addOnPageChangeListener(mIndicator);
    }

    /**
     * Only a finite pager is made; true is not supported.
     */
    public void setInfiniteLoop(boolean infiniteLoop) {
    }

    public Indicator initIndicator() {
        if (mIndicator == null) {
            mIndicator = new Indicator(getContext());
            mViewPager.addOnPageChangeListener(mIndicator);
        }
        return mIndicator;
    }

    public Indicator getIndicator() {
        return mIndicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if ((mAutoMeasureHeight || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) && !Float.isNaN(mRatio)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / mRatio), MeasureSpec.EXACTLY);
        }
        int side = (int) (width * (1f - mMultiScreen) / 2);
        mViewPager.setPadding(side, 0, side, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * One dot a page, the current one in the focus colour.
     */
    public class Indicator extends View implements ViewPager.OnPageChangeListener {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mFocusColor;
        private int mNormalColor;
        private int mRadius;
        private int mGravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        private final int[] mMargin = new int[4];

        Indicator(Context context) {
            super(context);
        }

        public Indicator setOrientation(Orientation orientation) {
            // The orientation is ignored and the dots always lie in a row, unlike UltraViewPager,
            // which can also set them in a column.
            return this;
        }

        public Indicator setFocusColor(int color) {
            mFocusColor = color;
            return this;
        }

        public Indicator setNormalColor(int color) {
            mNormalColor = color;
            return this;
        }

        public Indicator setRadius(int radius) {
            mRadius = radius;
            return this;
        }

        public Indicator setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Indicator setMargin(int left, int top, int right, int bottom) {
            mMargin[0] = left;
            mMargin[1] = top;
            mMargin[2] = right;
            mMargin[3] = bottom;
            return this;
        }

        public void build() {
            if (getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mRadius * 2, mGravity);
                params.setMargins(mMargin[0], mMargin[1], mMargin[2], mMargin[3]);
                RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(params);
                rlParams.addRule((mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
                rlParams.addRule(CENTER_HORIZONTAL);
                UltraViewPager.this.addView(this, rlParams);
            }
            invalidate();
        }

        public int getCount() {
            PagerAdapter adapter = mViewPager.getAdapter();
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(Math.max(getCount() * mRadius * 4, 1), mRadius * 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int current = mViewPager.getCurrentItem();
            for (int i = 0; i < getCount(); i++) {
                mPaint.setColor(i == current ? mFocusColor : mNormalColor);
                canvas.drawCircle(mRadius * (4 * i + 2), mRadius, mRadius, mPaint);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
