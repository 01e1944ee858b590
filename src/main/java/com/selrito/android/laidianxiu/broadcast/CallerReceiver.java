/*
 * Shows the incoming-call display while a call rings and hides it when the line goes idle or
 * off-hook. onReceive stores the context in mContext and, on a phone-state broadcast, registers
 * the listener with the telephony service. The listener normalises the number through PhoneUtil
 * and hands the state to handlePhoneState, which chooses show or hide. Both paths use
 * ConstanUtil.isShowCallInOnWindow to pick between the overlay window and CallInActivity. The
 * flashlight is switched on while ringing when the preference allows, and off on every hide.
 */
package com.selrito.android.laidianxiu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.selrito.android.commonlib.common.utils.LogUtils;
import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.laidianxiu.AppContext;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.FlashlightUtil;
import com.selrito.android.laidianxiu.util.PhoneUtil;
import com.selrito.android.laidianxiu.view.activity.CallInActivity;
import com.selrito.android.laidianxiu.view.window.CallInWindow;
import com.selrito.android.laidianxiu.view.window.PermissionCheckWindow;

public class CallerReceiver extends BroadcastReceiver {
    private final String TAG = "CallerReceiver";

    private Context mContext;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because the listener callbacks and the delayed show run later and use
        // this context.
        mContext = context;
        String action = intent.getAction();
        LogUtils.i(TAG, "onReceive intent action " + action + ",intent=" + intent.getExtras());
        if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // 如果是去电(拨出)
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER) + "";
            // Dashes and spaces are stripped, and a missing extra has already become the text
            // "null" through the concatenation above; outgoing numbers are only logged.
            phoneNumber = phoneNumber.replace("-", "").replace(" ", "");
            LogUtils.i(TAG, "NEW_OUTGOING_CALL phoneNumber=" + phoneNumber);

        } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Call states then arrive through listener rather than being read from this intent.
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }


    private PhoneStateListener listener = new PhoneStateListener() {
        // 监听通话状态变化
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            LogUtils.i(TAG, "PhoneStateListener onCallStateChanged state = " + state + ",phoneNumber=" + phoneNumber);
            //回复电话 号码  ：
            phoneNumber = PhoneUtil.revertPhoneNum(phoneNumber);
            handlePhoneState(state, phoneNumber);
        }
    };


    /**
     * 根据通话状态显示或隐藏来电秀
     *
     * @param state
     * @param phoneNumber
     */
    private void handlePhoneState(int state, String phoneNumber) {
        LogUtils.i(TAG, "handlePhoneState state = " + state);
        try {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:  //电话空闲 state = 0
                    LogUtils.i(TAG, "====CALL_STATE_IDLE========================");
                    hideCallInWindow();
                    break;
                // Answering a call hides the display the same way hanging up does.
                case TelephonyManager.CALL_STATE_OFFHOOK: //电话接通 ，正在通话中 ： 2
                    LogUtils.i(TAG, "===========CALL_STATE_OFFHOOK=================");
                    hideCallInWindow();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:  //有电话进来
                    LogUtils.i(TAG, "============CALL_STATE_RINGING================");
                    showCallInWindow(phoneNumber);
                    break;
                default:
                    LogUtils.i(TAG, "default====" + state);
                    break;
            }
        } catch (Exception e) {
            // Exceptions from showing or hiding are logged and swallowed, so the telephony
            // callback never throws.
            LogUtils.e(TAG, "error", e);
        }
    }

    private void hideCallInWindow() {
        // Uses the same setting as showCallInWindow, so hiding targets the same place the display
        // was shown.
        if (ConstanUtil.isShowCallInOnWindow()) {
            CallInWindow.getInstence().hidelockScreen();
        } else {
            CallInActivity.hideCallIn();
        }
        //关闭手电筒
        FlashlightUtil.getInstance(mContext).close();
    }

    private void showCallInWindow(final String phoneNum) {
        // Unless the user agreed in the permission window, nothing is shown and the flashlight is
        // not touched.
        if (!PermissionCheckWindow.isAgreeCallIn(mContext)) {
            return;
        }
        // The display appears one second after the ringing state, posted on a Handler bound to the
        // current thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppContext.getInstance().isBackApp = false;
                if (ConstanUtil.isShowCallInOnWindow()) {
                    CallInWindow.getInstence().showlockScreen(phoneNum);
                } else {
                    CallInActivity.intentTo(mContext, phoneNum);
                }
            }
        }, 1000);

        // The flashlight turns on at once, not after the delay, and only when the stored
        // preference is "1"; the default "0" leaves it off.
        String lightYN = SharedPreferencesUtils.getShort(mContext, ConstanUtil.SPS_FLASHLIGHT, "0");
        if ("1".equals(lightYN)) {
            FlashlightUtil.getInstance(mContext).open(false);
        }

    }

}
