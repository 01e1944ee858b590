/*
 * Stores strings in two private preference files. The short file writes asynchronously with apply
 * and refuses keys or values over 300 characters. The long file writes synchronously with commit,
 * and both reading and writing it are refused on the main thread. OkGoUtils keeps its server
 * address in the short file under SPS_SEVER_PATH.
 */
package com.selrito.android.commonlib.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static final String SP_F_NAME_WP_S = "shared_short";

    private static final String SP_F_NAME_WP_L = "shared_long";

    public static final String SPS_SEVER_PATH = "sever_path";

    private static SharedPreferences getSharedPreferences(Context context, boolean isLong) {
        return context.getSharedPreferences(isLong ? SP_F_NAME_WP_L : SP_F_NAME_WP_S, Context.MODE_PRIVATE);
    }

    public static void saveShort(Context context, String key, String value) {
        // A key flagged by Utils.checkStrNull is ignored, and a null value is stored as "".
        if (Utils.checkStrNull(key)) return;
        if (value == null) {
            value = "";
        }

        // Oversized entries are dropped silently; for example, a 301-character value is not
        // written at all.
        if (key.length() > 300 || value.length() > 300)
            return;

        SharedPreferences sharedPreferences = getSharedPreferences(context, false);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 慎重用此方法，同步写入，主线程调用时不写入
     */
    public static boolean saveLong(Context context, String key, String value) {
        if (Utils.checkStrNull(key)) return false;
        if (value == null) {
            value = "";
        }

        // On the main thread nothing is written and false is returned. Off the main thread, the
        // result is commit's success flag.
        if (Utils.isMainThread()) {
            return false;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(context, true);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getLong(Context context, String key, String defaultValue) {
        if (Utils.checkStrNull(key)) return "";
        if (defaultValue == null) defaultValue = "";

        // On the main thread this returns "" even when a value or a non-empty default exists.
        if (Utils.isMainThread()) {
            return "";
        }

        SharedPreferences sharedPreferences = getSharedPreferences(context, true);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static String getShort(Context context, String key, String defaultValue) {
        // A flagged key returns "" rather than defaultValue.
        if (Utils.checkStrNull(key)) return "";
        if (defaultValue == null) defaultValue = "";

        SharedPreferences sharedPreferences = getSharedPreferences(context, false);
        return sharedPreferences.getString(key, defaultValue);
    }

}
