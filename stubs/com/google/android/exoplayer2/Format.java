// Stand-in for ExoPlayer 2's Format (com.google.android.exoplayer:exoplayer-core, not served): the fields the
// gyao player reads. The stand-in player plays nothing, so its video format holds no values.
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String sampleMimeType;
    public final int width;
    public final int height;
    public final int bitrate;
    public final float frameRate;
    public final int channelCount;
    public final int sampleRate;

    Format() {
        sampleMimeType = null;
        width = NO_VALUE;
        height = NO_VALUE;
        bitrate = NO_VALUE;
        frameRate = NO_VALUE;
        channelCount = NO_VALUE;
        sampleRate = NO_VALUE;
    }
}
