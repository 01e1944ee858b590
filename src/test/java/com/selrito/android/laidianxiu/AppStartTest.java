/*
 * Checks the state that Robolectric's start of the application leaves, then the ad placements'
 * decisions. InterstitialStartActivity.lastPosition records the position of the last ad started;
 * the tests read it as "1" app start, "3" unlock, "4" single preview back, "8" Wi-Fi and "9"
 * screen use. One test loads its configuration from TestSupport's local server; the others set the
 * switches through ConstanUtil.
 */
package com.selrito.android.laidianxiu;

import static com.selrito.android.laidianxiu.TestSupport.app;
import static com.selrito.android.laidianxiu.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ad.baseJalrevo.ADBaseUtil;
import com.ad.facebooklibrary.AudienceNetworkInitializeHelper;
import com.ad.facebooklibrary.InterstitialStartActivity;
import com.selrito.android.commonlib.common.utils.CommonContextUtils;
import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.laidianxiu.util.ADUtil;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;

import server.StandInServer;

/**
 * App start: the settings, the ads and their configuration, the device id and the receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StandInServer server;

    @Before
    public void noAdYet() {
        // A static value, reset so an ad from an earlier test cannot satisfy an assertion.
        InterstitialStartActivity.lastPosition = null;
    }

    @After
    public void stopServer() {
        // Only the test that started a server stops one.
        if (server != null) server.stop();
    }

    @Test
    public void appStartRunsWhole() {
        assertTrue(AudienceNetworkInitializeHelper.initialized);
        // An ad implementation loaded at start, so the call show uses its activity and not the
        // overlay window.
        assertFalse(ConstanUtil.isShowCallInOnWindow());
        assertEquals(1001, AppContext.getChannelId());
        assertEquals(app().getString(R.string.UMEN_APPKEY), UMConfigure.appKey);
        // Channel 1001 is reported to analytics as "LDX_1001".
        assertEquals("LDX_1001", UMConfigure.channel);
        assertEquals(app().getString(R.string.host_servlet_url),
                SharedPreferencesUtils.getShort(app(), SharedPreferencesUtils.SPS_SEVER_PATH, ""));
        // With nothing chosen, the call-in background is HOME_D1_ID and its video is the raw
        // resource video_001.
        assertEquals(ConstanUtil.HOME_D1_ID, ConstanUtil.getCallInBgID(app()));
        assertTrue(ConstanUtil.getCallInVideo().endsWith("/raw/video_001"));
    }

    @Test
    public void adConfigurationComesFromTheServerAndType101MovesTheAlarm() throws Exception {
        server = TestSupport.startServer();
        // The alert time starts at 60, so when it reads 300 this proves the server's configuration
        // arrived; idleUntil waits for it.
        ConstanUtil.setAdType_paramAlertTime(60);
        ADUtil.loadAdParms();
        idleUntil(() -> ConstanUtil.getAdType_paramAlertTime() == 300);
        assertEquals(30, ConstanUtil.getUseScreenMinIntervalTime());
        assertTrue(ConstanUtil.isUseScreenAdOpen());
        assertEquals("code_3", ADBaseUtil.getAdCode("3"));
        assertEquals("3", SharedPreferencesUtils.getShort(app(), "3_maxSeed", ""));
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The 300 s alert time is rescheduled as a 300000 ms alarm interval.
        assertEquals(300000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

        ConstanUtil.setAdType_paramAlertTime(19);
        // A later value of 19 leaves 300 in place.
        assertEquals(300, ConstanUtil.getAdType_paramAlertTime());
    }

    @Test
    public void placementsHonourTheirSwitchIntervalAndConsent() {
        ConstanUtil.setAppStartAdOpen(true, 0);
        // Switched on with a 0 interval, the app-start ad shows at once.
        ADUtil.showOnAppStart(app());
        assertEquals("1", InterstitialStartActivity.lastPosition);
        InterstitialStartActivity.lastPosition = null;
        // within the interval since the last one
        ConstanUtil.setAppStartAdOpen(true, 60);
        ADUtil.showOnAppStart(app());
        assertNull(InterstitialStartActivity.lastPosition);
        ConstanUtil.setAppStartAdOpen(false, 0);
        ADUtil.showOnAppStart(app());
        assertNull(InterstitialStartActivity.lastPosition);

        // unlock, Wi-Fi and screen use also need the call show's consent
        ConstanUtil.setLockWindowAdParm(true, 0);
        // No consent key saved yet, so the unlock ad stays off although its switch is on.
        ADUtil.showOnScreenUnlock(app());
        assertNull(InterstitialStartActivity.lastPosition);
        SharedPreferencesUtils.saveShort(app(), ConstanUtil.SPS_BACKGROUND_START, "1");
        SharedPreferencesUtils.saveShort(app(), ConstanUtil.SPS_LOCK_SCREEN, "0");
        ADUtil.showOnScreenUnlock(app());
        // The window is not in use, so isAgreeCallIn reads SPS_BACKGROUND_START "1", but
        // lock_screen "0" still refuses.
        assertNull(InterstitialStartActivity.lastPosition);
        SharedPreferencesUtils.saveShort(app(), ConstanUtil.SPS_LOCK_SCREEN, "1");
        ADUtil.showOnScreenUnlock(app());
        // With both keys "1" the unlock ad shows.
        assertEquals("3", InterstitialStartActivity.lastPosition);

        // Returns true when the single preview back ad shows.
        assertTrue(ADUtil.showOnBackSignleYulan(app()));
        assertEquals("4", InterstitialStartActivity.lastPosition);
        ConstanUtil.setBackMutipleYulanAdOpen(false, 0);
        // Switched off, the multiple preview back placement returns false.
        assertFalse(ADUtil.showOnBackMutipleYulan(app()));
    }

    @Test
    public void unlockShowsItsAdThenTheScreenUseAdUnlessTheScreenGoesOff() {
        SharedPreferencesUtils.saveShort(app(), ConstanUtil.SPS_BACKGROUND_START, "1");
        ConstanUtil.setLockWindowAdParm(true, 0);
        // The screen-use ad should follow 30 s after an unlock.
        ConstanUtil.setUseScreenAdParm(30);
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Running the main looper delivers the unlock broadcast, which shows the unlock ad at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", InterstitialStartActivity.lastPosition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 30 s later the screen-use ad has replaced it.
        assertEquals("9", InterstitialStartActivity.lastPosition);

        InterstitialStartActivity.lastPosition = null;
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen off before the 30 s pass cancels the screen-use ad, so after 31 s the last ad is
        // still the unlock one.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("3", InterstitialStartActivity.lastPosition);
    }

    @Test
    public void wifiBecomingConnectedShowsTheWifiAd() {
        SharedPreferencesUtils.saveShort(app(), ConstanUtil.SPS_BACKGROUND_START, "1");
        ConstanUtil.setWifyChangeAdParm(true, 0);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // An active Wi-Fi network that is connected, reported by a connectivity broadcast, shows
        // the Wi-Fi ad.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8", InterstitialStartActivity.lastPosition);

        // still connected: no new ad
        InterstitialStartActivity.lastPosition = null;
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // A second broadcast while still connected shows nothing, so only a change to connected
        // counts.
        assertNull(InterstitialStartActivity.lastPosition);
    }

    @Test
    public void deviceIdIsTheSavedOneElseTheTelephonyIdSavedOnceFound() {
        // The id is cached in a static field, cleared before each case so it is worked out again.
        ReflectionHelpers.setStaticField(AppContext.class, "deviceId", null);
        CommonContextUtils.setSharedPreferencesValue(app(), "CURRENT_DEVICE_MAC", "saved-id");
        // A saved id wins over every other source.
        assertEquals("saved-id", AppContext.putCommonParmsMap(null).get("device_id"));

        // without the phone-state permission the Android id stands in
        ReflectionHelpers.setStaticField(AppContext.class, "deviceId", null);
        // An empty saved value counts as none.
        CommonContextUtils.setSharedPreferencesValue(app(), "CURRENT_DEVICE_MAC", "");
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setReadPhoneStatePermission(false);
        // Without the phone-state permission the Android id is used.
        assertEquals("android-1", AppContext.putCommonParmsMap(null).get("device_id"));
        shadowOf(telephony).setReadPhoneStatePermission(true);

        ReflectionHelpers.setStaticField(AppContext.class, "deviceId", null);
        CommonContextUtils.setSharedPreferencesValue(app(), "CURRENT_DEVICE_MAC", "");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission the telephony device id is used, and it is saved under
        // CURRENT_DEVICE_MAC for later starts.
        shadowOf(telephony).setDeviceId("imei-1");
        HashMap<String, Object> params = AppContext.putCommonParmsMap(null);
        assertEquals("imei-1", params.get("device_id"));
        assertEquals("imei-1", CommonContextUtils.getSharedPreferencesValue(app(), "CURRENT_DEVICE_MAC"));
        // The shared parameters also carry a signature.
        assertTrue(params.containsKey("sign"));
    }
}
