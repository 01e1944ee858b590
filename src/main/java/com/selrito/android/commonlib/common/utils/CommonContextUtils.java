/*
 * Static helpers around an Android Context: network and screen queries, package and manifest data,
 * SharedPreferences string storage, notifications, system properties read by reflection, and
 * device identifiers. Most methods catch their own exceptions and return a fallback (false, 0,
 * null, an empty string or a caller default) instead of throwing. getDefaultDeviceId ties several
 * together: it reads a cached value through getSharedPreferencesValue, otherwise builds one from
 * getNormalMacAddress or ANDROID_ID, and stores it back. sendNotification uses getAppName for its
 * channel name.
 */
package com.selrito.android.commonlib.common.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Description：上下文
 */
public class CommonContextUtils {

    /**
     * Serves as the log tag and also as the notification channel id in sendNotification.
     */
    private final static String TAG = "CommonContextUtiles";

    /**
     * 获取网络状态
     * @param ctx
     * @return
     */
    public static boolean isNetworkAvailableAndConnected(Context ctx) {
        // Stays false when there is no active network or any exception occurs, for example when
        // the service lookup returns null.
        boolean isNetConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isHaveNet = (connectivityManager.getActiveNetworkInfo() != null);
            if(isHaveNet){
                isNetConnected = connectivityManager.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception e) {
        }
        return isNetConnected;
    }

    public static String getStringMetaData(Context context , String metaDataKey, String defaultValue){
        try {
            // A manifest without any meta-data makes metaData null, which throws inside the try;
            // the method then logs and returns defaultValue.
            ApplicationInfo appInfo =context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo != null){
                Object obj_appId = appInfo.metaData.get(metaDataKey);
                if(obj_appId != null){
                    // String.valueOf lets non-string meta-data through, so an integer 42 becomes
                    // "42". A value that Utils.checkStrNull rejects falls through to defaultValue.
                    String strAppId = String.valueOf(obj_appId);
                    if (!Utils.checkStrNull(strAppId))
                        return strAppId;

                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG,
                    "getMetaDataValue Could not read " + metaDataKey
                            + " meta-data from AndroidManifest.xml.", e);
        }
        return defaultValue;
    }

