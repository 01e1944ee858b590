/*
 * Listens for unlock and screen-off broadcasts and drives two ADUtil calls from them. The only
 * pending delayed task lives in mUseScreenAd and runs on the main looper. Each unlock replaces any
 * earlier timer instead of stacking a second one.
 */
package com.selrito.android.laidianxiu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.selrito.android.laidianxiu.util.ADUtil;
import com.selrito.android.laidianxiu.util.ConstanUtil;

/**
 * On unlock: the unlock ad, then the screen-use ad after ConstanUtil.getUseScreenMinIntervalTime()
 * seconds of use, which the screen turning off cancels.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {

    /**
     * Main-looper handler, so the delayed ad call runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending screen-use task, or null when none is waiting; both running it and cancelling it
     * clear the field.
     */
    private Runnable mUseScreenAd;

    public static void toRegister(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered at runtime with a fresh instance, and the pending task belongs to that
        // instance.
        context.registerReceiver(new ScreenStatusReceiver(), filter);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            ADUtil.showOnScreenUnlock(context);
            // Cancelling first keeps at most one timer, so two unlocks in a row restart the wait
            // rather than fire twice.
            cancelUseScreenAd();
            mUseScreenAd = new Runnable() {
                @Override
                public void run() {
                    mUseScreenAd = null;
                    ADUtil.showUseScreenAutoAd(context);
                }
            };
            // The interval is read in seconds and turned into milliseconds here; for example, 300
            // gives 300 000 ms.
            mHandler.postDelayed(mUseScreenAd, ConstanUtil.getUseScreenMinIntervalTime() * 1000);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            cancelUseScreenAd();
        }
    }

    private void cancelUseScreenAd() {
        if (mUseScreenAd != null) {
            mHandler.removeCallbacks(mUseScreenAd);
            mUseScreenAd = null;
        }
    }
}
