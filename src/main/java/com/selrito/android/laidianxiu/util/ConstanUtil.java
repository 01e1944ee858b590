/*
 * Keeps app-wide settings for the incoming-call screen and decides when each kind of ad may show.
 * The chosen background (id, image path, video path) and a volume flag are stored in shared
 * preferences. Each background getter first runs checkFileAndSetDefault, which falls back to
 * bundled raw resources through setCallInBg. The ad switches and minimum intervals live only in
 * static fields, so they reset when the process restarts. Each isXxxOpen check reads and updates
 * its own last-pass timestamp, and its matching setter supplies the switch and interval. The class
 * also offers helpers for device-maker checks, getprop reads and network type.
 */
package com.selrito.android.laidianxiu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selrito.android.commonlib.common.utils.CommonContextUtils;
import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.AppContext;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.LaiDianXiuSetRefreshEvent;
import com.selrito.android.laidianxiu.model.my.LaiDianDownloadModel;
import com.selrito.android.laidianxiu.service.GetAdConfigService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConstanUtil {

    private static final String TAG = "ConstanUtil";

    /**
     * Built once, when the class loads, from the external storage root. It ends with a separator,
     * so a file name can be appended directly.
     */
    public static final String FILE_FOLDER = Environment.getExternalStorageDirectory() + File.separator + "SampleVendor"
            + File.separator + "LaiDianXiu" + File.separator;
    public static final String HOME_D1_ID = "-1";
    public static final String HOME_D2_ID = "-2";
    public static final String HOME_D3_ID = "-3";
    public static final String HOME_D4_ID = "-4";

    private static final String FLAG_CALL_IN_BG_ID = "call_in_bg_id";
    private static final String FLAG_CALL_IN_IMG = "call_in_img";
    private static final String FLAG_CALL_IN_VIDEO = "call_in_video";

    private static final String FLAG_CALL_IN_VOLUME = "call_in_volume";

    /**
     * The ad switches below start true and every interval starts at 0, so until a setter runs each
     * isXxxOpen check passes on every call.
     */
    private static String umengAppkey = null;
    private static boolean showCallInOnWindow = false;

    private static boolean appStartAdOpen = true;
    private static boolean enterSignleYulanAdOpen = true;
    private static boolean screenUnlockAdOpen = true;
    private static boolean backSignleYulanAdOpen = true;
    private static boolean enterMutipleYulanAdOpen = true;
    private static boolean backMutipleYulanAdOpen = true;
    private static boolean clickRecommednAdButtonAdOpen = true;
    private static boolean wifyChangeOpen = true;

    private static long screenUnlockMinIntervalTime = 0;
    private static long screenUnlockLastOpenTime = 0;
    private static long wifyChangeMinIntervalTime = 0;
    private static long wifyChangeLastOpenTime = 0;
    private static long useScreenMinIntervalTime = 0;
    private static long enterSignleYulanMinIntervalTime = 0;
    private static long enterSignleYulanLastOpenTime = 0;
    private static long appStartMinIntervalTime = 0;
    private static long appStartLastOpenTime = 0;
    private static long backSignleYulanMinIntervalTime = 0;
    private static long backSignleYulanLastOpenTime = 0;
    private static long enterMutipleYulanMinIntervalTime = 0;
    private static long enterMutipleYulanLastOpenTime = 0;
    private static long backMutipleYulanMinIntervalTime = 0;
    private static long backMutipleYulanLastOpenTime = 0;
    private static long clickRecommednAdButtonMinIntervalTime = 0;
    private static long clickRecommednAdButtonLastOpenTime = 0;

    /**
     * The default is 60. setAdType_paramAlertTime replaces it only with values of 20 or more.
     */
    private static long adType_paramAlertTime = 60;

    public static String getCallInVideo() {
        checkFileAndSetDefault();
        return CommonContextUtils.getSharedPreferencesValue(AppContext.getInstance(), FLAG_CALL_IN_VIDEO);
    }

    public static String getCallInImg() {
        checkFileAndSetDefault();
        return CommonContextUtils.getSharedPreferencesValue(AppContext.getInstance(), FLAG_CALL_IN_IMG);
    }

    /**
     * An id that is null or empty by Utils.checkStrNull is reported as HOME_D1_ID. The read uses
     * the given ctx, while the default check always uses AppContext.
     */
    public static String getCallInBgID(Context ctx) {
        checkFileAndSetDefault();
        String id = CommonContextUtils.getSharedPreferencesValue(ctx, FLAG_CALL_IN_BG_ID);
        return Utils.checkStrNull(id) ? HOME_D1_ID : id;
    }


    public static void checkFileAndSetDefault() {
        // All three stored values are passed to FileUtil.isFileDownload together. Because the
        // fallback goes through setCallInBg, any getter that runs this check may also post a
        // refresh event.
        boolean result = FileUtil.isFileDownload(CommonContextUtils.getSharedPreferencesValue(AppContext.getInstance(), FLAG_CALL_IN_BG_ID),
                CommonContextUtils.getSharedPreferencesValue(AppContext.getInstance(), FLAG_CALL_IN_VIDEO),
                CommonContextUtils.getSharedPreferencesValue(AppContext.getInstance(), FLAG_CALL_IN_IMG));
        if (!result) {//如果被删或没有下载，用默认的来代替
            // The fallback pairs HOME_D1_ID with raw-resource URIs for the bundled image and
            // video, so the stored paths may be resource URIs instead of file paths.
            LaiDianDownloadModel model = new LaiDianDownloadModel();
            model.setLaiDianId(HOME_D1_ID);
            model.setImagePath(FileUtil.getResourceUri(AppContext.getInstance(), R.raw.image_001));
            model.setVideoPath(FileUtil.getResourceUri(AppContext.getInstance(), R.raw.video_001));
            ConstanUtil.setCallInBg(model);
        }
    }

    public static void setCallInBg(LaiDianDownloadModel model) {
        // The image, video and id are written one by one and not as one unit. Listeners receive
        // the refresh event only after all three are stored.
        CommonContextUtils.setSharedPreferencesValue(AppContext.getInstance(), FLAG_CALL_IN_IMG, model.getImagePath());
        CommonContextUtils.setSharedPreferencesValue(AppContext.getInstance(), FLAG_CALL_IN_VIDEO, model.getVideoPath());
        CommonContextUtils.setSharedPreferencesValue(AppContext.getInstance(), FLAG_CALL_IN_BG_ID, model.getLaiDianId());
        EventBusUtils.post(new LaiDianXiuSetRefreshEvent(TAG));
    }


    public static void setCallInVolumeFlag(String flag) {
        CommonContextUtils.setSharedPreferencesValue(AppContext.getInstance(), FLAG_CALL_IN_VOLUME, flag);
    }

    public static String getCallInVolumeFlag() {
        return CommonContextUtils.getSharedPreferencesValue(AppContext.getInstance(), FLAG_CALL_IN_VOLUME);
    }

    public static final String SPS_FLASHLIGHT = "flash_light";
    public static final String SPS_FLOATING_WINDOW = "floating_window";
    public static final String SPS_BACKGROUND_START = "background_start";
    public static final String SPS_LOCK_SCREEN = "lock_screen";
    public static final String SPS_AUTO_START = "auto_start";


    public static final String SPS_HOME_AD_TYPE = "home_ad_type";
    public static final String SPS_HOME_ITEM_HEIGHT = "home_item_height";
    public static final String SPL_HOME_DATA_TYPE = "home_data_type";
    public static final String SPL_HOME_DATA_DATA = "home_data_data";

    //是否华为手机
    public static boolean isHuaweiROM() {
        // The manufacturer string is lowercased before the substring test, so the case of the
        // string does not matter here. The LG, vivo and samsung checks below instead use a
        // case-sensitive equals, and the ZTE, YuLong, LENOVO and QiKU checks use a case-sensitive
        // contains.
        return Build.MANUFACTURER.toLowerCase().contains("huawei") || Build.MANUFACTURER.toLowerCase().contains("honor");
    }

    public static boolean isMeizuMobileROM() {
        return Build.MANUFACTURER.toLowerCase().contains("meizu");
    }

    public static boolean isXiaoMiROM() {
        return Build.MANUFACTURER.toLowerCase().contains("xiaomi");
    }

    public static boolean isSonyROM() {
        return Build.MANUFACTURER.toLowerCase().contains("sony");
    }

    public static boolean isOppoROM() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo");
    }

    public static boolean isLGROM() {
        return Build.MANUFACTURER.equals("LG");
    }

    public static boolean isVivoROM() {
        return Build.MANUFACTURER.equals("vivo");
    }

    public static boolean isSamsungROM() {
        return Build.MANUFACTURER.equals("samsung");
    }

    public static boolean isLeMobileROM() {
        return Build.MANUFACTURER.toLowerCase().contains("lemobile") || Build.MANUFACTURER.toLowerCase().contains("letv");
    }

    public static boolean isZTEROM() {
        return Build.MANUFACTURER.contains("ZTE");
    }

    public static boolean isYuLongROM() {
        return Build.MANUFACTURER.contains("YuLong");
    }

    public static boolean isLenovoROM() {
        return Build.MANUFACTURER.contains("LENOVO");
    }

    public static boolean checkIs360ROM() {
        return Build.MANUFACTURER.contains("QiKU");
    }

    public static int getMiuiVersion() {
        // Drops the first character of the property and parses the rest as an int. For example,
        // "V12" gives 12. A null property gives -1 without logging. An empty or non-numeric value
        // is logged and also gives -1.
        String version = getSystemProperty("ro.miui.ui.version.name");
        if (version != null) {
            try {
                return Integer.parseInt(version.substring(1));
            } catch (Exception e) {
                Log.e(TAG, "get miui version code error, version : " + version);
            }
        }
        return -1;
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            // Runs the shell command "getprop <name>" and takes only the first line of its output.
            // readLine returns null if the output is empty.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (Exception ex) {
            Log.e(TAG, "Unable to read sysprop " + propName, ex);
            // Returning here still runs the finally block, so the reader is closed and the process
            // destroyed on every path.
            return null;
        } finally {
            if (input != null) {
                try {
                    // The reader may already be closed by the try block. Closing it again does no
                    // harm.
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    public static double getEmuiVersion() {
        try {
            String emuiVersion = getSystemProperty("ro.build.version.emui");
            // Keeps the text after the first underscore. For example, "X_9.1" becomes "9.1",
            // giving 9.1. With no underscore, indexOf gives -1, so the whole string is parsed. A
            // null property or unparsable text is caught and gives 4.0.
            String version = emuiVersion.substring(emuiVersion.indexOf("_") + 1);
            return Double.parseDouble(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 4.0;
    }

    public static boolean isScreenUnlockOpen() {
        // All seven isXxxOpen methods follow this pattern. Inside the interval the result is
        // false. Otherwise the current time is recorded and the switch is returned. The timestamp
        // is recorded even when the switch is false. For example, with a 30 s interval (30000 ms),
        // a pass at t=0 blocks calls at t=10 s, and the next pass comes at t=30 s or later.
        if (System.currentTimeMillis() - screenUnlockLastOpenTime < screenUnlockMinIntervalTime) {
            return false;
        }
        screenUnlockLastOpenTime = System.currentTimeMillis();
        return screenUnlockAdOpen;
    }

    public static void setLockWindowAdParm(boolean showad, long minintervalseconds) {
        screenUnlockAdOpen = showad;
        // The interval is given in seconds and stored in milliseconds, the unit of
        // System.currentTimeMillis. For example, 45 becomes 45000.
        screenUnlockMinIntervalTime = minintervalseconds * 1000;
    }

    public static boolean isWifyChangeAdOpen() {
        if (System.currentTimeMillis() - wifyChangeLastOpenTime < wifyChangeMinIntervalTime) {
            return false;
        }
        wifyChangeLastOpenTime = System.currentTimeMillis();
        return wifyChangeOpen;
    }

    public static void setWifyChangeAdParm(boolean showad, long minintervalseconds) {
        wifyChangeOpen = showad;
        wifyChangeMinIntervalTime = minintervalseconds * 1000;
    }

    public static boolean isUseScreenAdOpen() {
        // There is no timestamp here. The result depends only on the stored use time being at
        // least 20, and it is false while the value is still the initial 0.
        return useScreenMinIntervalTime >= 20;
    }

    public static void setUseScreenAdParm(long useTimeSeconds) {
        // Stored as given, in seconds, with no conversion.
        useScreenMinIntervalTime = useTimeSeconds;
    }

    public static long getUseScreenMinIntervalTime() {
        return useScreenMinIntervalTime;
    }

    public static boolean isEnterSignleYulanAdOpen() {
        if (System.currentTimeMillis() - enterSignleYulanLastOpenTime < enterSignleYulanMinIntervalTime) {
            return false;
        }
        enterSignleYulanLastOpenTime = System.currentTimeMillis();
        return enterSignleYulanAdOpen;
    }

    public static void setEnterSignleYulanAdOpen(boolean showad, long minintervalseconds) {
        enterSignleYulanAdOpen = showad;
        enterSignleYulanMinIntervalTime = minintervalseconds * 1000;
    }

    public static boolean isAppStartAdOpen() {
        if (System.currentTimeMillis() - appStartLastOpenTime < appStartMinIntervalTime) {
            return false;
        }
        appStartLastOpenTime = System.currentTimeMillis();
        return appStartAdOpen;
    }

    public static void setAppStartAdOpen(boolean showad, long minintervalseconds) {
        appStartAdOpen = showad;
        appStartMinIntervalTime = minintervalseconds * 1000;
    }

    public static boolean isBackSignleYulanAdOpen() {
        if (System.currentTimeMillis() - backSignleYulanLastOpenTime < backSignleYulanMinIntervalTime) {
            return false;
        }
        backSignleYulanLastOpenTime = System.currentTimeMillis();
        return backSignleYulanAdOpen;
    }

    public static void setBackSignleYulanAdOpen(boolean showad, long minintervalseconds) {
        backSignleYulanAdOpen = showad;
        backSignleYulanMinIntervalTime = minintervalseconds * 1000;
    }

    public static boolean isEnterMutipleYulanAdOpen() {
        if (System.currentTimeMillis() - enterMutipleYulanLastOpenTime < enterMutipleYulanMinIntervalTime) {
            return false;
        }
        enterMutipleYulanLastOpenTime = System.currentTimeMillis();
        return enterMutipleYulanAdOpen;
    }

    public static void setEnterMutipleYulanAdOpen(boolean showad, long minintervalseconds) {
        enterMutipleYulanAdOpen = showad;
        enterMutipleYulanMinIntervalTime = minintervalseconds * 1000;
    }

    public static boolean isBackMutipleYulanAdOpen() {
        if (System.currentTimeMillis() - backMutipleYulanLastOpenTime < backMutipleYulanMinIntervalTime) {
            return false;
        }
        backMutipleYulanLastOpenTime = System.currentTimeMillis();
        return backMutipleYulanAdOpen;
    }

    public static void setBackMutipleYulanAdOpen(boolean showad, long minintervalseconds) {
        backMutipleYulanAdOpen = showad;
        backMutipleYulanMinIntervalTime = minintervalseconds * 1000;
    }

    public static boolean isClickRecommednAdButtonAdOpen() {
        if (System.currentTimeMillis() - clickRecommednAdButtonLastOpenTime < clickRecommednAdButtonMinIntervalTime) {
            return false;
        }
        clickRecommednAdButtonLastOpenTime = System.currentTimeMillis();
        return clickRecommednAdButtonAdOpen;
    }

    public static void setClickRecommednAdButtonAdOpen(boolean showad, long minintervalseconds) {
        clickRecommednAdButtonAdOpen = showad;
        clickRecommednAdButtonMinIntervalTime = minintervalseconds * 1000;
    }

    public static boolean isShowCallInOnWindow() {
        return showCallInOnWindow;
    }

    public static void setShowCallInOnWindow(boolean showCallIn) {
        showCallInOnWindow = showCallIn;
    }

    public static long getAdType_paramAlertTime() {
        return adType_paramAlertTime;
    }

    public static void setAdType_paramAlertTime(long aTime) {
        // Values under 20 are dropped silently and the current value is kept.
        if (aTime < 20) {
            return;
        }
        // The service is restarted only when the value actually changes. Repeating the same value
        // does nothing.
        if (adType_paramAlertTime != aTime) {
            adType_paramAlertTime = aTime;
            // The service is stopped and then started again, so it starts over with the new alert
            // time.
            GetAdConfigService.stopService(AppContext.getInstance());
            GetAdConfigService.startService(AppContext.getInstance());
        }
    }

    private static final byte NET_WIFI = 1;
    private static final byte NET_2G = 2;
    private static final byte NET_3G = 3;
    private static final byte NET_4G = 4;
    private static final byte NET_NO = 0;
    private static final byte NET_UNKNOWN = -1;

    public static boolean isConnected(Context context) {
        // Only NET_NO counts as offline. A network that is still connecting, or one of unknown
        // type, counts as connected.
        return getNetStatus(context) != NET_NO;
    }

    public static int getNetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager, or no active network that is connected or connecting, the
        // result is NET_NO.
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        return NET_WIFI;
                    case ConnectivityManager.TYPE_MOBILE:
                        switch (networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                return NET_2G;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                return NET_3G;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return NET_4G;
                            // An unlisted or unknown mobile subtype breaks out of the inner
                            // switch. TYPE_MOBILE is the last case of the outer switch, so control
                            // then reaches NET_UNKNOWN.
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            default:
                                break;
                        }
                }
                // Reached for mobile subtypes that do not map to 2G, 3G or 4G, and for any network
                // type other than Wi-Fi or mobile.
                return NET_UNKNOWN;
            }
        }
        return NET_NO;
    }
}
