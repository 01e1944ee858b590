/*
 * Sets up process-wide state when the application starts and builds signed request parameters for
 * the rest of the app. onCreate stores the instance in a static field and reads the signing key,
 * channel id, debug flag and version code from resources into static fields. It then initialises
 * image loading, the HTTP client, the incoming-call window, ads, load-state pages, analytics and
 * the network and screen receivers. putCommonParmsMap later reads those static fields, so it
 * depends on onCreate having run first; getInstance returns null before then.
 */
package com.selrito.android.laidianxiu;

import android.app.Application;
import android.os.Build;
import android.os.LocaleList;

import com.ad.baseJalrevo.ADBaseUtil;
import com.kingja.loadsir.core.LoadSir;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.selrito.android.commonlib.common.utils.AESUtils;
import com.selrito.android.commonlib.common.utils.CommonContextUtils;
import com.selrito.android.commonlib.common.utils.DeviceMacUtil;
import com.selrito.android.commonlib.common.utils.ImageUtils;
import com.selrito.android.commonlib.common.utils.LogUtils;
import com.selrito.android.commonlib.common.utils.OkGoUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.broadcast.ScreenStatusReceiver;
import com.selrito.android.laidianxiu.broadcast.WifiConnectChangedReceiver;
import com.selrito.android.laidianxiu.loadcallback.FailedCallback;
import com.selrito.android.laidianxiu.loadcallback.LoadingCallback;
import com.selrito.android.laidianxiu.util.ADUtil;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.view.window.CallInWindow;
import com.zhy.bylife.Sign;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

public class AppContext extends Application {
    private static final String TAG = "AppContext";


    /**
     * Set at the start of onCreate; getInstance and getCommonDeviceId's preference lookups rely on
     * it being non-null.
     */
    private static AppContext mAppContext;

    /**
     * Public mutable flags shared with other components; CallerReceiver resets isBackApp to false
     * just before it shows the incoming-call display.
     */
    public boolean isBackApp = false;

    public boolean isDownApk = false;//是否下载完毕
    public boolean isMainActivityCreate=false;


    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = this;
        // Must run before any putCommonParmsMap call, because Sign.get uses signKey; the channel
        // id read next passes 9999 to Utils.toInteger as its default.
        signKey = getResources().getString(R.string.SIGN_KEY);
        //渠道类型
        channelId = Utils.toInteger(getResources().getString(R.string.CHANNEL_ID), 9999);
        // Debug mode is on only when the resource text is exactly "1"; any other value, including
        // empty, leaves it off.
        isDebug = "1".equals(getResources().getString(R.string.IS_DEBUG_MODULE));
        appVersion = CommonContextUtils.getAppVersionCode(this);


        ImageUtils.initImageLoader(this, R.drawable.default_loading_image, R.dimen.image_corner);

        // The server base URL is stored encrypted in resources and is decrypted with a second
        // resource key before the HTTP client is configured.
        OkGoUtils.initOkGo(this, isDebug, "okDownLog", AESUtils.decrypt(getResources().getString(R.string.host_servlet_url),
                getResources().getString(R.string.sing_key_hsu)));
        //文件下载的文件夹
        OkGoUtils.setDownSavePath(ConstanUtil.FILE_FOLDER);
        //初始化来电秀
        CallInWindow.getInstence().initView(this, true);
        // The ad layer gets the channel and debug flag here, before ADUtil.initAdvertisement and
        // long before ADUtil.loadAdParms at the end of onCreate.
        ADBaseUtil.initData(channelId, isDebug);
        ADUtil.initAdvertisement(this);

        // Registers the failed and loading status pages once for the whole process, with loading
        // as the default page.
        LoadSir.beginBuilder()
                .addCallback(new FailedCallback())//添加各种状态页
                .addCallback(new LoadingCallback())
                .setDefaultCallback(LoadingCallback.class)//设置默认状态页
                .commit();

        // initUmeng reads channelId and isDebug, so it must stay after they are assigned above.
        initUmeng();

        //注册网络状态监听广播
        WifiConnectChangedReceiver.toRegister(this);

        //监听屏幕关闭
        ScreenStatusReceiver.toRegister(this);

        //初始化文件名称 ，校验
        ConstanUtil.checkFileAndSetDefault();

