/*
 * Tries to end the current phone call. All failures are caught and logged, and nothing is reported
 * back to the caller.
 */
package com.selrito.android.laidianxiu.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.selrito.android.commonlib.common.utils.LogUtils;

import java.lang.reflect.Method;

public class EndCallUtil {

    private static final String TAG = EndCallUtil.class.getSimpleName();

    public static void endCall(final Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                // On Android P and later, a missing ANSWER_PHONE_CALLS permission stops
                // everything, including the reflection path below.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // There is no return after this call, so the reflection path below still runs even
                // after TelecomManager.endCall.
                telecomManager.endCall();
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return;
            }
            Class<?> clazz = tm.getClass();
            // getDeclaredMethod searches only the runtime class of the TelephonyManager instance.
            // If the method is absent, the exception is caught and logged below.
            Method getITelephonyMethod = clazz.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            //通过反射取得隐藏的 ITelephony 对象并调用其 endCall()
            Object iTelephony = getITelephonyMethod.invoke(tm);
            if (iTelephony == null) {
                return;
            }
            Class<?> iTelephonyClz = iTelephony.getClass();
            Method endCallMethod = iTelephonyClz.getMethod("endCall");
            endCallMethod.setAccessible(true);
            endCallMethod.invoke(iTelephony);
        } catch (Exception e) {
            LogUtils.e(TAG, "endCall", e);
        }
    }
}
