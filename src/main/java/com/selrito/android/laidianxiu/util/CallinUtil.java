/*
 * Rejects or answers incoming calls. offCall works on a new thread, using EndCallUtil on ROMs that
 * ConstanUtil identifies as Xiaomi and CallHelper.rejectCall on all others. answerCall calls
 * CallHelper.acceptCall on the caller's thread. Both log and swallow any exception, so callers get
 * no signal of failure.
 */
package com.selrito.android.laidianxiu.util;

import android.content.Context;

import com.selrito.android.commonlib.common.utils.LogUtils;
import com.zero.callhelper.lib.CallHelper;

public class CallinUtil {
    private static final String TAG = "CallinUtil";

    /**
     * Returns at once. The context is captured by the thread, and the outcome is visible only in
     * the log, and only on failure.
     */
    public static void offCall(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ConstanUtil.isXiaoMiROM()) {
                        EndCallUtil.endCall(context);
                    } else if (ConstanUtil.isHuaweiROM()) {
                        CallHelper.getsInstance(context).rejectCall(context);
                    } else {
                        CallHelper.getsInstance(context).rejectCall(context);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "offCall", e);
                }
            }
        }).start();
    }



    public static void answerCall(Context context){
        try{
            CallHelper.getsInstance(context).acceptCall(context);
        }catch (Exception e){
            LogUtils.e(TAG,"answerCall",e);
        }
    }

}
