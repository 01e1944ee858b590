/*
 * Central entry point for showing ads. setAdBaseInterface loads, by reflection, the first class in
 * adClassNameArray that works as an ADBaseInterface and records whether none was found. Each show
 * method checks a per-trigger switch in ConstanUtil, and some also require PermissionCheckWindow
 * agreement, before forwarding to the implementation when one exists. loadAdParms fetches the
 * per-channel settings from the server, and detailAdSet writes each ad_type's switch, interval,
 * code and max seed. The show methods later read those switches. initAdvertisement must run first;
 * until then no show call reaches an implementation.
 */
package com.selrito.android.laidianxiu.util;

import android.content.Context;

import com.ad.baseJalrevo.ADBaseInterface;
import com.ad.baseJalrevo.ADBaseUtil;
import com.ad.baseJalrevo.BaseActivity;
import com.lzy.okgo.model.Response;
import com.selrito.android.commonlib.common.utils.CommonContextUtils;
import com.selrito.android.commonlib.common.utils.LogUtils;
import com.selrito.android.commonlib.common.utils.MyJsonCallBack;
import com.selrito.android.commonlib.common.utils.OkGoUtils;
import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.laidianxiu.AppContext;
import com.selrito.android.laidianxiu.model.my.GetAdByChannelIdInterfaceActionModule;
import com.selrito.android.laidianxiu.view.window.PermissionCheckWindow;

import java.util.HashMap;

public class ADUtil {

    private static final String TAG="ADUtil";

    private static final String adClassName_facebook="com.jalrevo.util.ADUtil_Facebook";
    private static final String adClassName_toutiao="com.jalrevo.util.ADUtil_TouTiao";
    /**
     * Null until initAdvertisement finds an implementation. Every forwarding method checks it, so
     * when no ad class can be loaded they do nothing.
     */
    private static ADBaseInterface mAdBaseInterface;

    /**
     * The order sets the priority: the facebook class is tried before the toutiao class.
     */
    private static final String[] adClassNameArray = new String[]{
            adClassName_facebook,
            adClassName_toutiao,
    };

    //设置ad操作接口，按数组顺序尝试加载广告实现类
    private static void setAdBaseInterface() {
        boolean noAd=true;
        for (String adClassName : adClassNameArray) {
            ADBaseInterface temp = getClassInstenceByClassName(adClassName);
            if (temp == null) {
                continue;
            } else {
                noAd=false;
                mAdBaseInterface = temp;
                break;
            }
        }
        // noAd is true only when every name failed to load, and the result is passed on to
        // setShowCallInOnWindow.
        ConstanUtil.setShowCallInOnWindow(noAd);
    }

