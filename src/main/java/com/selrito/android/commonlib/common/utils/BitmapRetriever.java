/*
 * Samples still frames from a video file into a list of bitmaps. Callers set the rate and the
 * range in seconds first, then call generateBitmaps with a path. The retriever is opened and
 * released inside that one call, so an instance can be reused for several videos.
 */
package com.selrito.android.commonlib.common.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes a video's frames at a given rate over a given range.
 */
public class BitmapRetriever {

    /**
     * Frames per second, 10 unless setFPS changes it; values below 1 are treated as 1 when the
     * step is computed.
     */
    private int fps = 10;
    private int startSeconds;
    private int endSeconds;

    public void setFPS(int fps) {
        this.fps = fps;
    }

    /**
     * An end of 0, or one past the video, means the video's end.
     */
    public void setDuration(int startSeconds, int endSeconds) {
        this.startSeconds = startSeconds;
        this.endSeconds = endSeconds;
    }

    public List<Bitmap> generateBitmaps(String path) {
        List<Bitmap> bitmaps = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long durationMs = Utils.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Example: an end of 30 on a 20 000 ms video gives min(30 000, 20 000) = 20 000 ms.
            long endMs = endSeconds > 0 ? Math.min(endSeconds * 1000L, durationMs) : durationMs;
            // Integer division: fps 10 steps 100 ms, while fps 3 steps 333 ms.
            long stepMs = 1000L / Math.max(fps, 1);
            for (long timeMs = startSeconds * 1000L; timeMs < endMs; timeMs += stepMs) {
                // getFrameAtTime takes microseconds, hence the times 1000; OPTION_CLOSEST asks for
                // the frame nearest that time rather than the nearest sync frame.
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                // Times the retriever cannot decode are skipped, so the list can be shorter than
                // the number of steps.
                if (frame != null) {
                    bitmaps.add(frame);
                }
            }
        } finally {
            // release runs even when setDataSource throws, and that exception still reaches the
            // caller afterwards.
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtils.e("BitmapRetriever", "release", e);
            }
        }
        return bitmaps;
    }
}
