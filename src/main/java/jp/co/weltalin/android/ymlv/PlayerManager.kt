package jp.co.weltalin.android.ymlv

import jp.co.weltalin.android.yjtop.video.VideoPlayerView

/**
 * The app's playing video views by their video and the screen's tag: while an ad's feedback shows over its video,
 * the video pauses, and it plays on when the feedback is closed.
 */
class PlayerManager private constructor() {

    private val players = mutableMapOf<Pair<String?, String?>, VideoPlayerView>()

    fun register(videoId: String?, tag: String?, view: VideoPlayerView) {
        players[videoId to tag] = view
    }

    fun unregister(view: VideoPlayerView) {
        players.values.remove(view)
    }

    fun onFeedbackShown(videoId: String?, tag: String?) {
        players[videoId to tag]?.pause()
    }

    fun onFeedbackCanceled(videoId: String?, tag: String?) {
        players[videoId to tag]?.play()
    }

    companion object {
        private val instance = PlayerManager()

        @JvmStatic
        fun getInstance(): PlayerManager = instance
    }
}
