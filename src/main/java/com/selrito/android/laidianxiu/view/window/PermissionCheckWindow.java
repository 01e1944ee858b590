/*
 * Builds, in code, a list that sits at the bottom of the parent: a title, one row per runtime
 * permission, one row per setting key, and a close button, all inside a focusable PopupWindow. A
 * permission button asks the system for that single permission. A setting button opens a system
 * settings screen and at once stores "1" under its key. refresh recomputes every button from the
 * current grants and preferences, and show calls it each time. isAgreeAll checks everything listed
 * here, while the static isAgreeCallIn needs only two preference values.
 */
package com.selrito.android.laidianxiu.view.window;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.PermissionUtils;

import java.util.Arrays;

/**
 * A window over the given parent listing what the call show needs: the runtime permissions of the
 * call, contact, ringtone and storage jobs, and the settings that no API reports, which are counted
 * as agreed ("1" in the short preferences) once their system settings were opened.
 */
public class PermissionCheckWindow {

    /**
     * Passed with every permission request, so the activity's result callback can tell these
     * requests apart.
     */
    private static final int REQUEST_CODE = 1001;
    /**
     * ANSWER_PHONE_CALLS, which EndCallUtil needs to end a call, exists from Android 8.0 on.
     */
    private static final String[] PERMISSIONS = Arrays.copyOf(new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ANSWER_PHONE_CALLS}, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 5 : 4);
    /**
     * Parallel to PERMISSIONS by index. It always has five entries, so below Android 8.0, where
     * PERMISSIONS has four, the last label is never used, because the loops run over
     * PERMISSIONS.length.
     */
    private static final int[] PERMISSION_NAMES = {R.string.permission_phone, R.string.permission_call,
            R.string.permission_contacts, R.string.permission_storage, R.string.permission_answer_calls};
    /**
     * Preference keys with no API to query; the value "1" counts as agreed, and a missing value
     * reads as "0".
     */
    private static final String[] SETTINGS = {ConstanUtil.SPS_FLOATING_WINDOW, ConstanUtil.SPS_BACKGROUND_START,
            ConstanUtil.SPS_LOCK_SCREEN, ConstanUtil.SPS_AUTO_START};
    /**
     * Labels parallel to SETTINGS by index.
     */
    private static final int[] SETTING_NAMES = {R.string.permission_floating_window, R.string.permission_background_start,
            R.string.permission_lock_screen, R.string.permission_auto_start};

    private final Activity mActivity;
    private final View mParent;
    private final PopupWindow mPopupWindow;
    /**
     * Kept by the same index as PERMISSIONS and SETTINGS, so refresh can update each row's button.
     */
    private final Button[] mPermissionButtons = new Button[PERMISSIONS.length];
    private final Button[] mSettingButtons = new Button[SETTINGS.length];

    public PermissionCheckWindow(Activity activity, View parent) {
        mActivity = activity;
        mParent = parent;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // 16 dp converted to pixels; at a density of 3.0 this gives 48 px on every side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setText(R.string.permission_window_title);
        title.setTextSize(18);
        content.addView(title);
        for (int i = 0; i < PERMISSIONS.length; i++) {
            // A final copy for each row, captured by that row's listener.
            final String permission = PERMISSIONS[i];
            mPermissionButtons[i] = addRow(content, PERMISSION_NAMES[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class has no handler for the result, so the row changes only on the next
                    // refresh, that is, the next show or setting click.
                    ActivityCompat.requestPermissions(mActivity, new String[]{permission}, REQUEST_CODE);
                }
            });
        }
        for (int i = 0; i < SETTINGS.length; i++) {
            final String key = SETTINGS[i];
            mSettingButtons[i] = addRow(content, SETTING_NAMES[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings(key);
                    // Stored as agreed right after the settings screen starts, whether or not the
                    // user changes anything there; refresh then disables this button.
                    SharedPreferencesUtils.saveShort(mActivity, key, "1");
                    refresh();
                }
            });
        }
        Button close = new Button(activity);
        close.setText(R.string.permission_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPopupWindow is read at click time, after the constructor has assigned it.
                mPopupWindow.dismiss();
            }
        });
        content.addView(close);
        // Full width and as tall as the rows; the last argument makes the popup focusable.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * The label gets weight 1 and so takes the width the button leaves. The button starts with no
     * text until refresh sets it, and it is returned so its state can be updated.
     */
    private Button addRow(LinearLayout content, int name, View.OnClickListener listener) {
        LinearLayout row = new LinearLayout(mActivity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(mActivity);
        label.setText(name);
        row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button button = new Button(mActivity);
        button.setOnClickListener(listener);
        row.addView(button);
        content.addView(row);
        return button;
    }

    private void openSettings(String key) {
        Intent intent;
        // The overlay screen for this package exists from Android 6.0; before that, and for every
        // other key, the app's details screen opens instead.
        if (ConstanUtil.SPS_FLOATING_WINDOW.equals(key) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mActivity.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mActivity.getPackageName(), null));
        }
        mActivity.startActivity(intent);
    }

    private void refresh() {
        for (int i = 0; i < PERMISSIONS.length; i++) {
            // A permission counts as agreed when it is not lacking for this package.
            setState(mPermissionButtons[i], !PermissionUtils.lacksPermission(mActivity, PERMISSIONS[i]));
        }
        for (int i = 0; i < SETTINGS.length; i++) {
            // A key never saved reads as "0", which is not agreed.
            setState(mSettingButtons[i], "1".equals(SharedPreferencesUtils.getShort(mActivity, SETTINGS[i], "0")));
        }
    }

    private void setState(Button button, boolean agreed) {
        // Agreed rows show the allowed text and are disabled, so they cannot be clicked again.
        button.setText(agreed ? R.string.permission_allowed : R.string.permission_allow);
        button.setEnabled(!agreed);
    }

    /**
     * Shows the window, or brings its rows up to date when it is already showing.
     */
    public void show() {
        // Runs before showing, so the first display already has its button texts.
        refresh();
        if (!mPopupWindow.isShowing()) {
            // Anchored to the bottom of the parent's window with no offset.
            mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * True only if every permission listed for this API level is granted and all four keys hold
     * "1"; it stops at the first one missing.
     */
    public boolean isAgreeAll() {
        for (String permission : PERMISSIONS) {
            if (PermissionUtils.lacksPermission(mActivity, permission)) return false;
        }
        for (String key : SETTINGS) {
            if (!"1".equals(SharedPreferencesUtils.getShort(mActivity, key, "0"))) return false;
        }
        return true;
    }

    /**
     * The call show's own settings, which CallerReceiver and ADUtil check. The consent key depends
     * on whether an ad class loaded; a missing value reads as "0", not agreed. lock_screen defaults
     * to "1" (agreed), except on the three ROMs checked, where it defaults to "0" until the user
     * sets it.
     */
    public static boolean isAgreeCallIn(Context context) {
        String isAgreeInCall = ConstanUtil.isShowCallInOnWindow() ?
                SharedPreferencesUtils.getShort(context, ConstanUtil.SPS_FLOATING_WINDOW, "0") :
                SharedPreferencesUtils.getShort(context, ConstanUtil.SPS_BACKGROUND_START, "0");
        String isAgreeLockScreen = !ConstanUtil.isXiaoMiROM() && !ConstanUtil.isOppoROM() && !ConstanUtil.isMeizuMobileROM() ?
                SharedPreferencesUtils.getShort(context, ConstanUtil.SPS_LOCK_SCREEN, "1") :
                SharedPreferencesUtils.getShort(context, ConstanUtil.SPS_LOCK_SCREEN, "0");
        // On a ROM not checked, with SPS_BACKGROUND_START set to "1" and no lock_screen value
        // saved, this gives "1" and "1", so true; on a checked ROM it stays false until
        // lock_screen is saved as "1".
        return "1".equals(isAgreeInCall) && "1".equals(isAgreeLockScreen);
    }
}
