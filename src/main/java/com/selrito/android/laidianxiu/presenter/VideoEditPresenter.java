/*
 * Runs a video-editing screen and talks to its view only by posting VideoEditEvent objects through
 * EventBusUtils. The view hands in the path and duration. The user then marks a start and an end
 * point on a seek bar through confirm dialogs, and the chosen range is clipped with EpEditor;
 * otherwise the whole file is uploaded, or copied to a fixed local path and registered. dialogType
 * records which dialog was last shown, so clickDialogRight knows which action the right button
 * confirms. create must come first, since several methods and every callback return early while
 * context is null; destroy cancels the requests tagged in tagList and clears context.
 */
package com.selrito.android.laidianxiu.presenter;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.content.Context;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.MyJsonCallBack;
import com.selrito.android.commonlib.common.utils.OkGoUtils;
import com.selrito.android.commonlib.common.utils.ThreadUtils;
import com.selrito.android.laidianxiu.AppContext;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.VideoEditEvent;
import com.selrito.android.laidianxiu.model.my.BaseResponseModel;
import com.selrito.android.laidianxiu.model.my.LaiDianDownloadModel;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.FileUtil;
import com.selrito.android.laidianxiu.util.ServerApiManage;
import com.selrito.android.laidianxiu.view.activity.VideoEditActivity;
import com.selrito.android.laidianxiu.view.window.PermissionCheckWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoEditPresenter {

    /**
     * Set by create and cleared by destroy; callbacks check it for null so that a result arriving
     * after destroy posts nothing.
     */
    private Context context;

    private String videoPath;

    /**
     * In milliseconds, since it is compared with allowTime * 1000. It stays 0 until the view
     * reports it, and isWork treats 0 as busy.
     */
    private long videoDuration;

    /**
     * True from the start of an upload or clip until its success or failure callback runs.
     */
    private boolean isWork;

    /**
     * Passed with the upload request so that destroy can cancel it through OkGoUtils.cancelTag.
     */
    private ArrayList<String> tagList = new ArrayList<>();

    /**
     * Cut markers in milliseconds, where -1 means unset. The start is always chosen before the
     * end, because the dialog offered depends on which marker is still -1.
     */
    private long videoStartCutIndex = -1;
    private long videoEndCutIndex = -1;
    /**
     * Longest allowed clip, in seconds. With 20, a video of 20000 ms or more gets the cut controls
     * and an end marker may sit at most 20000 ms after the start.
     */
    private int allowTime = 20;

    /**
     * Seek-bar position in milliseconds where the user last let go; clickDialogRight cases 2 and 3
     * read it as the candidate marker.
     */
    private long seekBarStopTouchProgress = -1;

    /**
     * 1 is the too-long notice, 2 the start marker, 3 the end marker, 4 the reset and 5 applying
     * the saved or uploaded video; clickDialogRight has no case for 1.
     */
    private int dialogType;

    /**
     * Set once an upload succeeded, so case 5 copies the uploaded video before applying it.
     */
    private boolean uploaded;

    /**
     * Fixed target name, so every save overwrites the previous copy. Case 5 registers this same
     * path under HOME_D3_ID.
     */
    private String dirVideoPath = ConstanUtil.FILE_FOLDER + ConstanUtil.HOME_D3_ID + FileUtil.MP4;

    public void create(Context context) {
        this.context = context;
    }

    public void destroy() {
        OkGoUtils.cancelTag(tagList);
        context = null;
    }

    /**
     * Mapping null to an empty string means later new File(videoPath) calls get a path and report
     * a missing file instead of failing on null.
     */
    public void setVideoPath(String videoPath) {
        if (videoPath == null) {
            videoPath = "";
        }
        this.videoPath = videoPath;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
        // For example, 25000 ms reaches 20 * 1000 and posts showCut with the duration, while 15000
        // ms posts nothing.
        if (videoDuration >= allowTime * 1000) {
            VideoEditEvent event = new VideoEditEvent();
            event.showCut = true;
            event.duration = videoDuration;
            EventBusUtils.post(event);
        }
    }

    /**
     * Each release of the seek bar stores the position and asks to confirm the next step: start
     * marker, then end marker, then a reset once both are set.
     */
    public void setSeekBarStopTouchProgress(long seekBarStopTouchProgress) {
        if (context == null) {
            return;
        }
        this.seekBarStopTouchProgress = seekBarStopTouchProgress;

        VideoEditEvent event = new VideoEditEvent();
        event.showAlertDialog = true;
        if (videoStartCutIndex == -1) {
            dialogType = 2;
            event.dialogTitle = context.getResources().getString(R.string.video_edit_marker);
            event.dialogContent = context.getResources().getString(R.string.video_edit_marker_start);
            event.dialogLeftTitle = context.getResources().getString(R.string.video_edit_cancel);
            event.dialogRightTitle = context.getResources().getString(R.string.video_edit_sure);
        } else if (videoEndCutIndex == -1) {
            dialogType = 3;
            event.dialogTitle = context.getResources().getString(R.string.video_edit_marker);
            event.dialogContent = context.getResources().getString(R.string.video_edit_marker_end);
            event.dialogLeftTitle = context.getResources().getString(R.string.video_edit_cancel);
            event.dialogRightTitle = context.getResources().getString(R.string.video_edit_sure);
        } else {
            dialogType = 4;
            event.dialogTitle = context.getResources().getString(R.string.video_edit_marker_reset);
            event.dialogContent = context.getResources().getString(R.string.video_edit_to_marker_reset);
            event.dialogLeftTitle = context.getResources().getString(R.string.video_edit_cancel);
            event.dialogRightTitle = context.getResources().getString(R.string.video_edit_sure);
        }
        EventBusUtils.post(event);
    }

    public void clickDialogRight() {
        if (context == null) {
            return;
        }

        // Each case consumes the dialog chosen earlier, so this must follow the call that set
        // dialogType.
        switch (dialogType) {
            case 2: {
                //选择起始点
                VideoEditEvent event = new VideoEditEvent();
                // The start must leave more than 5 s of video. With a 30000 ms video, 24000 is
                // accepted and 26000 gets the hint toast without moving the marker.
                if (seekBarStopTouchProgress < videoDuration - 5000) {
                    event.toastMessage = context.getResources().getString(R.string.video_edit_to_marker);
                    videoStartCutIndex = seekBarStopTouchProgress;
                    event.startSeekBarDuration = videoStartCutIndex;
                } else {
                    event.toastMessage = context.getResources().getString(R.string.video_edit_select_under_hint);
                }
                EventBusUtils.post(event);
                break;
            }
            case 3: {
                //选择结束点
                VideoEditEvent event = new VideoEditEvent();
                // The end must be more than 5 s and at most allowTime s after the start. With
                // start 10000, 14000 is too close, 31000 exceeds 30000 and gets the limit toast,
                // and 25000 is accepted.
                if (seekBarStopTouchProgress > videoStartCutIndex + 5000) {
                    if (seekBarStopTouchProgress > videoStartCutIndex + allowTime * 1000) {
                        event.toastMessage = context.getResources().getString(R.string.video_edit_select_hint) + allowTime + context.getResources().getString(R.string.video_edit_select_hint_2);
                    } else {
                        event.toastMessage = context.getResources().getString(R.string.video_edit_to_marker);
                        videoEndCutIndex = seekBarStopTouchProgress;
                        event.endSeekBarDuration = videoEndCutIndex;
                    }
                } else {
                    event.toastMessage = context.getResources().getString(R.string.video_edit_select_higher_hint);
                }
                EventBusUtils.post(event);
                break;
            }
            case 4: {
                //重置
                videoStartCutIndex = -1;
                videoEndCutIndex = -1;

                VideoEditEvent event = new VideoEditEvent();
                event.startSeekBarDuration = 0;
                event.endSeekBarDuration = 0;
                event.toastMessage = context.getResources().getString(R.string.video_edit_to_reset);
                EventBusUtils.post(event);
                break;
            }
            case 5: {
                //设置
                // After an upload, the copy that "Set" makes does not exist yet; without it nothing
                // is applied.
                if (uploaded && !saveDiyVideo(videoPath)) {
                    VideoEditEvent event = new VideoEditEvent();
                    event.toastMessage = context.getResources().getString(R.string.request_failed);
                    EventBusUtils.post(event);
                    break;
                }
                // The fixed id and dirVideoPath are used for both the image path and the video
                // path.
                LaiDianDownloadModel laiDianDownloadModel = new LaiDianDownloadModel();
                laiDianDownloadModel.setLaiDianId(ConstanUtil.HOME_D3_ID);
                laiDianDownloadModel.setImagePath(dirVideoPath);
                laiDianDownloadModel.setVideoPath(dirVideoPath);
                ConstanUtil.setCallInBg(laiDianDownloadModel);

                // finish is posted only after the model is registered, and not when the copy above
                // failed.
                VideoEditEvent event = new VideoEditEvent();
                event.finish = true;
                EventBusUtils.post(event);
                break;
            }
        }
    }

    /**
     * Clips only when an end marker exists, which implies a start marker too. Otherwise it shows
     * the too-long dialog.
     */
    public void ok() {
        if (context == null) {
            return;
        }

        if (videoEndCutIndex > 0) {
            // The cast binds before the division, so the milliseconds become whole seconds by
            // truncation; for example, 12500 and 27900 become 12 and 27.
            cut((int) videoStartCutIndex / 1000, (int) videoEndCutIndex / 1000);
        } else {
            dialogType = 1;
            VideoEditEvent event = new VideoEditEvent();
            event.showAlertDialog = true;
            event.dialogTitle = context.getResources().getString(R.string.video_edit_video_too_long);
            event.dialogContent = context.getResources().getString(R.string.video_edit_video_too_long_hint);
            event.dialogRightTitle = context.getResources().getString(R.string.video_edit_sure);
            EventBusUtils.post(event);
        }
    }

    /**
     * Reports busy while the duration is still 0, so callers treat a video whose length is unknown
     * as not ready.
     */
    public boolean isWork() {
        if (videoDuration == 0) {
            return true;
        }
        return isWork;
    }

    /**
     * The copy needs every permission the window checks; otherwise the view is asked to show that
     * window and nothing is copied.
     */
    public void copy(PermissionCheckWindow permissionCheckWindow) {
        if (!permissionCheckWindow.isAgreeAll()) {
            VideoEditEvent event = new VideoEditEvent();
            event.showCheckPermissionWindow = true;
            EventBusUtils.post(event);
            return;
        }
        // The file copy runs on a pool thread, and its result event is posted from that thread. It
        // keeps this context, since destroy may clear the field meanwhile.
        final Context context = this.context;
        ThreadUtils.getInstance().newCachedThreadPool(new Runnable() {
            @Override
            public void run() {
                VideoEditEvent event = new VideoEditEvent();

                if (saveDiyVideo(videoPath)) {
                    // A successful copy opens the confirm dialog as type 5. uploaded is not set
                    // here, so confirming does not copy the file a second time.
                    dialogType = 5;
                    event.showAlertDialog = true;
                    event.dialogTitle = context.getResources().getString(R.string.video_edit_success);
                    event.dialogContent = context.getResources().getString(R.string.video_edit_up_success);
                    event.dialogRightTitle = context.getResources().getString(R.string.video_edit_sure);
                } else {
                    event.toastMessage = context.getResources().getString(R.string.request_failed);
                }

                EventBusUtils.post(event);
            }
        });
    }

    /**
     * Uploads the whole unedited file. A missing file only posts a toast and leaves isWork
     * unchanged.
     */
    public void upVideo() {
        if (context == null) {
            return;
        }

        File videoTemp = new File(videoPath);
        if (!videoTemp.exists()) {
            VideoEditEvent event = new VideoEditEvent();
            event.toastMessage = context.getResources().getString(R.string.video_edit_video_no_file);
            EventBusUtils.post(event);
            return;
        }

        isWork = true;

        // Common request parameters plus the file itself under the key video_temp.
        HashMap<String, Object> params = AppContext.putCommonParmsMap(null);
        params.put("video_temp", videoTemp);
        ServerApiManage.uploadFileInterfaceAction(context, tagList, params, new MyJsonCallBack<BaseResponseModel>() {
            @Override
            public void onSuccess(Response<BaseResponseModel> response) {
                if (context == null) {
                    return;
                }

                VideoEditEvent event = new VideoEditEvent();

                // A return_code of 0 counts as success. uploaded is set so that confirming the
                // type 5 dialog first copies the file to dirVideoPath.
                if (response.body().return_code == 0) {
                    uploaded = true;
                    dialogType = 5;
                    event.showAlertDialog = true;
                    event.dialogTitle = context.getResources().getString(R.string.video_edit_success);
                    event.dialogContent = context.getResources().getString(R.string.video_edit_up_success);
                    event.dialogRightTitle = context.getResources().getString(R.string.video_edit_sure);
                } else {
                    // On failure the server's return_code is appended to the toast text.
                    event.toastMessage = context.getResources().getString(R.string.request_failed) + response.body().return_code;
                }

                // -1 marks the progress display as finished, on both the success and the error
                // path.
                event.showProgress = -1;
                EventBusUtils.post(event);

                isWork = false;
            }

            @Override
            public void uploadProgress(Progress progress) {
                super.uploadProgress(progress);

                VideoEditEvent event = new VideoEditEvent();
                // Progress is posted as raw byte counts, transferred against total.
                event.showProgress = progress.currentSize;
                event.showProgressDuration = progress.totalSize;
                EventBusUtils.post(event);
            }

            @Override
            public void onError(Response<BaseResponseModel> response) {
                if (context == null) {
                    return;
                }

                // The superclass handler runs before the error toast is built from the request's
                // exception.
                super.onError(response);

                VideoEditEvent event = new VideoEditEvent();
                event.toastMessage = context.getResources().getString(R.string.request_exception) + OkGoUtils.getRequestError(response.getException());
                event.showProgress = -1;
                EventBusUtils.post(event);

                isWork = false;
            }
        });
    }

    /**
     * Deletes any old copy, makes the folder, then copies path to dirVideoPath in 1 KB chunks. Any
     * exception returns false, and both streams are closed in every case.
     */
    private boolean saveDiyVideo(String path) {
        File fileTemp = new File(dirVideoPath);
        if (fileTemp.exists()) {
            fileTemp.delete();
        }
        // Creates the folder first so that opening the FileOutputStream does not fail on a missing
        // directory.
        fileTemp.getParentFile().mkdirs();

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(path);
            outputStream = new FileOutputStream(dirVideoPath);
            byte[] buf = new byte[1024];
            int length = 0;
            // read returns -1 at end of file, so the loop stops there and copies only the bytes
            // read in each pass.
            while ((length = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, length);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * startIndex and endIndex are whole seconds. The clip goes to a new file in the camera folder,
     * named with the current time so that repeated clips do not overwrite each other.
     */
    private void cut(int startIndex, int endIndex) {
        if (context == null) {
            return;
        }

        // Same null guard as setVideoPath, since videoPath is never set if setVideoPath was not
        // called.
        if (videoPath == null) {
            videoPath = "";
        }

        File file = new File(videoPath);
        if (!file.exists()) {
            VideoEditEvent event = new VideoEditEvent();
            event.toastMessage = context.getResources().getString(R.string.video_edit_video_no_file);
            EventBusUtils.post(event);
            return;
        }

        isWork = true;

        EpVideo epVideo = new EpVideo(videoPath);
        epVideo.clip(startIndex, endIndex);

        File dirFile = new File("/storage/emulated/0/DCIM/Camera/");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        final String outPutPath = "/storage/emulated/0/DCIM/Camera/" + System.currentTimeMillis() + "crop.mp4";
        EpEditor.exec(epVideo, new EpEditor.OutputOption(outPutPath), new OnEditorListener() {
            @Override
            public void onSuccess() {
                if (context == null) {
                    return;
                }

                // Opens a new edit screen on the clipped file, and the finish event then closes
                // this one.
                VideoEditActivity.intentTo(context, outPutPath);

                VideoEditEvent event = new VideoEditEvent();
                event.showProgress = -1;
                event.toastMessage = context.getResources().getString(R.string.video_edit_success);
                event.finish = true;
                EventBusUtils.post(event);

                isWork = false;
            }

            @Override
            public void onFailure() {
                if (context == null) {
                    return;
                }

                VideoEditEvent event = new VideoEditEvent();
                event.showProgress = -1;
                event.toastMessage = context.getResources().getString(R.string.video_edit_cut_fail);
                EventBusUtils.post(event);

                isWork = false;
            }

            @Override
            public void onProgress(float v) {
                VideoEditEvent event = new VideoEditEvent();
                // The editor's float progress is truncated and sent against a total of 100.
                event.showProgress = (long) v;
                event.showProgressDuration = 100;
                EventBusUtils.post(event);
            }
        });
    }
}