    /**
     * Requires a public no-argument constructor. Any failure, whether the class is absent, of the
     * wrong type or not instantiable, is logged and returns null, so the caller tries the next
     * name.
     */
    private static ADBaseInterface getClassInstenceByClassName(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            return (ADBaseInterface) clazz.newInstance();
        } catch (Exception e) {
            LogUtils.d(TAG,"getClassInstenceByClassName className="+className);
            LogUtils.d(TAG,"getClassInstenceByClassName e="+e);
            return null;
        }
    }

    /**
     * 初始化广告
     *
     * @param context
     */
    public static void initAdvertisement(Context context) {
        setAdBaseInterface();
        if (mAdBaseInterface != null) {
            mAdBaseInterface.initAdvertisement(context);
        }
    }

    public static void requestPermission(Context context){
        if(mAdBaseInterface!=null){
            mAdBaseInterface.requestPermission(context);
        }
    }

    public static void showOnAppStart(Context context) {
        LogUtils.d(TAG,"==showOnAppStart==1===");
        if(!ConstanUtil.isAppStartAdOpen()){
            return;
        }

        if (mAdBaseInterface != null) {
            LogUtils.d(TAG,"==showOnAppStart==2===");
            mAdBaseInterface.showOnAppStart(context);
        }
    }

    public static void showOnScreenUnlock(Context context) {
        LogUtils.d(TAG,"==showOnScreenUnlock==1===");
        // The screen-unlock, wifi-change and use-screen ads also require
        // PermissionCheckWindow.isAgreeCallIn.
        if(!PermissionCheckWindow.isAgreeCallIn(context)){
            return;
        }
        if(!ConstanUtil.isScreenUnlockOpen()){
            return;
        }
        // Cleared once the checks pass, even when no implementation is loaded.
        AppContext.getInstance().isBackApp=false;
        if (mAdBaseInterface != null) {
            LogUtils.d(TAG,"==showOnScreenUnlock==2===");
            mAdBaseInterface.showOnScreenUnlock(context);
        }
    }

    public static void showOnEnterSignleYulan(Context context) {
        LogUtils.d(TAG,"==showOnEnterSignleYulan==1===");
        if(!ConstanUtil.isEnterSignleYulanAdOpen()){
            return;
        }
        if (mAdBaseInterface != null) {
            LogUtils.d(TAG,"==showOnEnterSignleYulan==2===");
            mAdBaseInterface.showOnEnterSignleYulan(context);
        }
    }

    /**
     * Returns true only when the switch is on and an implementation received the call. It returns
     * false in every other case, so the caller knows whether an ad was handed off.
     */
    public static boolean showOnBackSignleYulan(Context context) {
        LogUtils.d(TAG,"==showOnBackSignleYulan==1===");
        if(!ConstanUtil.isBackSignleYulanAdOpen()){
            return false;
        }
        if (mAdBaseInterface != null) {
            LogUtils.d(TAG,"==showOnBackSignleYulan==2===");
            mAdBaseInterface.showOnBackSignleYulan(context);
            return true;
        }else{
            return false;
        }

    }

    public static void showOnEnterMutipleYulan(Context context) {
        LogUtils.d(TAG,"==showOnEnterMutipleYulan==1===");
        if(!ConstanUtil.isEnterMutipleYulanAdOpen()){
            return;
        }

        if (mAdBaseInterface != null) {
            LogUtils.d(TAG,"==showOnEnterMutipleYulan==2===");
            mAdBaseInterface.showOnEnterMutipleYulan(context);
        }
    }

    public static boolean showOnBackMutipleYulan(Context context) {
        LogUtils.d(TAG,"==showOnBackMutipleYulan==1===");
        if(!ConstanUtil.isBackMutipleYulanAdOpen()){
            return false;
        }
        if (mAdBaseInterface != null) {
            LogUtils.d(TAG,"==showOnBackMutipleYulan==2===");
            mAdBaseInterface.showOnBackMutipleYulan(context);
            return true;
        }
        return false;
    }

    public static void showOnClickRecommendADButton(Context context) {
        LogUtils.d(TAG,"==showOnClickRecommendADButton==1===");
        if(!ConstanUtil.isClickRecommednAdButtonAdOpen()){
            return;
        }
        if (mAdBaseInterface != null) {
            LogUtils.d(TAG,"==showOnClickRecommendADButton==2===");
            mAdBaseInterface.showOnClickRecommendADButton(context);
        }
    }

    public static void shownOnWifiChange(Context context){
        LogUtils.d(TAG,"==shownOnWifiChange==1===");
        if(!PermissionCheckWindow.isAgreeCallIn(context)){
            return;
        }
        if(!ConstanUtil.isWifyChangeAdOpen()){
            return;
        }
        AppContext.getInstance().isBackApp=false;
        if (mAdBaseInterface != null) {
            LogUtils.d(TAG,"==shownOnWifiChange==2===");
            mAdBaseInterface.shownOnWifiChange(context);
        }
    }

    public static void showUseScreenAutoAd(Context context) {
        LogUtils.d(TAG,"==showUseScreenAutoAd==1===");
        if(!PermissionCheckWindow.isAgreeCallIn(context)){
            return;
        }
        if(!ConstanUtil.isUseScreenAdOpen()){
            return;
        }
        // Skipped while BaseActivity.isOnResume is set.
        if(BaseActivity.isOnResume){
            return;
        }
        AppContext.getInstance().isBackApp=false;
        if (mAdBaseInterface != null) {
            LogUtils.d(TAG,"==showUseScreenAutoAd==2===");
            mAdBaseInterface.showUseScreenAd(context);
        }
    }
    
    public static void loadAdParms() {
        LogUtils.d(TAG,"onHandleIntent=="+System.currentTimeMillis());
        // Without a connection nothing is requested, and the previously stored settings stay in
        // place.
        if(!CommonContextUtils.isNetworkAvailableAndConnected(AppContext.getInstance())){
            return;
        }
        HashMap<String, Object> map = AppContext.putCommonParmsMap(null);
        OkGoUtils.post(AppContext.getInstance(), null, "getAdByChannelIdInterfaceAction", map, new MyJsonCallBack<GetAdByChannelIdInterfaceActionModule>() {
            @Override
            public void onSuccess(Response<GetAdByChannelIdInterfaceActionModule> response) {
                LogUtils.i(TAG, response.body() + "");
                GetAdByChannelIdInterfaceActionModule module = response.body();
                // A null body or a nonzero return_code leaves the settings unchanged. Otherwise
                // the beans are applied in list order, so for a duplicate ad_type the last bean's
                // values win.
                if (module != null && module.return_code == 0) {
                    for (GetAdByChannelIdInterfaceActionModule.AdDetailBean bean : module.getAd_detail()) {
                        detailAdSet(bean);
                    }
                }
            }
        });
    }
