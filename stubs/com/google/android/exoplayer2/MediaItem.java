// Stand-in for ExoPlayer 2's MediaItem (exoplayer-core, not served): the media's address and where its clip ends.
package com.google.android.exoplayer2;

public final class MediaItem {
    final String uri;
    final long clipEndPositionMs;

    private MediaItem(String uri, long clipEndPositionMs) {
        this.uri = uri;
        this.clipEndPositionMs = clipEndPositionMs;
    }

    /**
     * Sets only the address and clip end; the library's builder also sets the media id, clip start
     * and more.
     */
    public static final class Builder {
        private String uri;
        private long clipEndPositionMs = C.TIME_END_OF_SOURCE;

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setClipEndPositionMs(long endPositionMs) {
            this.clipEndPositionMs = endPositionMs;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri, clipEndPositionMs);
        }
    }
}
