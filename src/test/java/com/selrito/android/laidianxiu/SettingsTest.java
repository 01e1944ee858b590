/*
 * Exercises MainActivity's settings tab under Robolectric: the flashlight switch and its camera
 * permission, the permissions window and the "more" row, and the app update from version check
 * through dialog and APK download to the install intent. Tests that need the network start a
 * StandInServer through TestSupport, which also points the app's saved server address at it.
 * Update checks report through CheckAppVersionEvent on EventBus. Tests that inspect those events
 * register this class, so onCheckAppVersionEvent collects them in events. stop() then stops any
 * server and unregisters after every test.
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
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.lzy.okserver.OkDownload;
import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.laidianxiu.model.event.CheckAppVersionEvent;
import com.selrito.android.laidianxiu.presenter.CheckAppVersionPresenter;
import com.selrito.android.laidianxiu.view.activity.MainActivity;
import com.selrito.android.laidianxiu.view.fragment.SettingFragment;
import com.selrito.android.laidianxiu.view.window.PermissionCheckWindow;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * The settings tab and the app update.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set only by tests that start a server; it stays null otherwise, which stop() checks before
     * stopping it.
     */
    private StandInServer server;
    /**
     * Every CheckAppVersionEvent delivered while this test is registered, in arrival order;
     * assertions index into it, so each phase calls clear() first to reset the positions.
     */
    private final List<CheckAppVersionEvent> events = new ArrayList<>();

    @After
    public void stop() {
        if (server != null) server.stop();
        EventBusUtils.unregister(this);
    }

    /**
     * Default thread mode, so the event is added on whichever thread posted it.
     */
    @Subscribe
    public void onCheckAppVersionEvent(CheckAppVersionEvent event) {
        events.add(event);
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper after
     * the click runs whatever the click posted there, so the settings views can be found.
     */
    private MainActivity settings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.am_iv_setting).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * "0" when the key was never saved, so a fresh install reads as off.
     */
    private static String flashLight() {
        return SharedPreferencesUtils.getShort(app(), "flash_light", "0");
    }

    @Test
    public void flashlightSwitchNeedsTheCameraAndSavesItsState() {
        MainActivity activity = settings();
        SwitchCompat flash = activity.findViewById(R.id.fs_sc);
        // Without the camera permission, turning the switch on is undone, a permission request is
        // made instead, and nothing is saved.
        flash.setChecked(true);
        assertFalse(flash.isChecked());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("0", flashLight());

        // After this, checkSelfPermission succeeds, so the same call now saves "1" and turning it
        // off saves "0".
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        flash.setChecked(true);
        assertEquals("1", flashLight());
        flash.setChecked(false);
        assertEquals("0", flashLight());
    }

    @Test
    public void permissionsRowOpensTheWindowAndMoreGoesHome() {
        MainActivity activity = settings();
        // settings() clicked this icon, so it is the selected tab.
        assertTrue(activity.findViewById(R.id.am_iv_setting).isSelected());
        activity.findViewById(R.id.fs_rl_permission).performClick();
        Fragment setting = null;
        // Keeps the last SettingFragment found among the activity's fragments; setting stays null
        // if there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) setting = fragment;
        }
        // Read by its private field name, so renaming the field in SettingFragment breaks this
        // test only at run time.
        PermissionCheckWindow window = ReflectionHelpers.getField(setting, "permissionCheckWindow");
        assertTrue(window.isShowing());
        // ending a call needs ANSWER_PHONE_CALLS: its row asks for it, and agreeing to all includes it
        View label = TestSupport.findText(ReflectionHelpers.<PopupWindow>getField(window, "mPopupWindow").getContentView(), "Answer and end calls");
        ((ViewGroup) label.getParent()).getChildAt(1).performClick();
        // The row's second child is the control that makes the request; the first permission asked
        // for identifies the row.
        assertEquals(Manifest.permission.ANSWER_PHONE_CALLS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // agreeAll grants every permission and sets every key. Denying only ANSWER_PHONE_CALLS
        // afterwards shows that isAgreeAll checks that permission too.
        TestSupport.agreeAll();
        shadowOf(app()).denyPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        assertFalse(window.isAgreeAll());

        // The "more" row switches back to the home tab; the idle lets the fragment change finish
        // before the hidden check.
        activity.findViewById(R.id.fs_rl_more).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.am_iv_home).isSelected());
        assertTrue(setting.isHidden());
    }

    @Test
    public void aboutShowsTheNewVersionWhoseDownloadIsInstalled() throws Exception {
        server = TestSupport.startServer();
        // Granted first, so the download can write the APK without a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = settings();
        // Lets anything that opening the screen started settle. shown then counts the dialogs so
        // far, so the wait below only matches a dialog brought by the About click.
        TestSupport.idleFor(500);
        int shown = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.fs_rl_about).performClick();
        // The checking toast appears at once, before any response arrives.
        assertEquals(activity.getString(R.string.ldx_version_check), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> ShadowDialog.getShownDialogs().size() > shown);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A newer version with more shows.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The positive button starts the download, which answers with the downloading toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.ldx_version_downing), ShadowToast.getTextOfLatestToast());
        // isDownApk turns false when the download ends. Only then is the install intent looked
        // for.
        idleUntil(() -> !AppContext.getInstance().isDownApk);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // 201 bytes is the size the test expects for the downloaded APK.
        assertEquals(201, new File(install.getData().getPath()).length());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification may remain once the install has been started.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void leavingTheScreenStopsTheUpdateDownload() throws Exception {
        server = TestSupport.startServer();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventBusUtils.register(this);
        CheckAppVersionPresenter presenter = new CheckAppVersionPresenter("t", app());
        presenter.checkVersion();
        // Waits for the event that asks for the update dialog; earlier events such as toasts are
        // skipped.
        idleUntil(() -> !events.isEmpty() && events.get(events.size() - 1).showAlertDialog);
        // The file the download writes into OkDownload's folder. Deleting it first means the
        // length check below measures only this download.
        File apk = new File(OkDownload.getInstance().getFolder(), "laidianxiu_2020101300.apk");
        apk.delete();
        presenter.rightClick();
        // the download ends while its news still waits for the main thread
        for (int i = 0; i < 500 && apk.length() < 201; i++) Thread.sleep(20);
        Thread.sleep(200);
        // destroy() runs before the main looper is idled. The queued completion must then neither
        // leave isDownApk set nor start an install.
        presenter.destroy();
        TestSupport.idleFor(500);
        assertFalse(AppContext.getInstance().isDownApk);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void checkRulesManualAgainstAutomaticAndTheGuards() throws Exception {
        EventBusUtils.register(this);
        CheckAppVersionPresenter manual = new CheckAppVersionPresenter("t", app());
        // a failed request: a message on a manual check only
        TestSupport.pointAppAt("http://127.0.0.1:9/");
        manual.checkVersion();
        manual.checkVersion();
        idleUntil(() -> events.size() == 2);
        // The first event is the checking toast and the second the failure message.
        assertEquals(app().getString(R.string.ldx_version_check), events.get(0).toastMessage);
        assertTrue(events.get(1).toastMessage.startsWith(app().getString(R.string.request_exception)));
        CheckAppVersionPresenter automatic = new CheckAppVersionPresenter("t", app());
        // After autoCheck() a failing check posts nothing, so the count must still be 2 after half
        // a second.
        automatic.autoCheck();
        automatic.checkVersion();
        TestSupport.idleFor(500);
        assertEquals(2, events.size());

        // nothing newer: the latest-version message, on a manual check only
        server = TestSupport.startServer();
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        // Raising the installed versionCode makes the check find nothing newer.
        info.versionCode = 2020101400;
        shadowOf(app().getPackageManager()).installPackage(info);
        events.clear();
        automatic.checkVersion();
        manual.checkVersion();
        idleUntil(() -> events.size() == 3);
        // Confirms that no fourth event arrives after the three awaited.
        TestSupport.idleFor(300);
        assertEquals(3, events.size());
        // The two checks can finish in either order, so the not-newest message sits at position 1
        // or 2. If the event at 2 has no toast, the message must be at 1.
        assertEquals(app().getString(R.string.ldx_version_not_new), events.get(2).toastMessage == null
                ? events.get(1).toastMessage : events.get(2).toastMessage);

        // while the APK downloads
        events.clear();
        // With the flag set, checkVersion answers before any idling, so events.get(0) is already
        // there.
        AppContext.getInstance().isDownApk = true;
        automatic.checkVersion();
        assertEquals(app().getString(R.string.ldx_version_downing), events.get(0).toastMessage);

        // notifications off: the dialog that offers their settings
        events.clear();
        // With notifications off, the check offers a dialog whose right button opens this app's
        // notification settings.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        automatic.checkVersion();
        assertTrue(events.get(0).showAlertDialog);
        assertEquals(app().getString(R.string.ldx_version_use_notification), events.get(0).title);
        automatic.rightClick();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app().getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