        //load 广告平台参数
        ADUtil.loadAdParms();

    }


    //统计
    private void initUmeng() {
        // The reported channel name is the channel id prefixed with "LDX_"; for example, channel
        // 1001 becomes "LDX_1001".
        UMConfigure.init(
                this,             //上下文context
                getResources().getString(R.string.UMEN_APPKEY),   //在友盟官网申请的appkey
                "LDX_" + channelId, //自定义的渠道名 ，展示在友盟后台
                UMConfigure.DEVICE_TYPE_PHONE,
                "");

        UMConfigure.setLogEnabled(isDebug);//是否要在logcat里面打印日志

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        //开启log 输出
        LogUtils.setLogLevel(isDebug ? LogUtils.LEVEL_VERBOSE : LogUtils.LEVEL_ERROR);
    }

    /**
     * Static copies of configuration filled in onCreate; deviceId is filled lazily and cached by
     * getCommonDeviceId.
     */
    private static String signKey;
    private static int channelId;
    private static int appVersion;
    private static String deviceId;
    private static boolean isDebug = false;

    /**
     * Falls back through three sources in turn: the id saved in shared preferences, the hardware
     * MAC, then the platform device id. The first non-empty one is saved back to preferences and
     * cached in deviceId, so later calls skip the lookups.
     */
    private static String getCommonDeviceId() {
        if (deviceId == null) {
            try {
                deviceId = CommonContextUtils.getSharedPreferencesValue(AppContext.getInstance(),"CURRENT_DEVICE_MAC");
                //如果保存数据为空，获取 wifi mac
                if (Utils.checkStrNull(deviceId)) {
                    deviceId = DeviceMacUtil.getMacFromHardware(AppContext.getInstance());
                }
                //如果还为空，回去deviceId
                if (Utils.checkStrNull(deviceId))
                    deviceId = CommonContextUtils.getDeviceID(AppContext.getInstance());
                // When all three sources are empty, this call returns the current time in
                // milliseconds, and nothing is saved to preferences.
                if (Utils.checkStrNull(deviceId)) {
                    return System.currentTimeMillis() + "";
                }
                CommonContextUtils.setSharedPreferencesValue(AppContext.getInstance(),"CURRENT_DEVICE_MAC" ,deviceId);
            } catch (Exception e) {
                // On any exception the error is logged and whatever deviceId holds at that point,
                // possibly null, is returned.
                LogUtils.e(TAG, "getCommonDeviceId()", e);
            }
        }
        return deviceId;
    }


    /**
     * 添加公共参数并用 signKey 生成签名
     *
     * @param params
     */
    public static HashMap<String, Object> putCommonParmsMap(HashMap<String, Object> params) {
        // A TreeMap keeps keys sorted, so the map handed to Sign.get always has the same key order
        // for the same keys.
        TreeMap<String, String> parmsMap = new TreeMap<>();
        parmsMap.put("device_id", getCommonDeviceId());
        parmsMap.put("device_manufacturer", Build.MANUFACTURER + "");
        parmsMap.put("device_model", getDeviceModule());
        parmsMap.put("channel_id", channelId + "");
        parmsMap.put("app_version", appVersion + "");
        parmsMap.put("sdk_version", Build.VERSION.SDK_INT + "");
        parmsMap.put("timestamp", System.currentTimeMillis() + "");
        parmsMap.put("language", getLanguage());

        // Caller values are turned into strings and replace common keys of the same name; for
        // example, a caller "timestamp" overrides the generated one, and a null value becomes the
        // text "null".
        if (params != null) {
            Iterator<String> keys = params.keySet().iterator();
            String key = null;
            while (keys.hasNext()) {
                key = keys.next();
                parmsMap.put(key, "" + params.get(key));
            }
        } else {
            // With no caller map, a new map is returned that holds only the common parameters and
            // the sign.
            params = new HashMap<>();
        }

        // The signature covers every common and caller entry; the "sign" key itself is added
        // afterwards and is not part of the signed set.
        String sign = Sign.get(parmsMap, signKey);

        LogUtils.i(TAG, "parmsMap==" + parmsMap + "--sign---" + sign);
        // The caller's map is changed in place and returned, and every signed key now maps to its
        // string form.
        params.putAll(parmsMap);
        params.put("sign", sign);
        return params;
    }


    /**
     * 获取手机系统 语言
     *
     * @return
     */
    private static String getLanguage() {
        Locale locale;
        // From Android N onward the first entry of the default locale list is used, and earlier
        // versions use the default Locale; only the language code, such as "en", is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locale = LocaleList.getDefault().get(0);
        else
            locale = Locale.getDefault();
        return locale.getLanguage();
    }


    /**
     * 单例 ：获取AppContext 实例
     */
    public static AppContext getInstance() {
        return AppContext.mAppContext;
    }


    public static boolean isDebug() {
        return isDebug;
    }


    /**
     * 获取设备model 信息
     *
     * @return
     */
    private static String getDeviceModule() {
        // Appends the product name in parentheses when it is not blank; for example, model "X"
        // with product "Y" gives "X(Y)".
        if (Build.PRODUCT != null && Build.PRODUCT.trim().length() > 0) {
            return Build.MODEL + "(" + Build.PRODUCT + ")";
        } else return Build.MODEL;
    }

    public static int getChannelId() {
        return channelId;
    }

}
