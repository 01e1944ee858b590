/*
 * Settings screen that restores and toggles a flashlight switch stored in SharedPreferences and
 * shows the current call-in cover image. Row taps go to a home-tab event, a permission window, a
 * version check or the video review screen. The version presenter and permission window are
 * created on first tap and kept in fields, so later taps reuse them. Version results come back as
 * CheckAppVersionEvent filtered by TAG, and any LaiDianXiuSetRefreshEvent reloads the cover.
 * EventBus registration starts in initView and ends in onDestroy.
 */
package com.selrito.android.laidianxiu.view.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.CheckAppVersionEvent;
import com.selrito.android.laidianxiu.model.event.LaiDianXiuSetRefreshEvent;
import com.selrito.android.laidianxiu.model.event.MainActivityEvent;
import com.selrito.android.laidianxiu.presenter.CheckAppVersionPresenter;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.FlashlightUtil;
import com.selrito.android.laidianxiu.util.GlideUtil;
import com.selrito.android.laidianxiu.util.PermissionUtils;
import com.selrito.android.laidianxiu.view.activity.VideoReviewActivity;
import com.selrito.android.laidianxiu.view.window.PermissionCheckWindow;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Given to the presenter and matched against each incoming CheckAppVersionEvent's tag.
     */
    private static final String TAG = "SettingFragment";

    private PermissionCheckWindow permissionCheckWindow;
    private ImageView coverView;
    private LinearLayout group;

    private CheckAppVersionPresenter checkAppVersionPresenter;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initView( View view) {
        group = view.findViewById(R.id.fs_ll_parent);
        coverView = view.findViewById(R.id.fs_iv_cover);

        SwitchCompat compat = view.findViewById(R.id.fs_sc);
        // Only the stored value "1" checks the switch, and a missing key reads as "0". This runs
        // before the listener is attached, so restoring the state does not open the flashlight.
        if("1".equals(SharedPreferencesUtils.getShort(requireContext(), ConstanUtil.SPS_FLASHLIGHT, "0"))){
            compat.setChecked(true);
        }

        compat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning it on without CAMERA sets the switch back off and saves nothing; the user
                // has to toggle it again after granting. The request goes through the activity, so
                // its result does not come to this fragment.
                if (isChecked && PermissionUtils.lacksPermission(requireContext(), Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                    // Unchecking here fires this listener again with isChecked false, so the else
                    // branch below runs: it closes the flashlight and stores "0".
                    buttonView.setChecked(false);
                    return;
                }

                if(isChecked){
                    // The flag is written after open or close is called, so it follows the last
                    // request made from this switch.
                    FlashlightUtil.getInstance(requireContext()).open(true);
                    SharedPreferencesUtils.saveShort(requireContext(), ConstanUtil.SPS_FLASHLIGHT, "1");
                }else{
                    FlashlightUtil.getInstance(requireContext()).close();
                    SharedPreferencesUtils.saveShort(requireContext(), ConstanUtil.SPS_FLASHLIGHT, "0");
                }
            }
        });

        view.findViewById(R.id.fs_rl_more).setOnClickListener(this);
        view.findViewById(R.id.fs_rl_permission).setOnClickListener(this);
        view.findViewById(R.id.fs_rl_about).setOnClickListener(this);
        view.findViewById(R.id.fs_rl_review).setOnClickListener(this);

        EventBusUtils.register(this);
    }

    @Override
    protected void loadData() {
        showSuccess();

        loadCover();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A window still marked as showing when the fragment resumes is shown again.
        if(permissionCheckWindow != null && permissionCheckWindow.isShowing()){
            permissionCheckWindow.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Registration is released in onDestroy rather than onDestroyView. The presenter exists
        // only if the about row was tapped, hence the null check.
        EventBusUtils.unregister(this);

        if(checkAppVersionPresenter != null) {
            checkAppVersionPresenter.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fs_rl_more:
                // Only clickHome is set; whatever handles MainActivityEvent decides what that
                // means.
                MainActivityEvent clickMessageEvent = new MainActivityEvent();
                clickMessageEvent.clickHome = true;
                EventBusUtils.post(clickMessageEvent);
                break;
            case R.id.fs_rl_permission:
                // Built on first tap with the layout's root group as its parent view, then reused
                // for later taps.
                if (permissionCheckWindow == null) {
                    permissionCheckWindow = new PermissionCheckWindow(requireActivity(), group);
                }
                permissionCheckWindow.show();
                break;
            case R.id.fs_rl_about:
                // This is the only place the presenter is assigned, so it stays null until the
                // about row is tapped.
                if (checkAppVersionPresenter == null) {
                    checkAppVersionPresenter = new CheckAppVersionPresenter(TAG, requireContext());
                }

                checkAppVersionPresenter.checkVersion();
                break;
            case R.id.fs_rl_review:
                VideoReviewActivity.intentTo(requireContext());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void laiDianXiuSetRefreshEvent(LaiDianXiuSetRefreshEvent laiDianXiuSetRefreshEvent) {
        // No tag check here: every LaiDianXiuSetRefreshEvent reloads the cover.
        loadCover();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkAppVersionEvent(CheckAppVersionEvent checkAppVersionEvent) {
        // Events tagged for another screen, such as RecommendFragment, are ignored.
        if(!TAG.equals(checkAppVersionEvent.tag)){
            return;
        }

        if(!Utils.checkStrNull(checkAppVersionEvent.toastMessage)){
            showToastMessage(checkAppVersionEvent.toastMessage);
        }
        if(checkAppVersionEvent.showAlertDialog){
            showAlertDialog(checkAppVersionEvent.title, checkAppVersionEvent.message, checkAppVersionEvent.left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //取消不处理
                }
            }, checkAppVersionEvent.right, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // rightClick goes to the presenter built in the about branch of onClick.
                    checkAppVersionPresenter.rightClick();
                }
            });
        }
    }

    private void loadCover() {
        // The image address is read from ConstanUtil on every call, so a reload shows whatever
        // cover is current.
        GlideUtil.load(requireContext(), ConstanUtil.getCallInImg(), coverView, 1);
    }
}
