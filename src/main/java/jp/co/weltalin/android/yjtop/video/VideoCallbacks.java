package jp.co.weltalin.android.yjtop.video;

/** What a list's video rows report, each by the row's position. */
public final class VideoCallbacks {

    private VideoCallbacks() {
    }

    public interface Listener {
        void onPlay(int pos);

        void onPause(int pos);

        void onFullScreen(int pos);

        void onClick(int pos);

        void onComplete(int pos);
    }

    /**
     * Hooks a row's player up to [listener] at [pos]: its end is the video's completion, a tap on its player area
     * plays or pauses it, a tap on its text or page area is the row's tap.
     */
    public static void attach(final VideoPlayerView view, final Listener listener, final int pos) {
        view.setIndexedListener(listener::onComplete, pos);
        view.setEventListener(new VideoPlayerView.EventListener() {
            @Override
            public void onAdEvent(VideoPlayerView v) {
                listener.onClick(pos);
            }

            @Override
            public void onLpAreaEvent(VideoPlayerView v) {
                listener.onClick(pos);
            }

            @Override
            public void onPlayerAreaEvent(VideoPlayerView v) {
                if (v.isPlaying()) {
                    listener.onPlay(pos);
                } else {
                    listener.onPause(pos);
                }
            }

            @Override
            public void onTextAreaEvent(VideoPlayerView v) {
                listener.onClick(pos);
            }
        });
    }
}
