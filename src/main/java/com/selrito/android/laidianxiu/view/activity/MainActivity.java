/*
 * Home screen with a recommendation tab and a settings tab, switched by hiding and showing two
 * fragments in one container. The flag AppContext.isMainActivityCreate records that an instance
 * exists, so intentTo called from the call screen does not create a second copy.
 * AppContext.isBackApp marks that back sent the app to the home screen; on the next resume the
 * activity restarts through WelcomeActivity and finishes itself. On creation it rotates the top ad
 * image, requests permissions, starts the ad config service, registers for events and may show a
 * start ad.
 */
package com.selrito.android.laidianxiu.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.ad.baseJalrevo.BaseActivity;
import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.laidianxiu.AppContext;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.MainActivityEvent;
import com.selrito.android.laidianxiu.service.GetAdConfigService;
import com.selrito.android.laidianxiu.util.ADUtil;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.GlideUtil;
import com.selrito.android.laidianxiu.view.fragment.RecommendFragment;
import com.selrito.android.laidianxiu.view.fragment.SettingFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private RecommendFragment recommendFragment;
    private SettingFragment settingFragment;
    private View home;
    private View setting;

    public static void intentTo(Context context, boolean isFromCallIn) {
        //从来电跳转过来且MainActivity已创建时直接返回
        if (isFromCallIn && AppContext.getInstance().isMainActivityCreate)
            return;
        //否则创建一个新的MainActivity
        Intent intent = new Intent(context, MainActivity.class);
        // The flag is read in onCreate to decide whether the start ad is shown.
        intent.putExtra("is_from_callin", isFromCallIn);
        //启动另一个任务栈的话一定要加这个标志！！！
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else and cleared in onDestroy; intentTo reads it to skip starting a
        // duplicate.
        AppContext.getInstance().isMainActivityCreate = true;
        setContentView(R.layout.activity_main);
        boolean isFromCallIn = getIntent().getBooleanExtra("is_from_callin", false);
        home = findViewById(R.id.am_iv_home);
        home.setOnClickListener(this);
        setting = findViewById(R.id.am_iv_setting);
        setting.setOnClickListener(this);
        ImageView adBtn = findViewById(R.id.am_iv_ad);
        adBtn.setOnClickListener(this);
        //顶部广告图片切换
        String adType = SharedPreferencesUtils.getShort(this, ConstanUtil.SPS_HOME_AD_TYPE, "1");
        if ("1".equals(adType)) {
            GlideUtil.load(this, R.drawable.bs_ad_1, adBtn, -1, true);
            SharedPreferencesUtils.saveShort(this, ConstanUtil.SPS_HOME_AD_TYPE, "2");
        } else if ("2".equals(adType)) {
            GlideUtil.load(this, R.drawable.bs_ad_2, adBtn, -1, true);
            SharedPreferencesUtils.saveShort(this, ConstanUtil.SPS_HOME_AD_TYPE, "3");
        } else if ("3".equals(adType)) {
            GlideUtil.load(this, R.drawable.bs_ad_3, adBtn, -1, true);
            SharedPreferencesUtils.saveShort(this, ConstanUtil.SPS_HOME_AD_TYPE, "1");
        }
        //初始化fragment
        recommendFragment = new RecommendFragment();
        settingFragment = new SettingFragment();
        // Runs onClick as a home tap so the recommend fragment is added and shown; it has to
        // follow the creation of both fragments because onClick reads them.
        home.performClick();
        //申请权限
        ADUtil.requestPermission(this);
        //请求广告配置
        GetAdConfigService.startService(this);
        //注册eventbus
        EventBusUtils.register(this);
        //广告
        if (!isFromCallIn && !AppContext.getInstance().isBackApp) {
            ADUtil.showOnAppStart(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().isMainActivityCreate = false;
        EventBusUtils.unregister(this);
        GetAdConfigService.stopService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //处理APP退居后台又回来的逻辑
        if (AppContext.getInstance().isBackApp) {
            // Cleared before restarting so the welcome route runs once per return from the
            // background.
            AppContext.getInstance().isBackApp = false;
            WelcomeActivity.intentTo(this);
            finish();
        }
    }

    //退居后台处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not close this activity: it opens the launcher's home screen and sets
        // isBackApp, which onResume acts on later.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
            AppContext.getInstance().isBackApp = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (id) {
            case R.id.am_iv_ad:
                ADUtil.showOnClickRecommendADButton(this);
                break;
            case R.id.am_iv_home:
                //没有的话出add
                if (!recommendFragment.isAdded()) {
                    fragmentTransaction.add(R.id.am_fl_content, recommendFragment);
                }
                //有的话出hide
                if (settingFragment.isAdded()) {
                    //***配合生命周期，最终实现了fragment的隐藏和显示！***
                    fragmentTransaction.setMaxLifecycle(settingFragment, Lifecycle.State.STARTED);
                }
                fragmentTransaction.hide(settingFragment)
                        .show(recommendFragment)
                        .setMaxLifecycle(recommendFragment, Lifecycle.State.RESUMED)
                        .commit();
                // Keeps the selected state of the two tab views in step with the fragment now
                // shown.
                home.setSelected(true);
                setting.setSelected(false);
                break;
            case R.id.am_iv_setting:
                //没有的话出add
                if (!settingFragment.isAdded()) {
                    fragmentTransaction.add(R.id.am_fl_content, settingFragment);
                }
                //有的话出hide
                if (recommendFragment.isAdded()) {
                    //***配合生命周期，最终实现了fragment的隐藏和显示！***
                    fragmentTransaction.setMaxLifecycle(recommendFragment, Lifecycle.State.STARTED);
                }
                fragmentTransaction.hide(recommendFragment)
                        .show(settingFragment)
                        .setMaxLifecycle(settingFragment, Lifecycle.State.RESUMED)
                        .commit();
                home.setSelected(false);
                setting.setSelected(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainActivityEvent(MainActivityEvent event) {
        // Events without clickHome are ignored; with it, the tab switches to home along the same
        // path as a tap.
        if (event.clickHome) {
            home.performClick();
        }
    }

}
