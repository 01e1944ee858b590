/*
 * Watches connectivity changes and reacts only to the step from not being on Wi-Fi to being
 * connected on Wi-Fi. The last state is kept in a field, so repeated broadcasts while still on
 * Wi-Fi do nothing.
 */
package com.selrito.android.laidianxiu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrito.android.laidianxiu.util.ADUtil;

/**
 * Calls the Wi-Fi ad when Wi-Fi becomes connected.
 */
public class WifiConnectChangedReceiver extends BroadcastReceiver {

    /**
     * The Wi-Fi state seen at the previous broadcast; it starts as false.
     */
    private boolean mWifiConnected;

    public static void toRegister(Context context) {
        context.registerReceiver(new WifiConnectChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only the active network is checked, so this is true only when that network is Wi-Fi and
        // connected.
        boolean wifiConnected = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        boolean becameConnected = wifiConnected && !mWifiConnected;
        // The state is stored even for the sticky broadcast, so the first real change is compared
        // against the state at registration.
        mWifiConnected = wifiConnected;
        // The sticky broadcast at registration only tells the current state.
        if (becameConnected && !isInitialStickyBroadcast()) {
            ADUtil.shownOnWifiChange(context);
        }
    }
}
