/*
 * Drives CallerReceiver through the shadow telephony call state and checks what an incoming call
 * shows: CallInActivity one second after ringing, or the overlay window in window mode, and the
 * flashlight. The before step registers TestProvider with one contact and sends the receiver one
 * phone-state broadcast; the later setCallState calls are expected to reach it from then on. The
 * after step returns to idle, so whatever was showing is hidden between tests.
 */
package com.selrito.android.laidianxiu;

import static com.selrito.android.laidianxiu.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.laidianxiu.broadcast.CallerReceiver;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.FlashlightUtil;
import com.selrito.android.laidianxiu.view.activity.CallInActivity;
import com.selrito.android.laidianxiu.view.window.CallInWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The incoming-call show through CallerReceiver and the telephony call state.
 */
@RunWith(RobolectricTestRunner.class)
public class CallInTest {

    private ShadowTelephonyManager telephony;

    @Before
    public void listen() {
        // The contact's number is stored with a dash, while the tests ring with other formats, so
        // the lookup must match across them.
        TestProvider.rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
        TestProvider.rows.addRow(new Object[]{"555-0100", "Alice"});
        Robolectric.setupContentProvider(TestProvider.class, ContactsContract.AUTHORITY);
        telephony = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        // Called directly once, so the receiver is set up before any call state changes.
        new CallerReceiver().onReceive(app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @After
    public void endCall() {
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    private static void agree(String key) {
        SharedPreferencesUtils.saveShort(app(), key, "1");
    }

    private static boolean torchOn() throws Exception {
        // The torch state lives in FlashlightUtil's private isOpen field, read by reflection from
        // its shared instance.
        Field isOpen = FlashlightUtil.class.getDeclaredField("isOpen");
        isOpen.setAccessible(true);
        return (boolean) isOpen.get(FlashlightUtil.getInstance(app()));
    }

    @Test
    public void ringingShowsTheCallInScreenOneSecondLaterAndOffhookHidesIt() throws Exception {
        agree(ConstanUtil.SPS_BACKGROUND_START);
        // Contacts, for the caller's name, and camera, for the torch, are granted along with the
        // flashlight setting "1".
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
        SharedPreferencesUtils.saveShort(app(), ConstanUtil.SPS_FLASHLIGHT, "1");

        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "555 0100");
        // Ringing turns the torch on at once, but nothing starts before the one-second delay.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(torchOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(CallInActivity.class.getName(), intent.getComponent().getClassName());
        // The number reaches the activity with its space removed: "555 0100" becomes "5550100".
        assertEquals("5550100", intent.getStringExtra("phone_num"));

        CallInActivity activity = Robolectric.buildActivity(CallInActivity.class, intent).setup().get();
        // The lookup of "5550100" finds the contact stored as "555-0100".
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.userName)).getText().toString());

        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555 0100");
        // Going off hook finishes the activity within 500 ms and turns the torch off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        assertFalse(torchOn());
    }

    @Test
    public void withoutAgreementNothingShowsAndTheTorchStaysOff() throws Exception {
        // No consent key is saved, so even with camera granted and the flashlight setting on,
        // nothing shows and the torch stays off.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        SharedPreferencesUtils.saveShort(app(), ConstanUtil.SPS_FLASHLIGHT, "1");
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(torchOn());
    }

    @Test
    public void withoutAnAdImplementationTheOverlayWindowShowsAndIdleHidesIt() throws Exception {
        // In window mode the consent key is SPS_FLOATING_WINDOW instead of SPS_BACKGROUND_START.
        ConstanUtil.setShowCallInOnWindow(true);
        agree(ConstanUtil.SPS_FLOATING_WINDOW);
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550199");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(CallInWindow.getInstence().isShowing());
        // The overlay is used instead of the activity, so no activity starts.
        assertNull(shadowOf(app()).getNextStartedActivity());

        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Idle hides the window without running the looper.
        assertFalse(CallInWindow.getInstence().isShowing());
    }
}
