/*
 * Thin wrappers over the default EventBus instance for subscribing, unsubscribing and posting
 * events.
 */
package com.selrito.android.commonlib.common.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    public static void register(Object subscriber) {
        // The check turns a second register of the same subscriber into a no-op rather than an
        // exception from EventBus.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
