/*
 * Stand-in for CallHelper (com.zero.callhelper.lib), which no registry serves: a device stand-in
 * that answers and ends calls through TelecomManager where the API has those calls.
 */
package com.zero.callhelper.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

public class CallHelper {

    private static CallHelper sInstance;

    public static synchronized CallHelper getsInstance(Context context) {
        if (sInstance == null) sInstance = new CallHelper();
        return sInstance;
    }

    @SuppressLint("MissingPermission")
    public void acceptCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
        }
    }

    @SuppressLint("MissingPermission")
    public void rejectCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
        }
    }
}
