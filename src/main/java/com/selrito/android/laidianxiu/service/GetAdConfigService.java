/*
 * Keeps ad settings current by polling. startService loads the parameters at once and schedules a
 * repeating alarm that starts this IntentService. onHandleIntent then reloads them on the
 * IntentService worker thread. stopService cancels the same alarm. The period comes from
 * ConstanUtil's alert time, which the loaded settings can change through ad type 101.
 */
package com.selrito.android.laidianxiu.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.selrito.android.commonlib.common.utils.LogUtils;
import com.selrito.android.laidianxiu.util.ADUtil;
import com.selrito.android.laidianxiu.util.ConstanUtil;

public class GetAdConfigService extends IntentService {
    private static final String TAG = "GetAdConfigService";

    public static void startService(Context context){
        ADUtil.loadAdParms();
        setServiceAlarm(context,true);
    }

    public static void stopService(Context context){
        setServiceAlarm(context,false);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, GetAdConfigService.class);
    }

    //设置定时轮询
    private static void setServiceAlarm(Context context, boolean isOn) {
        try {
            Intent intent = GetAdConfigService.newIntent(context);
            //一个启动服务的PendingIntent
            PendingIntent startService = PendingIntent.getService(context, 0,intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            if (isOn) {
                // The stored value is treated as seconds; for example, 3600 becomes 3,600,000 ms.
                // The first trigger is now, and an inexact repeat lets the system batch wakeups.
                long intervalMillis=ConstanUtil.getAdType_paramAlertTime()*1000L;
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime(),intervalMillis, startService);
            } else {
                //表示取消
                alarmManager.cancel(startService);
                // Also cancels the PendingIntent itself, so an identical one is not reused until
                // it is created again.
                startService.cancel();
            }
        }catch (Exception e){
            LogUtils.e(TAG,"setServiceAlarm",e);
        }

    }

    /**
     * The system instantiates the service through this no-argument constructor, and TAG names the
     * worker thread.
     */
    public GetAdConfigService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ADUtil.loadAdParms();
    }
}
