/*
 * Shows a CallInItem for an incoming number as a full-screen system overlay and removes it again,
 * as one shared instance. initView must run first, because every WindowManager lookup goes through
 * the context it stores. showlockScreen always hides any earlier window first, so at most one item
 * is attached. mCallInItem is both the attached view and the showing state that isShowing reports.
 * Each of the item's three button callbacks hides the window again.
 */
package com.selrito.android.laidianxiu.view.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

import com.selrito.android.commonlib.common.utils.LogUtils;
import com.selrito.android.laidianxiu.itemview.CallInItem;

/**
 * The call-in screen as a full-screen overlay window, used when no ad implementation loads
 * (ConstanUtil.isShowCallInOnWindow()).
 */
public class CallInWindow {

    private static final String TAG = "CallInWindow";
    private static final CallInWindow INSTANCE = new CallInWindow();

    private Context mContext;
    private boolean mOverLockScreen;
    private CallInItem mCallInItem;

    public static CallInWindow getInstence() {
        return INSTANCE;
    }

    /**
     * overLockScreen: the window also shows over the lock screen.
     */
    public void initView(Context context, boolean overLockScreen) {
        // The application context is kept so that the shared instance never holds on to the
        // caller's activity.
        mContext = context.getApplicationContext();
        mOverLockScreen = overLockScreen;
    }

    public void showlockScreen(String phoneNum) {
        // Removes any overlay still attached, so a second call for a new number replaces the first
        // window instead of stacking on it.
        hidelockScreen();
        CallInItem callInItem = new CallInItem(mContext);
        callInItem.setOnCallButtnClickListener(new CallInItem.OnCallButtnClickListener() {
            @Override
            public void onAcceptCallBtnClick() {
                hidelockScreen();
            }

            @Override
            public void onOffCallBtnClick() {
                hidelockScreen();
            }

            @Override
            public void closeWindow() {
                hidelockScreen();
            }
        });
        // From Android 8.0 on, app overlay windows must use TYPE_APPLICATION_OVERLAY; older
        // releases get TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Keeps the display awake while the overlay is attached, and lets the layout cover the
        // whole screen.
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (mOverLockScreen) {
            // Only when initView asked for it: the window shows above the keyguard and switches
            // the display on.
            flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type, flags, PixelFormat.TRANSLUCENT);
        try {
            // addView throws when the overlay cannot be added, for example without the overlay
            // grant, so the field is set only after it succeeds and isShowing stays false on
            // failure.
            getWindowManager().addView(callInItem, params);
            mCallInItem = callInItem;
            callInItem.bindData(phoneNum);
        } catch (Exception e) {
            // On failure the error is logged and the unattached item is destroyed; mCallInItem
            // stays null, because the hide call at the start cleared it.
            LogUtils.e(TAG, "showlockScreen", e);
            callInItem.onDestory();
        }
    }

    public void hidelockScreen() {
        CallInItem callInItem = mCallInItem;
        if (callInItem == null) return;
        // The field is cleared before removeView, so a repeated call, or one from the item's own
        // callbacks, returns early instead of removing the view twice.
        mCallInItem = null;
        getWindowManager().removeView(callInItem);
        callInItem.onDestory();
    }

    public boolean isShowing() {
        return mCallInItem != null;
    }

    /**
     * Looked up on every call from the stored context; before initView this context is null and
     * the call throws.
     */
    private WindowManager getWindowManager() {
        return (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }
}
