/*
 * Lets the user drag the parent view upward to dismiss it. Touches that move vertically past the
 * touch slop are taken from the children, and each move scrolls the parent container by the
 * finger's change in position. On release the parent either animates up to this layout's height
 * and reports onFinish, or animates back to zero. The parent and the height are captured in
 * onLayout, so layout must happen before any drag. computeScroll drives the Scroller frame by
 * frame.
 */
package com.selrito.android.laidianxiu.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * Desc: 向上滑动结束某界面的布局
 */
public class BottomToTopFinishLayout extends RelativeLayout {

    private int mTouchSlop;//最小滑动距离
    private int downY;
    private int downX;
    private boolean isSilding;//是否可以滑动
    private boolean isFinish;//是否以关闭这一界面
    private int viewHeight;//当前布局的高

    private Scroller mScroller;
    private ViewGroup mParentView;
    /**
     * Raw Y of the previous event, so each move scrolls only by the change since the last one.
     */
    private int tempY;

    public BottomToTopFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomToTopFinishLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes over the gesture once vertical travel from the down point exceeds the slop while
        // horizontal travel stays under it, so taps and sideways drags still reach the children.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                tempY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getRawY();
                if (Math.abs(downY - moveY) > mTouchSlop && Math.abs((int) ev.getRawX() - downX) < mTouchSlop) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onFinishListener != null) {
                    onFinishListener.onMotionDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) event.getRawY();
                // Change since the last event: a finger moving from 500 to 470 gives -30, and
                // scrollBy(0, 30) lifts the content by 30 pixels.
                int scrollY = moveY - tempY;
                tempY = moveY;
                if (Math.abs(downY - moveY) > mTouchSlop && Math.abs((int) event.getRawX() - downX) < mTouchSlop) {
                    isSilding = true;
                }
                // Scrolls only while the finger is at or above the point where it went down, so
                // dragging below the start leaves the content still.
                if (downY - moveY >= 0 && isSilding) {
                    mParentView.scrollBy(0, -scrollY);
                }
                break;
            case MotionEvent.ACTION_UP:
                isSilding = false;
                // With an 800 pixel layout the threshold is 200, so releasing at a scroll of 200
                // or more dismisses and 199 springs back.
                if (mParentView.getScrollY() >= viewHeight / 4) {
                    // 向上滑动超过四分之一高度，关闭界面
                    isFinish = true;
                    scrollTop();
                } else {
                    // 滚动到原来的位置
                    scrollOrigin();
                    isFinish = false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            mParentView = (ViewGroup) getParent();
            viewHeight = this.getHeight();
        }
    }

    private OnFinishListener onFinishListener;

    public interface OnFinishListener {

        void onFinish();

        void onMotionDown();
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    private void scrollTop() {
        // Stops one pixel short of the full height and takes one millisecond per pixel: from 250
        // in an 800 pixel layout it moves 549 pixels over 550 ms.
        int dy = viewHeight - mParentView.getScrollY();
        // 开始滚动
        mScroller.startScroll(0, mParentView.getScrollY(), 0, dy - 1, Math.abs(dy));
        postInvalidate();
    }

    private void scrollOrigin() {
        int dy = mParentView.getScrollY();
        mScroller.startScroll(0, mParentView.getScrollY(), 0, -dy, Math.abs(dy));
        postInvalidate();
    }


    /**
     * Marks a return started by rest, so computeScroll does not report onFinish when that scroll
     * ends.
     */
    private boolean isReset = false;//是否为重置位置而滚动

    public void rest() {
        isReset = true;
        scrollOrigin();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mParentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            // When an animation ends in the dismissed state, the listener gets onFinish. With no
            // listener, or during a reset, the parent is scrolled back instead.
            if (mScroller.isFinished() && isFinish) {
                if (onFinishListener != null && !isReset) {
                    onFinishListener.onFinish();
                } else {
                    scrollOrigin();
                    isFinish = false;
                }
                isReset = false;

            }
        }
    }
}
