package com.selrito.android.laidianxiu.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Every event of a VideoPlayer's media player.
 */
public interface VideoListener extends IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnSeekCompleteListener {
}