/*    广告的ad_type: 1手机开机,2进入单个预览,3锁屏,4退出单个预览,
5进入多个预览,6退出多个预览,7点击广告推荐按钮,8wifi变化,9手机点亮,101广告提示间隔时长*/
    private static void detailAdSet(GetAdByChannelIdInterfaceActionModule.AdDetailBean bean) {
        String ad_type=bean.getAd_type();
        // Only the string "1" counts as open; any other value, including null, is treated as
        // closed.
        boolean isOpen="1".equals(bean.getIs_open());
        long minIntervalTime=bean.getMin_interval_time();
        String adCode=bean.getCode();
        LogUtils.d(TAG,"adType="+ad_type+",isOpen="+isOpen+"==minIntervalTime=="+minIntervalTime);
        switch (ad_type){
            case "1":
                ConstanUtil.setAppStartAdOpen(isOpen,minIntervalTime);
                break;
            case "2":
                ConstanUtil.setEnterSignleYulanAdOpen(isOpen,minIntervalTime);
                break;
            case "3":
                ConstanUtil.setLockWindowAdParm(isOpen, minIntervalTime);
                break;
            case "4":
                ConstanUtil.setBackSignleYulanAdOpen(isOpen,minIntervalTime);
                break;
            case "5":
                ConstanUtil.setEnterMutipleYulanAdOpen(isOpen,minIntervalTime);
                break;
            case "6":
                ConstanUtil.setBackMutipleYulanAdOpen(isOpen,minIntervalTime);
                break;
            case "7":
                ConstanUtil.setClickRecommednAdButtonAdOpen(isOpen,minIntervalTime);
                break;
            case "8":
                ConstanUtil.setWifyChangeAdParm(isOpen,minIntervalTime);
                break;
            case "9":
                // Type 9 carries only an interval, so its is_open flag is ignored.
                ConstanUtil.setUseScreenAdParm(minIntervalTime);
                break;
            case "101":
                // Type 101 is not an ad slot. Its interval becomes the alarm period that
                // GetAdConfigService multiplies by 1000.
                ConstanUtil.setAdType_paramAlertTime(minIntervalTime);
                break;
            default:
                break;
        }

        // Runs for every ad_type, including unknown ones that fall to default, so the code and max
        // seed are stored even when no switch was set.
        ADBaseUtil.setAdCode(AppContext.getInstance(),ad_type,adCode);

        // The key is the ad type followed by "_maxSeed"; for example, type "3" is stored under
        // "3_maxSeed".
        SharedPreferencesUtils.saveShort(AppContext.getInstance(),ad_type+"_maxSeed",bean.getMax_seed());
    }
}
