/*
 * Every field starts as null and changes only through its setter, with no checks on the values.
 */
package com.selrito.android.laidianxiu.model.my;

/**
 * A call-in background: its id and the paths of its image and video.
 */
public class LaiDianDownloadModel {

    private String laiDianId;
    private String imagePath;
    private String videoPath;

    public String getLaiDianId() {
        return laiDianId;
    }

    public void setLaiDianId(String laiDianId) {
        this.laiDianId = laiDianId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
