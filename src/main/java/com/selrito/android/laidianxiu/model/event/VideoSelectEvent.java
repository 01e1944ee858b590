/*
 * Untagged event that can carry a list of video info models, a single model and a toast message.
 */
package com.selrito.android.laidianxiu.model.event;

import com.selrito.android.laidianxiu.model.my.VideoInfoModel;

import java.util.List;

public class VideoSelectEvent {

    public List<VideoInfoModel> videoInfoModels;

    public VideoInfoModel videoInfoModel;

    public String toastMessage;
}
