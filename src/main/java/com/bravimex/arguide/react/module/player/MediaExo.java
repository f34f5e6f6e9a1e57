/*
 * Adapts ExoPlayer to Jzvd's JZMediaInterface. Each prepare() releases any previous player, builds
 * a new SimpleExoPlayer with large buffers, and picks an HLS or progressive source from the URL.
 * It draws onto the Jzvd textureView surface. Player callbacks are forwarded to jzvd through
 * `handler`, which is bound to the looper of the thread that ran prepare(). release() hands the
 * old player and its "JZVD" HandlerThread to that thread, which releases the player and then
 * quits. While the player is buffering, OnBufferingUpdate polls the buffered percentage every 300
 * ms.
 */
package com.bravimex.arguide.react.module.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.bravimex.arguide.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

public class MediaExo extends JZMediaInterface implements Player.EventListener, VideoListener {

    private String TAG = "JZMediaExo";
    /**
     * The buffering poller, created in prepare(). It is posted when the player enters
     * STATE_BUFFERING.
     */
    private Runnable callback;
    /**
     * Null before prepare() and after release(). seekTo, setVolume, setSpeed and setSurface call
     * it without a check, so they need a prepared player.
     */
    private SimpleExoPlayer simpleExoPlayer;


    public MediaExo(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void start() {
        // Only sets playWhenReady, so it does nothing before prepare().
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void prepare() {
        Log.e(TAG, "prepare");
        Context context = jzvd.getContext().getApplicationContext();

        // Clears the previous player and thread, so calling prepare() again leaves only one of
        // each running.
        release();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);
        DefaultAllocator defaultAllocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // Buffers aim for 6 to 10 minutes of media. Playback starts once 1 s is buffered and
        // resumes after a stall once 5 s is buffered. A target of -1 lets DefaultLoadControl work
        // out the byte target from the selected tracks, and with prioritizeTimeOverSizeThresholds
        // false, loading stops at that byte target even below the 6-minute minimum.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(defaultAllocator)
                .setBufferDurationsMs(360000, 600000, 1000, 5000).setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(false).build();


        simpleExoPlayer = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        // release() runs on the JZVD thread, off the UI thread that built the player; ExoPlayer
        // 2.14 throws there by default, so it is told to allow that.
        simpleExoPlayer.setThrowsWhenUsingWrongThread(false);
        // Each prepare() starts a new thread. Its handler, mMediaHandler, is used here only by
        // release().
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper());
        // new Handler() takes the calling thread's looper, so prepare() must run on a thread that
        // has one. All jzvd callbacks below are posted there.
        handler = new Handler();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getResources().getString(R.string.app_name)));
        BaseMediaSource videoSource;
        String url = jzvd.jzDataSource.getCurrentUrl().toString();
        // Matches anywhere in the URL, so ".../play?f=x.m3u8" is also treated as HLS.
        if (url.contains(".m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        } else {
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        }

        simpleExoPlayer.addVideoListener(this);
        Log.e(TAG, "URL Link = " + url);
        simpleExoPlayer.addListener(this);
        //循环播放
        if (jzvd.jzDataSource.looping) {
            simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        } else {
            simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
        simpleExoPlayer.prepare(videoSource);
        simpleExoPlayer.setPlayWhenReady(true);
        // The BUFFERING branch of onPlayerStateChanged posts this runnable, so it has to be set by
        // then.
        callback = new OnBufferingUpdate();
        // onSurfaceTextureAvailable calls prepare() once the texture exists, so this wraps a live
        // SurfaceTexture.
        simpleExoPlayer.setVideoSurface(new Surface(jzvd.textureView.getSurfaceTexture()));
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        handler.post(() -> jzvd.onVideoSizeChanged(width, height));
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.e(TAG, "onRenderedFirstFrame");
    }

    @Override
    public void pause() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isPlaying() {
        // Reports the play intent, so it is also true while buffering or before the first frame.
        return simpleExoPlayer != null && simpleExoPlayer.getPlayWhenReady();
    }

    /**
     * -1 means no seek is pending.
     */
    private long previousSeek = -1;

    @Override
    public void seekTo(long time) {
        // A seek to the same time as one still in progress is dropped; onSeekProcessed clears
        // previousSeek.
        if (time != previousSeek) {
            simpleExoPlayer.seekTo(time);
            previousSeek = time;
            jzvd.seekToInAdvance = time;
        }
    }

    @Override
    public void release() {
        // Does nothing unless a player is live. The player and thread are copied into locals so
        // that the posted task frees these exact objects even after a later prepare() replaces the
        // fields. SAVED_SURFACE is cleared so the next available texture triggers prepare() again.
        if (mMediaHandler != null && mMediaHandlerThread != null && simpleExoPlayer != null) {
            HandlerThread tmpHandlerThread = mMediaHandlerThread;
            SimpleExoPlayer tmpMediaPlayer = simpleExoPlayer;
            JZMediaInterface.SAVED_SURFACE = null;
            mMediaHandler.post(() -> {
                tmpMediaPlayer.release();
                tmpHandlerThread.quit();
            });
            simpleExoPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return simpleExoPlayer != null ? simpleExoPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return simpleExoPlayer != null ? simpleExoPlayer.getDuration() : 0;
    }

    @Override
    public void setVolume(float left, float right) {
        // setVolume takes a single gain, so the second call wins and the player ends at `right`.
        simpleExoPlayer.setVolume(left);
        simpleExoPlayer.setVolume(right);
    }

    @Override
    public void setSpeed(float speed) {
        // A pitch of 1f leaves pitch unchanged, so speed 2 plays twice as fast at normal pitch.
        PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1f);
        simpleExoPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Log.e(TAG, "onTimelineChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.e(TAG, "onLoadingChanged");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.e(TAG, "onPlayerStateChanged" + playbackState + "/ready=" + playWhenReady);
        // BUFFERING starts the progress poller and ENDED reports completion. READY reports playing
        // only when playWhenReady is set, so a paused, ready player sends nothing.
        handler.post(() -> {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    handler.post(callback);
                    break;
                case Player.STATE_ENDED:
                    jzvd.onAutoCompletion();
                    break;
                case Player.STATE_READY:
                    if (playWhenReady) {
                        jzvd.onStatePlaying();
                    }
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "onPlayerError" + error.toString());
        // Every ExoPlayer error reaches jzvd as the fixed pair (1000, 1000), whatever its cause.
        handler.post(() -> jzvd.onError(1000, 1000));

    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onSeekProcessed() {
        // Clears the duplicate-seek guard used by seekTo.
        previousSeek = -1;
        handler.post(() -> jzvd.onSeekComplete());

    }

    @Override
    public void setSurface(Surface surface) {
        simpleExoPlayer.setVideoSurface(surface);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first texture is saved and starts playback. A later texture, such as after the view
        // is re-attached, is replaced with the saved one, so the video keeps drawing to the same
        // surface.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surfaceTexture;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture, which keeps
        // SAVED_SURFACE usable.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }


    /**
     * Posts the buffered percentage to jzvd and re-posts itself after 300 ms until the value
     * reaches 100. For example, 40 re-posts, while 100 removes any pending copy. Once the player
     * is released it stops without re-posting.
     */
    private class OnBufferingUpdate implements Runnable {

        @Override
        public void run() {
            if (simpleExoPlayer != null) {
                final int percent = simpleExoPlayer.getBufferedPercentage();
                handler.post(() -> jzvd.setBufferProgress(percent));
                if (percent < 100) {
                    handler.postDelayed(callback, 300);
                } else {
                    handler.removeCallbacks(callback);
                }
            }
        }
    }
}
