/*
 * Scans the device's external MediaStore videos on a pooled background thread and posts them as a
 * VideoSelectEvent. Each row's path, size and duration go into a VideoInfoModel. A model is kept
 * only when Utils.checkStrNull returns false for its path and the file exists on disk. destroy
 * nulls the context, and the worker checks it before the query, on every row and before posting,
 * closing the cursor when it stops early. requestPermissions is a separate step the caller uses to
 * ask for storage access before scanning.
 */
package com.selrito.android.laidianxiu.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.ThreadUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.VideoSelectEvent;
import com.selrito.android.laidianxiu.model.my.VideoInfoModel;
import com.selrito.android.laidianxiu.util.PermissionUtils;
import com.selrito.android.laidianxiu.view.adapter.VideoSelectFragmentAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoSelectPresenter {
    private Context context;

    public VideoSelectFragmentAdapter create(Context context, RecyclerView videoSelectList) {
        this.context = context;

        VideoSelectFragmentAdapter mAdapter = new VideoSelectFragmentAdapter();
        videoSelectList.setLayoutManager(new GridLayoutManager(context, 2));
        videoSelectList.setAdapter(mAdapter);
        return mAdapter;
    }

    public void destroy() {
        this.context = null;
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is missing and a request with code 1 has been
     * started; the answer then arrives in the activity's permission callback. Returns false when
     * the permission is already held.
     */
    public boolean requestPermissions(Activity activity) {
        if (PermissionUtils.lacksPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return true;
        }
        return false;
    }

    public void getVideoList() {
        if (context == null) {
            return;
        }

        //开启线程异步加载
        ThreadUtils.getInstance().newCachedThreadPool(new Runnable() {
            @Override
            public void run() {
                List<VideoInfoModel> videoInfoModels = new ArrayList<>();
                // This projection limits the query to path, size and duration. The getColumnIndex
                // lookups below rely on exactly these three columns.
                String[] videoInfo = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
                //presenter 可能已被销毁
                if (context == null) {
                    return;
                }
                // No selection or sort order is given, so every external video row is read in the
                // provider's default order.
                Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoInfo, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        VideoInfoModel videoInfoModel = new VideoInfoModel();

                        String file_path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        long file_size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                        // Checked on every row so a destroy during a long scan stops it early. The
                        // cursor is closed here because the close below is skipped by the return.
                        if (context == null) {
                            cursor.close();
                            return;
                        }
                        videoInfoModel.data = file_path;
                        videoInfoModel.size = file_size;
                        videoInfoModel.duration = duration;
                        if (!Utils.checkStrNull(videoInfoModel.data)) {
                            File videoFile = new File(videoInfoModel.data);
                            if (videoFile.exists()) {
                                videoInfoModels.add(videoInfoModel);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }

                // destroy may clear the field meanwhile
                Context context = VideoSelectPresenter.this.context;
                if (context == null) {
                    return;
                }

                VideoSelectEvent event = new VideoSelectEvent();
                // An empty result posts only a toast message and leaves videoInfoModels unset on
                // the event.
                if (videoInfoModels.size() == 0) {
                    event.toastMessage = context.getResources().getString(R.string.video_select_no_search_video);
                } else {
                    event.videoInfoModels = videoInfoModels;
                }
                EventBusUtils.post(event);
            }
        });
    }
}
