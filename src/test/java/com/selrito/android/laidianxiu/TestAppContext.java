/*
 * Gives every Robolectric test a fresh default EventBus before AppContext's own start-up runs.
 */
package com.selrito.android.laidianxiu;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts this in place of AppContext for every test: the same start, with a new
 * default EventBus, since Robolectric clears the main looper between tests and the old bus would
 * keep waiting for a message that is gone, and keep the old tests' subscribers.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        // With the static field cleared, the next EventBus.getDefault() builds a new bus. Doing it
        // before super.onCreate() means anything the start-up registers or posts uses the new bus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        super.onCreate();
    }
}
