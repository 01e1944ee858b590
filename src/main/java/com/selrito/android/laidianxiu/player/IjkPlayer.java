/*
 * Wraps VideoPlayer with an autoplay rule and a simpler callback. The constructor installs a
 * VideoListener that starts playback when preparation ends, unless pause set mPaused in the
 * meantime. That listener forwards the prepared, completion and error events to the
 * OnIjkPlayerListener. setVideoPath and start clear mPaused, so a pause before preparation ends
 * keeps the video paused once it is ready.
 */
package com.selrito.android.laidianxiu.player;

import android.content.Context;
import android.util.AttributeSet;

import com.selrito.android.commonlib.common.utils.LogUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A VideoPlayer that plays its path as soon as it is prepared, unless paused, and tells an
 * OnIjkPlayerListener.
 */
public class IjkPlayer extends VideoPlayer {

    private static final String TAG = "IjkPlayer";

    private OnIjkPlayerListener mListener;
    /**
     * Set by pause and cleared by setVideoPath and start; it is read when preparation completes.
     */
    private boolean mPaused;

    public IjkPlayer(Context context) {
        this(context, null);
    }

    public IjkPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVideoListener(new VideoListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // IjkPlayer.super.start calls VideoPlayer.start directly, so mPaused is left as it
                // is here.
                if (!mPaused) IjkPlayer.super.start();
                if (mListener != null) mListener.onPrepared();
            }

            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (mListener != null) mListener.onFinish();
            }

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (mListener != null) mListener.onError();
                // Returning true reports the error as handled.
                return true;
            }

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Info events are not consumed.
                return false;
            }

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            }

            @Override
            public void onSeekComplete(IMediaPlayer mp) {
            }
        });
    }

    public void setOnIjkPlayerListener(OnIjkPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Forwards to setLooping, whose value is also applied to any later load.
     */
    public void isLoop(boolean loop) {
        setLooping(loop);
    }

    /**
     * Loads the path and plays it once prepared; a path that cannot be opened counts as an error.
     */
    public void setVideoPath(String path) {
        // Clears any pause so the new path plays as soon as it is prepared.
        mPaused = false;
        setPath(path);
        try {
            load();
        } catch (Exception e) {
            LogUtils.e(TAG, "setVideoPath " + path, e);
            // On failure the player that load created is released, so no unprepared player stays
            // attached.
            release();
            if (mListener != null) mListener.onError();
        }
    }

    @Override
    public void start() {
        mPaused = false;
        super.start();
    }

    @Override
    public void pause() {
        // Set before super.pause, so a pause during preparation still stops autoplay even though
        // super.pause does nothing then.
        mPaused = true;
        super.pause();
    }
}
