/*
 * Wraps a VideoPlayer for one screen, optionally bound to a SeekBar and a time label, and reports
 * state to the view as VideoPlayEvent objects carrying the presenter's tag. Construction starts a
 * background loop that, once a second while isCreate holds, pushes the playing position to the
 * seek bar and the event bus. destroy ends that loop and releases the player. setVideoPath must
 * come before start; onPrepared then marks the player ready. playStatus codes are 1 and 2 for
 * buffering below or at 80 percent and above, 3 paused, 4 playing, 5 completed and 6 error.
 */
package com.selrito.android.laidianxiu.presenter;

import android.os.SystemClock;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.ThreadUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.VideoPlayEvent;
import com.selrito.android.laidianxiu.player.VideoListener;
import com.selrito.android.laidianxiu.player.VideoPlayer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayPresenter extends BasePresenter {

    private VideoPlayer videoPlayer;

    private SeekBar seekBar;

    private TextView cdTextView;

    private boolean autoPlay;

    private String videoPath;

    /**
     * Volatile because the polling thread reads it to decide when to stop.
     */
    private volatile boolean isCreate;

    /**
     * Whether playback resumes once a seek completes.
     */
    private boolean isPlayBeforeSeek;

    /**
     * True while the user drags, so the polling loop does not move the thumb under the finger; it
     * is cleared only in onSeekComplete.
     */
    private boolean isTrackingTouchSeekBar;

    /**
     * Set in onPrepared and cleared on completion or error; play does nothing while it is false.
     */
    private boolean isPrepared;

    /**
     * When set, each seek-bar release ends paused and posts the released position.
     */
    private boolean backSeekBarStopTouch;

    /**
     * Variant with no seek bar or label; the null fields skip the seek-bar wiring in initVideo.
     */
    public VideoPlayPresenter(String tag, VideoPlayer videoPlayer) {
        super(tag);
        create(videoPlayer, null, null);
    }

    public VideoPlayPresenter(String tag, VideoPlayer videoPlayer, SeekBar seekBar, TextView cdTextView) {
        super(tag);
        create(videoPlayer, seekBar, cdTextView);
    }

    private void create(VideoPlayer videoPlayer, SeekBar seekBar, TextView cdTextView) {
        isCreate = true;

        this.videoPlayer = videoPlayer;
        this.seekBar = seekBar;
        this.cdTextView = cdTextView;

        initVideo();
    }

    /**
     * isCreate makes a second call a no-op. The polling loop sees the false value at its next
     * check, within about a second.
     */
    public void destroy() {
        if (!isCreate) {
            return;
        }
        isCreate = false;
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        videoPlayer = null;
        seekBar = null;
    }

    public void autoPlay() {
        autoPlay = true;
    }

    public void autoSize() {
        if (videoPlayer != null) {
            videoPlayer.autoSize();
        }
    }

    public void backSeekBarStopTouch() {
        backSeekBarStopTouch = true;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void pause() {
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();

                VideoPlayEvent event = new VideoPlayEvent(tag);
                event.playStatus = 3;
                EventBusUtils.post(event);
            }
        }
    }

    public void play() {
        if (videoPlayer != null) {
            // After completion isPrepared is false, so play has no effect until the video is
            // prepared again.
            if (!videoPlayer.isPlaying() && isPrepared) {
                videoPlayer.start();

                VideoPlayEvent event = new VideoPlayEvent(tag);
                event.playStatus = 4;
                EventBusUtils.post(event);
            }
        }
    }

    public void start() {
        if (!isCreate) {
            return;
        }

        // A path rejected by Utils.checkStrNull only posts a toast, and nothing is loaded.
        if (Utils.checkStrNull(videoPath)) {
            VideoPlayEvent event = new VideoPlayEvent(tag);
            event.toastMessage = videoPlayer.getContext().getResources().getString(R.string.video_path_null);
            EventBusUtils.post(event);
            return;
        }

        videoPlayer.setPath(videoPath);
        try {
            // A failed load posts a toast; on success, playback begins only when the player calls
            // onPrepared.
            videoPlayer.load();
        } catch (IOException e) {
            VideoPlayEvent event = new VideoPlayEvent(tag);
            event.toastMessage = videoPlayer.getContext().getResources().getString(R.string.video_load_failed);
            EventBusUtils.post(event);
        }
    }

    private void initVideo() {
        ThreadUtils.getInstance().newCachedThreadPool(new Runnable() {
            @Override
            public void run() {
                // Positions are pushed only while the player is playing, so a paused video sends
                // no updates.
                while (isCreate) {
                    // destroy may clear the fields meanwhile
                    VideoPlayer videoPlayer = VideoPlayPresenter.this.videoPlayer;
                    SeekBar seekBar = VideoPlayPresenter.this.seekBar;
                    if (videoPlayer != null) {
                        if (videoPlayer.isPlaying()) {
                            long currentPosition = videoPlayer.getCurrentPosition();
                            if (!isTrackingTouchSeekBar) {
                                if (seekBar != null) {
                                    // Progress is in milliseconds, matching the max set to the
                                    // duration in onPrepared.
                                    seekBar.setProgress((int) currentPosition);
                                }

                                VideoPlayEvent event = new VideoPlayEvent(tag);
                                event.currentPosition = currentPosition;
                                event.currentPositionString = formatTime(event.currentPosition);
                                EventBusUtils.post(event);
                            }
                        }
                    }
                    SystemClock.sleep(1000);
                }
            }
        });

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags update the label; positions set by the polling loop leave it
                    // unchanged.
                    if (cdTextView != null && fromUser) {
                        cdTextView.setText(formatTime(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isTrackingTouchSeekBar = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    isPlayBeforeSeek = videoPlayer.isPlaying();
                    // Seeks one second before the released point; for example, releasing at 15000
                    // seeks to 14000.
                    videoPlayer.seekTo(seekBar.getProgress() - 1000);

                    if (backSeekBarStopTouch) {
                        // Forces a pause once the seek completes and posts the unadjusted released
                        // position.
                        isPlayBeforeSeek = false;

                        VideoPlayEvent event = new VideoPlayEvent(tag);
                        event.seekBarStopTouchProgress = seekBar.getProgress();
                        EventBusUtils.post(event);
                    }
                }
            });
        }

        videoPlayer.setVideoListener(new VideoListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                VideoPlayEvent event = new VideoPlayEvent(tag);
                // For example, 79 percent reports status 1 and 80 percent reports status 2.
                if (percent < 80) {
                    event.playStatus = 1;
                } else {
                    event.playStatus = 2;
                }
                EventBusUtils.post(event);
            }

            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                //播放完成
                isPrepared = false;

                VideoPlayEvent event = new VideoPlayEvent(tag);
                event.currentPosition = iMediaPlayer.getDuration();
                event.currentPositionString = formatTime(event.currentPosition);
                event.playStatus = 5;
                EventBusUtils.post(event);
            }

            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Returning true marks the error as handled; after destroy it is ignored without
                // posting.
                if (!isCreate) {
                    return true;
                }

                //播放失败
                isPrepared = false;

                VideoPlayEvent event = new VideoPlayEvent(tag);
                event.playStatus = 6;
                event.toastMessage = videoPlayer.getContext().getResources().getString(R.string.yulan_play_failed);
                EventBusUtils.post(event);
                return true;
            }

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                return false;
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {

            }

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                if (!isCreate) {
                    return;
                }

                isPrepared = true;
                long duration = iMediaPlayer.getDuration();
                if (seekBar != null) {
                    seekBar.setMax((int) duration);
                }

                VideoPlayEvent event = new VideoPlayEvent(tag);
                event.duration = duration;
                event.durationString = formatTime(event.duration);
                // When autoPlay is unset, this first preparation does not play but sets the flag,
                // so any later preparation starts playback automatically.
                if (autoPlay) {
                    videoPlayer.start();
                    event.playStatus = 4;
                } else {
                    autoPlay = true;
                }
                EventBusUtils.post(event);
            }

            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                // Restores the state from before the drag. play still needs isPrepared, so after
                // completion the video stays stopped.
                if (isPlayBeforeSeek) {
                    play();
                } else {
                    pause();
                }

                VideoPlayEvent event = new VideoPlayEvent(tag);
                event.currentPosition = iMediaPlayer.getCurrentPosition();
                event.currentPositionString = formatTime(event.currentPosition);
                EventBusUtils.post(event);

                isTrackingTouchSeekBar = false;
            }
        });
    }

    /**
     * Formats milliseconds as minutes and seconds; for example, 75000 gives 01:15, and the minutes
     * wrap at an hour, so 3660000 gives 01:00.
     */
    private String formatTime(long duration) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // the value is a duration, not a point in time
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(duration));
    }
}
