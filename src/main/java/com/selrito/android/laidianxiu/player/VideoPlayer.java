/*
 * A FrameLayout holding a TextureView and an IjkMediaPlayer, where the surface and the player have
 * separate lifecycles. The surface arrives through the SurfaceTextureListener callbacks and is
 * attached to whatever player exists then, or to the next one that load creates. Looping and
 * volume are kept in fields so they survive the player being rebuilt. mPrepared gates start,
 * pause, seek and position reads until preparation has finished. setPath must come before load,
 * and release is called when done.
 */
package com.selrito.android.laidianxiu.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video view: a TextureView showing an IjkMediaPlayer. load() prepares asynchronously and the
 * VideoListener gets every event.
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView mTextureView;
    /**
     * The current player: null before load and after release, and replaced on each load.
     */
    private IMediaPlayer mMediaPlayer;
    /**
     * Kept so that a player created after the texture is ready can be given the surface at once.
     */
    private Surface mSurface;
    private String mPath;
    private VideoListener mVideoListener;
    /**
     * True from onPrepared of the current player until release or an error.
     */
    private boolean mPrepared;
    /**
     * Looping and the two volumes are kept here so values set before load, or before a reload,
     * reach each new player.
     */
    private boolean mLooping;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        // The texture fills the view until autoSize shrinks it, and Gravity.CENTER keeps it
        // centred.
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setVideoListener(VideoListener videoListener) {
        mVideoListener = videoListener;
    }

    /**
     * Releases any earlier player and prepares the path; a file path, an http URL or an
     * android.resource:// URI.
     */
    public void load() throws IOException {
        // Releasing first means only one player is ever live, and the old player's callbacks stop.
        release();
        final IMediaPlayer player = new IjkMediaPlayer();
        mMediaPlayer = player;
        player.setLooping(mLooping);
        player.setVolume(mLeftVolume, mRightVolume);
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface later.
        if (mSurface != null) {
            player.setSurface(mSurface);
        }
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Ignores a late callback from a player that was released or replaced by a newer
                // load.
                if (mp != mMediaPlayer) return;
                mPrepared = true;
                if (mVideoListener != null) mVideoListener.onPrepared(mp);
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (mVideoListener != null) mVideoListener.onCompletion(mp);
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // An error clears mPrepared, so later start, pause and seek calls are ignored.
                mPrepared = false;
                // Without a listener the error counts as not handled.
                return mVideoListener != null && mVideoListener.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return mVideoListener != null && mVideoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (mVideoListener != null) mVideoListener.onBufferingUpdate(mp, percent);
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                if (mVideoListener != null) mVideoListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (mVideoListener != null) mVideoListener.onSeekComplete(mp);
            }
        });
        // If this throws, mMediaPlayer already points at the new, unprepared player until the
        // caller releases it.
        player.setDataSource(getContext(), Uri.parse(mPath));
        // Preparation runs asynchronously, and the onPrepared listener above sets mPrepared when
        // it finishes.
        player.prepareAsync();
    }

    public void start() {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        // pause is called only while playing, never on a stopped or completed player.
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        // Copying the field into a local means the null check and the calls both use the same
        // player.
        IMediaPlayer player = mMediaPlayer;
        return player != null && mPrepared && player.isPlaying();
    }

    public void seekTo(long msec) {
        if (mMediaPlayer != null && mPrepared) {
            // Negative positions are clamped to 0.
            mMediaPlayer.seekTo(Math.max(0, msec));
        }
    }

    public long getCurrentPosition() {
        IMediaPlayer player = mMediaPlayer;
        // Returns 0 when there is no prepared player.
        return player != null && mPrepared ? player.getCurrentPosition() : 0;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) mMediaPlayer.setLooping(looping);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        if (mMediaPlayer != null) mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public void release() {
        IMediaPlayer player = mMediaPlayer;
        // The field is cleared before release, so callbacks that arrive afterwards fail the mp !=
        // mMediaPlayer check.
        mMediaPlayer = null;
        mPrepared = false;
        if (player != null) {
            player.release();
        }
    }

    /**
     * Fits the video into the view, keeping its aspect.
     */
    public void autoSize() {
        // Does nothing until both the video size and the view size are known.
        if (mMediaPlayer == null || mMediaPlayer.getVideoWidth() <= 0 || mMediaPlayer.getVideoHeight() <= 0
                || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // The smaller of the two ratios makes the whole video fit. Example: a 1080 x 1920 view and
        // a 1920 x 1080 video give min(0.5625, 1.778) = 0.5625, so the texture becomes 1080 x 607.
        float scale = Math.min((float) getWidth() / mMediaPlayer.getVideoWidth(), (float) getHeight() / mMediaPlayer.getVideoHeight());
        mTextureView.setLayoutParams(new LayoutParams((int) (mMediaPlayer.getVideoWidth() * scale),
                (int) (mMediaPlayer.getVideoHeight() * scale), Gravity.CENTER));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface wraps the texture and goes to the player at once if one exists.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the surface is released, so it stops drawing into it.
        if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
        mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
