/*
 * Custom view that draws a full grey ring, a green arc for the share done, and the whole-number
 * percent centred in white. setMax and setProgress only store their value and invalidate. onDraw
 * works everything out again from getPercent on each draw.
 */
package com.selrito.android.commonlib.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills as progress over max, with the percent in its middle.
 */
public class RateTextCircularProgressBar extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;

    public RateTextCircularProgressBar(Context context) {
        this(context, null);
    }

    public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        // Sizes are given in dp and multiplied by density, so a 6 dp stroke is 18 px at density 3.
        mRingPaint.setStrokeWidth(6 * density);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(16 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getPercent() {
        // Long arithmetic keeps progress*100 from overflowing. A max of 0 or less gives 0, and the
        // result is capped at 100. Example: progress 37 of max 50 gives 3700 / 50 = 74.
        return mMax <= 0 ? 0 : (int) Math.min(100, mProgress * 100L / mMax);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width so the ring's outer edge stays inside the
        // view.
        float inset = mRingPaint.getStrokeWidth() / 2;
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mRingPaint.setColor(Color.GRAY);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(Color.GREEN);
        // The arc starts at -90 degrees, which is the top, and sweeps clockwise; 74 percent sweeps
        // 266.4 degrees.
        canvas.drawArc(mOval, -90, 360f * getPercent() / 100, false, mRingPaint);
        // drawText takes the baseline, so the height minus ascent and descent, halved, centres the
        // glyph box vertically.
        canvas.drawText(getPercent() + "%", getWidth() / 2f, (getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2, mTextPaint);
    }
}