    public static String getAppVersionName(Context applicationContext){
        try {
            // Flags 0 asks only for basic package info; the name is null if the lookup fails.
            PackageInfo info = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(),0);
            return info.versionName;
        }catch (Exception e){
            LogUtils.e(TAG,"getAppVersionName",e);
            return null;
        }
    }

    public static int getAppVersionCode(Context applicationContext){
        try {
            // Returns 0 if the package lookup fails.
            PackageInfo info = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(),0);
            return info.versionCode;
        }catch (Exception e){
            LogUtils.e(TAG,"getAppVersionName",e);
            return 0;
        }
    }

    /***
     * 获取设备的分辨率两个值，第一个值为高，第二个为宽
     * @param context
     * @return
     */
    public static int[] getScreenSizePX(Context context){
        // Works only with an Activity: any other Context throws ClassCastException, which
        // getScreenWidth and getScreenHeight catch and turn into 0. The result is height first,
        // then width, e.g. {1920, 1080}.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics( dm);
        return new int[]{dm.heightPixels,dm.widthPixels};
    }


    /***
     * 获取屏幕宽度
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context){
        try {
            return getScreenSizePX(context)[1];

        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }


    /***
     * 获取APP名称
     * @param context 上下文
     * @return
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Reads the label resource id from package info and resolves it through the context's
            // resources. Null is returned only when the package lookup throws
            // NameNotFoundException.
            int labelRes = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        }catch (PackageManager.NameNotFoundException npe){
            npe.printStackTrace();
        }
        return null;
    }

    /***
     * 获取屏幕高度
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context){
        try {
            return getScreenSizePX(context)[0];

        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }


    public static void setSharedPreferencesValue(Context context,String key,String value){
        // The shorter overloads use the LOCAL_CONTENT_DATA preferences file, and the getter
        // returns null for a missing key.
        setSharedPreferencesValue(context,"LOCAL_CONTENT_DATA",key,value);
    }

    public static String getSharedPreferencesValue(Context context,String key){
        return getSharedPreferencesValue(context,"LOCAL_CONTENT_DATA",key,null);
    }

    public static void setSharedPreferencesValue(Context context,String tableName,String key,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences(tableName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        // commit writes synchronously, so a read right after this call sees the new value. A null
        // value passed to putString removes the key instead of storing it.
        editor.commit();
    }


    public static String getSharedPreferencesValue(Context context,String tableName,String key,String defValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(tableName,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,defValue);
    }

    /***
     * 定时唤醒方法检查
     * @param context  上下文
     * @param i
     * @return
     */
    public static boolean isServiceAlarmOn(Context context, Intent i){
        // FLAG_NO_CREATE returns an existing matching PendingIntent, or null, without creating
        // one. Non-null therefore means a service PendingIntent with request code 0 and an equal
        // intent already exists. FLAG_IMMUTABLE is added from API 23 on.
        return PendingIntent.getService(context, 0, i, PendingIntent.FLAG_NO_CREATE
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)) != null;
    }



    /***
     * 发送系统消息
     * @param activity
     * @param intent
     * @param title
     * @param content
     */
    public static void sendNotification(Context activity, Intent intent,String title, String content) {
        // Every call uses request code 0 here and notification id 0 at notify, so each new
        // notification replaces the previous one posted through this method.
        PendingIntent pi = PendingIntent.getActivity(activity, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification noti=new NotificationCompat.Builder(activity, TAG)
                .setTicker(title)
                .setSmallIcon(android.R.drawable.ic_menu_report_image)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat nm  = NotificationManagerCompat.from(activity);
        // from Android 8.0 a notification shows only in a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the channel must exist before notify. Creating a channel with an
            // id that already exists does not duplicate it.
            nm.createNotificationChannel(new NotificationChannel(TAG, getAppName(activity), NotificationManager.IMPORTANCE_DEFAULT));
        }
        nm.notify(0, noti);
    }


    public static boolean checkScreenIsOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }


    /***
     * 授予权限·结果判断
     * @param grantResults
     * @return
     */
    public static boolean grantResult(int[] grantResults){
        // Only the first entry is checked. An empty array, as after a cancelled request, counts as
        // not granted.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }


    public static String getSystemProperties(Context context, String name) {
        String ret = "";
        final String SYSTEM_PROPERTIES = "android.os.SystemProperties";
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass(SYSTEM_PROPERTIES);

            // SystemProperties is a hidden platform class, so its static get(String) is reached by
            // reflection, with the class object passed as receiver. Any failure is logged at info
            // level and gives an empty string.
            Method get = SystemProperties.getMethod("get", new Class[] {String.class,});
            ret = (String) get.invoke(SystemProperties, name);
            LogUtils.i(TAG,"key=="+name + ",ret====" + ret);
        } catch (Exception e) {
            LogUtils.i(TAG,e.toString());
            ret = "";
        }

        return ret;
    }


    public static String getDeviceID(Application context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            // Tries the telephony device id first. A missing TelephonyManager, a null id or a
            // SecurityException all fall back to ANDROID_ID below.
            deviceId = tm != null ? tm.getDeviceId() : null;
        } catch (SecurityException e) {
            // refused without READ_PHONE_STATE, and from Android 10 on
            LogUtils.e(TAG, "getDeviceID", e);
        }
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    //获取默认的设备唯一号
    public static String getDefaultDeviceId(Context context){
        // The value is cached under CONFIG_ACCOUNT_NAME in LOCAL_CONTENT_DATA. The first call
        // derives it from the eth0 MAC or ANDROID_ID and stores it; later calls return the stored
        // value. If both sources are null, storing null removes the key, so the next call derives
        // it again.
        String accountName = CommonContextUtils.getSharedPreferencesValue(context,"CONFIG_ACCOUNT_NAME");
        if(Utils.checkStrNull(accountName)){
            accountName = getNormalMacAddress();
            // most phones have no wired eth0
            if (accountName == null) {
                accountName = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            CommonContextUtils.setSharedPreferencesValue(context,"CONFIG_ACCOUNT_NAME",accountName);
        }
        return accountName;
    }


    /**
     * 获取设备型号
     * 说  明：PRODUCT不为空时返回 MODEL(PRODUCT)，否则返回 MODEL
     * @return String
     */
    public static String getDeviceModule(){
        // A blank PRODUCT returns MODEL alone; otherwise MODEL "M1" with PRODUCT "p1" gives
        // "M1(p1)".
        if(Build.PRODUCT != null && Build.PRODUCT.trim().length()>0){
            return Build.MODEL + "("+Build.PRODUCT+")" ;
        }else{
            return Build.MODEL;
        }
    }



    /***
     * 获取MAC地址(有线网卡)
     * @return
     */
    public static String getNormalMacAddress(){
        String strMacAddr = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface netInterface = en.nextElement();
                String netInterfacName = netInterface.getDisplayName();
                // Only an interface whose display name is exactly eth0 counts, and the first match
                // returns. No match gives null, and so does any exception, including a null
                // hardware address that makes convertToMac throw inside this try.
                if (netInterfacName != null && netInterfacName.equals("eth0")) {
                    return convertToMac(netInterface.getHardwareAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMacAddr;
    }


    // 字节转两位十六进制，不带分隔符
    private static String convertToMac(byte[] mac) {
        StringBuilder build = new StringBuilder();
        // Writes each byte as two lowercase hex digits with no separator, so {0, 26, -86} becomes
        // "001aaa".
        for (int i = 0; i < mac.length; i ++) {
            if (mac[i] >= 0 && mac[i] < 16) {
                build.append("0" + Integer.toHexString(mac[i]));
            } else if (mac[i] >= 16) {
                build.append(Integer.toHexString(mac[i]));
            } else {
                // Negative bytes are shifted by 256 to their unsigned value, so -86 gives 170,
                // written "aa".
                build.append(Integer.toHexString(256 + mac[i]));
            }
        }
        return build.toString();
    }


    /***
     * 根据资源name获取String
     * @param context
     * @param strName
     * @return
     */
    public static String getStringByName(Context context, String strName) {
        try {
            // getIdentifier returns 0 for an unknown name, so getString throws and the method logs
            // and returns null.
            int appNameResId = context.getResources().getIdentifier(strName,"string",context.getPackageName());
            return context.getResources().getString(appNameResId);
        }catch (Exception e){
            LogUtils.e(TAG,"getStringByName",e);
        }
        return null;
    }

}
