/*
 * Reads the MAC address of the interface named wlan0 through java.net.NetworkInterface; the
 * Context argument is not used.
 */
package com.selrito.android.commonlib.common.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceMacUtil {

    private static final String TAG = "DeviceMacUtil";

    /**
     * The Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff", or null when there is none.
     */
    public static String getMacFromHardware(Context context) {
        try {
            for (NetworkInterface netInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 is looked at, compared without regard to case; every other interface
                // is skipped.
                if (!"wlan0".equalsIgnoreCase(netInterface.getName())) continue;
                byte[] mac = netInterface.getHardwareAddress();
                // An empty or missing address on wlan0 ends the search with null instead of going
                // on to further interfaces.
                if (mac == null || mac.length == 0) return null;
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) builder.append(':');
                    // %02x prints a negative byte as its unsigned value, so -1 becomes ff.
                    builder.append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getMacFromHardware", e);
        }
        return null;
    }
}
