/*
 * Checks the server for a newer app build, talks to the user only through dialog and toast events
 * posted on EventBus, downloads the APK with progress shown in a notification, and then opens the
 * package installer. checkVersion decides which dialog to post and records it in dialogType, and
 * rightClick later acts on that record by starting downloadApk or opening notification settings.
 * The running-download flag lives on the AppContext singleton, so every instance sees the same
 * download. destroy must be called when the host goes away: it cancels requests, pauses the
 * download and clears context, and every callback checks context before it touches resources.
 */
package com.selrito.android.laidianxiu.presenter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lzy.okgo.model.Response;
import com.selrito.android.commonlib.common.utils.CommonContextUtils;
import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.MyDownloadListener;
import com.selrito.android.commonlib.common.utils.MyJsonCallBack;
import com.selrito.android.commonlib.common.utils.OkGoUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.AppContext;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.CheckAppVersionEvent;
import com.selrito.android.laidianxiu.model.my.VersionModel;
import com.selrito.android.laidianxiu.util.NotificationUtil;
import com.selrito.android.laidianxiu.util.ServerApiManage;

import java.io.File;
import java.util.ArrayList;

public class CheckAppVersionPresenter extends BasePresenter {
    // 自动检查版本
    private boolean isAutoCheck;
    /**
     * Version and APK url from the last check that found a newer build; downloadApk reads both, so
     * they only hold values once a dialogType 1 dialog has been posted.
     */
    private String version;
    private String apkUrl;
    /**
     * Stops checkVersion from starting a second request while one is running; every exit path
     * clears it, including both network callbacks.
     */
    private boolean isChecking;
    /**
     * Which dialog was last posted: 1 offers the update and 2 asks to enable notifications. It
     * starts at 0, and in that case rightClick does nothing.
     */
    private int dialogType;
    // 通知栏
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Notification notification;

    private Context context;
    /**
     * Handed to ServerApiManage with each request and passed to OkGoUtils.cancelTag in destroy.
     */
    private ArrayList<String> tagList = new ArrayList<>();

    public CheckAppVersionPresenter(String tag, Context context){
        super(tag);
        this.context = context;
    }

    /**
     * After this runs, callbacks see a null context and drop their results instead of posting
     * events.
     */
    public void destroy(){
        OkGoUtils.cancelTag(tagList);
        // the download's progress and install need the context, so it is paused here
        pauseDownloadApk();
        context = null;
    }

    public void autoCheck(){
        isAutoCheck = true;
    }

    /**
     * Pauses only when a download is flagged as running, and removes its notification under id
     * 70001, which the progress and install code share. notificationManager is cleared
     * unconditionally, so later progress updates and installApk return early, and a download that
     * still completes afterwards is not installed.
     */
    public void pauseDownloadApk() {
        if (AppContext.getInstance().isDownApk) {
            OkGoUtils.pauseDownload(apkUrl);
            if (notificationManager != null) {
                notificationManager.cancel(70001);
            }
            AppContext.getInstance().isDownApk = false;
        }
        notificationManager = null;
    }

    /**
     * Needs a live context, so it must not be called after destroy. For the update dialog it posts
     * a downloading toast before it starts the download.
     */
    public void rightClick(){
        if(this.dialogType == 1){
            CheckAppVersionEvent checkAppVersionEvent = new CheckAppVersionEvent(tag);
            checkAppVersionEvent.toastMessage = context.getResources().getString(R.string.ldx_version_downing);
            EventBusUtils.post(checkAppVersionEvent);
            downloadApk();
        }else if(dialogType == 2){
            NotificationUtil.intentTo(context);
        }
    }

