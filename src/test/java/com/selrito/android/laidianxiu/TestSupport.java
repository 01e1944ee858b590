/*
 * Helpers shared by the tests. They start a StandInServer and store its address as the app's
 * server path, and grant everything PermissionCheckWindow asks for. They also find a view by its
 * text and run the main looper while other threads finish their work.
 */
package com.selrito.android.laidianxiu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.laidianxiu.util.ConstanUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * Test helpers: the stand-in server on a free port with the app pointed at it, and waiting for
 * work that comes back to the main looper from other threads.
 */
public class TestSupport {

    public static StandInServer startServer(String signKey) throws IOException {
        StandInServer server = new StandInServer(0, signKey).start();
        pointAppAt("http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    public static StandInServer startServer() throws IOException {
        // Uses the key from the app's own SIGN_KEY string.
        return startServer(app().getString(R.string.SIGN_KEY));
    }

    public static void pointAppAt(String address) {
        // Stores the base address the app uses for requests; tests also pass an address that
        // should fail.
        SharedPreferencesUtils.saveShort(app(), SharedPreferencesUtils.SPS_SEVER_PATH, address);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Everything that PermissionCheckWindow asks for, granted and agreed.
     */
    public static void agreeAll() {
        // Runtime permissions are granted on the shadow application, so checkSelfPermission
        // succeeds for each.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ANSWER_PHONE_CALLS);
        // The four settings that have no runtime permission count as agreed when their key holds
        // "1".
        for (String key : new String[]{ConstanUtil.SPS_FLOATING_WINDOW, ConstanUtil.SPS_BACKGROUND_START,
                ConstanUtil.SPS_LOCK_SCREEN, ConstanUtil.SPS_AUTO_START}) {
            SharedPreferencesUtils.saveShort(app(), key, "1");
        }
    }

    /**
     * The first view under root that shows this text.
     */
    public static View findText(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches the text case-insensitively as a substring, so "first"
        // means first in traversal order; null comes back when nothing matches.
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper, checks, then sleeps 20 ms. The checks between rounds
        // see results that other threads posted.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        // One last check after the deadline passes a condition met during the final sleep;
        // otherwise the test fails with this message. An exception from the condition propagates
        // unchanged.
        assertTrue("condition not met in time", condition.call());
    }

    /**
     * Runs the main looper for a while, for work that should not happen.
     */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Always waits the whole time, so work that must not happen has the chance to show itself.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
