// Stand-in for ExoPlayer 2's ExoPlaybackException (exoplayer-core, not served): a playback failure.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
