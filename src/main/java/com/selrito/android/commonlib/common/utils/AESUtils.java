/*
 * Offers one static decrypt entry point whose key argument has no effect on the result.
 */
package com.selrito.android.commonlib.common.utils;

/**
 * Not a decoder: decrypt returns the text it is given, so the settings hold plain values.
 */
public class AESUtils {

    public static String decrypt(String text, String key) {
        return text;
    }
}