    /**
     * Notification permission is checked before the network, because download progress is shown
     * only in a notification. A running download ends the check with a toast instead of a request.
     */
    public void checkVersion() {
        // 当前正在检查
        if(isChecking) return;
        // Only manual checks announce themselves; an automatic check stays silent unless an update
        // is found.
        if(!isAutoCheck){
            CheckAppVersionEvent checkAppVersionEvent = new CheckAppVersionEvent(tag);
            checkAppVersionEvent.toastMessage = context.getResources().getString(R.string.ldx_version_check);
            EventBusUtils.post(checkAppVersionEvent);
        }
        isChecking = true;
        // Without notification permission the check stops here and posts the settings dialog;
        // dialogType 2 routes the right button to NotificationUtil.intentTo.
        if(!NotificationUtil.isNotifyEnabled(context)){
            CheckAppVersionEvent checkAppVersionEvent = new CheckAppVersionEvent(tag);
            dialogType = 2;
            checkAppVersionEvent.showAlertDialog = true;
            checkAppVersionEvent.title = context.getResources().getString(R.string.ldx_version_use_notification);
            checkAppVersionEvent.message = context.getResources().getString(R.string.ldx_version_use_notification_hint);
            checkAppVersionEvent.left = context.getResources().getString(R.string.ldx_version_cancel);
            checkAppVersionEvent.right = context.getResources().getString(R.string.ldx_version_set);
            EventBusUtils.post(checkAppVersionEvent);
            isChecking = false;
            return;
        }
        // 当前正在下载
        if(AppContext.getInstance().isDownApk){
            CheckAppVersionEvent checkAppVersionEvent = new CheckAppVersionEvent(tag);
            checkAppVersionEvent.toastMessage = context.getResources().getString(R.string.ldx_version_downing);
            EventBusUtils.post(checkAppVersionEvent);
            isChecking = false;
            return;
        }
        ServerApiManage.getAppVersionInterfaceAction(context
                , tagList, new MyJsonCallBack<VersionModel>() {
            @Override
            public void onSuccess(Response<VersionModel> response) {
                // Cleared before the context check, so the guard never stays set even when the
                // presenter was destroyed mid-request.
                isChecking = false;
                if(context == null) return;
                VersionModel versionModel = response.body();
                CheckAppVersionEvent checkAppVersionEvent = new CheckAppVersionEvent(tag);
                if(versionModel.return_code == 0){
                    VersionModel.AppDataBean appData = versionModel.app_data;
                    // The server version is compared as a number with the installed version code:
                    // installed 12 with app_version "13" posts the dialog, while 13 with "13" does
                    // not.
                    if(appData != null && CommonContextUtils.getAppVersionCode(context) < Utils.parseInt(appData.app_version)){
                        version = appData.app_version;
                        apkUrl = appData.url;
                        dialogType = 1;
                        checkAppVersionEvent.showAlertDialog = true;
                        checkAppVersionEvent.title = context.getResources().getString(R.string.ldx_version_new);
                        checkAppVersionEvent.message = appData.comment;
                        checkAppVersionEvent.left = context.getResources().getString(R.string.ldx_version_cancel);
                        checkAppVersionEvent.right = context.getResources().getString(R.string.ldx_version_down);
                    }else{
                        // When isAutoCheck is set and there is no newer build, the event posted
                        // below carries neither a dialog nor a toast.
                        if(!isAutoCheck){
                            checkAppVersionEvent.toastMessage = context.getResources().getString(R.string.ldx_version_not_new);
                        }
                    }
                }else{
                    // The failure toast appends the server return_code to the request_failed text.
                    if(!isAutoCheck) checkAppVersionEvent.toastMessage = context.getResources().getString(R.string.request_failed) + response.body().return_code;
                }
                EventBusUtils.post(checkAppVersionEvent);
            }

            @Override
            public void onError(Response<VersionModel> response) {
                super.onError(response);
                isChecking = false;
                if(context == null) return;
                // Network errors are shown only for manual checks.
                if(!isAutoCheck){
                    CheckAppVersionEvent checkAppVersionEvent = new CheckAppVersionEvent(tag);
                    checkAppVersionEvent.toastMessage = context.getResources().getString(R.string.request_exception) + OkGoUtils.getRequestError(response.getException());
                    EventBusUtils.post(checkAppVersionEvent);
                }
            }
        });
    }

    /**
     * initNotification must run first, because it sets the manager and builder that onProgress and
     * installApk use. The shared flag is set before the request, so checkVersion and
     * pauseDownloadApk in any instance see it.
     */
    private void downloadApk() {
        initNotification();
        // 开始下载
        AppContext.getInstance().isDownApk = true;
        // The file name carries the version, e.g. version "13" gives laidianxiu_13.apk.
        String fileName = "laidianxiu_" + version + ".apk";
        OkGoUtils.download(apkUrl, fileName, new MyDownloadListener() {
            @Override
            public void onProgress(long progress, long total) {
                // The percentage is computed in long arithmetic: 512 of 2048 bytes gives
                // 512*100/2048 = 25.
                int prog = Utils.toInteger(progress * 100L / total, 0);
                updateNotificationProgress(prog);
            }

            @Override
            public void onError(String msg) {
                // Cleared before the context check, so a failed download never blocks later
                // checks, even after destroy.
                AppContext.getInstance().isDownApk = false;
                if(context == null) return;
                CheckAppVersionEvent checkAppVersionEvent = new CheckAppVersionEvent(tag);
                checkAppVersionEvent.toastMessage = context.getResources().getString(R.string.request_exception) + msg;
                EventBusUtils.post(checkAppVersionEvent);
                if (notificationManager != null) {
                    notificationManager.cancel(70001);
                }
            }

            @Override
            public void onSuccess(File apkFile) {
                // installApk returns early if the download was paused, but the flag is cleared
                // either way.
                installApk(apkFile);
                AppContext.getInstance().isDownApk = false;
            }
        });
    }

    /**
     * Creates the channel and a builder at 0% under channel id ldx_version. The builder is kept in
     * a field so that updateNotificationProgress can change it instead of building a new one.
     * setPriority applies below Android 8.0, where channel importance does not exist.
     */
    private void initNotification(){
        // 初始化 Notification
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // from Android 8.0 a notification shows only in a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("ldx_version",
                    context.getResources().getString(R.string.ldx_version_new), NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, "ldx_version");
        builder.setContentTitle(context.getResources().getString(R.string.ldx_version_downing))
                .setSmallIcon(R.drawable.APP_ICON)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.APP_ICON))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false)
                .setContentText(context.getResources().getString(R.string.ldx_version_progress) + "0%")
                .setProgress(100, 0, false);
        notification = builder.build();
    }

    /**
     * Reposts under the same id, so the single notification is updated in place. Returns early
     * once pauseDownloadApk has cleared the manager.
     */
    private void updateNotificationProgress(int progress){
        if (notificationManager == null) {
            return;
        }
        builder.setProgress(100, progress, false);
        builder.setContentText(context.getResources().getString(R.string.ldx_version_progress) + progress + "%");
        notification = builder.build();
        notificationManager.notify( 70001, notification);
    }

    /**
     * Skipped when the download was paused, because the manager is then null.
     * FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity. The progress
     * notification is removed once the installer has been started.
     */
    private void installApk(File apkFile){
        if (notificationManager == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://"+apkFile.toString()), "application/vnd.android.package-archive");
        context.startActivity(intent);
        notificationManager.cancel(70001);
    }
}
