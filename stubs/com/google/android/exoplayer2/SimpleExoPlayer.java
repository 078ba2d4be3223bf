// Stand-in for ExoPlayer 2's SimpleExoPlayer (exoplayer-core 2.12-2.15, not served). It plays nothing: it keeps
// the media item, play-when-ready, position, volume and speed, and reports its states to the listeners it is given
// on its looper. Preparing a media item makes it ready; while ready and playing, the position runs with the clock,
// and at the media item's clip end it reports STATE_ENDED (a media item without an end never ends).
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    public static final class Builder {
        private Looper looper = Looper.getMainLooper();

        public Builder(Context context) {
        }

        public Builder setLooper(Looper looper) {
            this.looper = looper;
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(looper);
        }
    }

    private final Handler handler;
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private final Runnable endOfMedia = this::onEndOfMedia;

    private MediaItem mediaItem;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long runningSinceMs = -1;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;

    SimpleExoPlayer(Looper looper) {
        handler = new Handler(looper);
    }

    /**
     * The surface is ignored and nothing is drawn, unlike ExoPlayer, which renders the video onto
     * it.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Video listeners are kept but never called, so onVideoSizeChanged never arrives, unlike
     * ExoPlayer, which reports the decoded video size.
     */
    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void setMediaItem(MediaItem mediaItem) {
        setMediaItem(mediaItem, true);
    }

    public void setMediaItem(MediaItem mediaItem, boolean resetPosition) {
        this.mediaItem = mediaItem;
        if (resetPosition) positionMs = 0;
    }

    /**
     * Goes to STATE_BUFFERING and then STATE_READY at once and loads nothing, unlike ExoPlayer,
     * which prepares asynchronously and reports READY only once media is loaded.
     */
    public void prepare() {
        if (mediaItem == null) return;
        setState(STATE_BUFFERING);
        setState(STATE_READY);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        updateClock();
        notifyState();
    }

    public void seekTo(long positionMs) {
        long end = getDuration();
        this.positionMs = end >= 0 ? Math.min(positionMs, end) : positionMs;
        if (playbackState == STATE_ENDED && (end < 0 || this.positionMs < end)) {
            setState(STATE_READY);
        } else {
            updateClock();
        }
    }

    public long getCurrentPosition() {
        if (runningSinceMs < 0) return positionMs;
        long position = positionMs + (long) ((SystemClock.elapsedRealtime() - runningSinceMs) * playbackParameters.speed);
        long end = getDuration();
        return end >= 0 ? Math.min(position, end) : position;
    }

    public long getDuration() {
        if (mediaItem == null || mediaItem.clipEndPositionMs == C.TIME_END_OF_SOURCE) return C.TIME_UNSET;
        return mediaItem.clipEndPositionMs;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        positionMs = getCurrentPosition();
        this.playbackParameters = playbackParameters;
        updateClock();
    }

    /** Nothing is decoded, so the video format carries no values once the media is ready. */
    public Format getVideoFormat() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED ? new Format() : null;
    }

    public void stop() {
        positionMs = getCurrentPosition();
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        runningSinceMs = -1;
        playbackState = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
    }

    private void onEndOfMedia() {
        positionMs = getDuration();
        setState(STATE_ENDED);
    }

    private void setState(int state) {
        positionMs = getCurrentPosition();
        playbackState = state;
        updateClock();
        notifyState();
    }

    private void updateClock() {
        handler.removeCallbacks(endOfMedia);
        boolean running = playbackState == STATE_READY && playWhenReady;
        runningSinceMs = running ? SystemClock.elapsedRealtime() : -1;
        long end = getDuration();
        if (running && end >= 0) {
            handler.postDelayed(endOfMedia, (long) ((end - positionMs) / playbackParameters.speed));
        }
    }

    private void notifyState() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = playbackState;
        handler.post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }
}
