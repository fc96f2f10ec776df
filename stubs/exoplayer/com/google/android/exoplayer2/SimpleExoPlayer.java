/*
 * Unlike ExoPlayer, which plays a LoopingMediaSource again without end and tells its listeners
 * when playWhenReady changes or playback ends, this player's clock stops at the file's duration,
 * and after prepare no listener event is ever fired.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for ExoPlayer 2.11's SimpleExoPlayer (the registry here refuses exoplayer-core): a
 * video player is a renderer/device, so nothing is decoded or drawn. prepare reads the file's
 * size and duration with the host's MediaMetadataRetriever and reports them to the video
 * listeners on the main thread (or reports a player error when the file can't be read); the play
 * position is a clock that runs while playWhenReady is set, from the last seek, up to the end.
 */
public class SimpleExoPlayer implements Player {
    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new ArrayList<>();
    private float volume = 1f;
    private TextureView textureView;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long playStartedAt;

    private SimpleExoPlayer(Context context) {
        this.context = context;
    }

    /**
     * The file is read at once on the calling thread, where ExoPlayer prepares on its own playback
     * thread; only the callbacks are posted here.
     */
    public void prepare(MediaSource mediaSource) {
        // A looping source is read as the one file it repeats.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (mediaSource instanceof LoopingMediaSource) {
                mediaSource = ((LoopingMediaSource) mediaSource).getChildSource();
            }
            retriever.setDataSource(context, ((ProgressiveMediaSource) mediaSource).getUri());
            final int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            final int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            durationMs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (durationMs <= 0) {
                throw new IllegalStateException("no video track");
            }
            main.post(() -> {
                for (VideoListener l : new ArrayList<>(videoListeners)) {
                    l.onVideoSizeChanged(width, height, 0, 1f);
                }
                AnalyticsListener.EventTime now = new AnalyticsListener.EventTime(SystemClock.elapsedRealtime());
                for (AnalyticsListener l : new ArrayList<>(analyticsListeners)) {
                    l.onVideoSizeChanged(now, width, height, 0, 1f);
                }
                for (Player.EventListener l : new ArrayList<>(listeners)) {
                    l.onPlayerStateChanged(playWhenReady, STATE_READY);
                    l.onIsPlayingChanged(isPlaying());
                }
            });
        } catch (final Exception e) {
            main.post(() -> {
                for (Player.EventListener l : new ArrayList<>(listeners)) {
                    l.onPlayerError(new ExoPlaybackException(e));
                }
            });
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * No listener hears the change, whereas ExoPlayer reports it to its event listeners.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        playStartedAt = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
    }

    public boolean isPlaying() {
        return playWhenReady && durationMs > 0 && getCurrentPosition() < durationMs;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playWhenReady && durationMs > 0) {
            position += SystemClock.uptimeMillis() - playStartedAt;
        }
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /**
     * No onPositionDiscontinuity is fired, unlike an ExoPlayer seek.
     */
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        playStartedAt = SystemClock.uptimeMillis();
    }

    public void setVideoTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void clearVideoTextureView(TextureView textureView) {
        if (this.textureView == textureView) {
            this.textureView = null;
        }
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    /** Kept only: nothing is heard. */
    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void release() {
        analyticsListeners.clear();
        playWhenReady = false;
        main.removeCallbacksAndMessages(null);
        videoListeners.clear();
        listeners.clear();
    }
}
