package jp.co.weltalin.android.yjtop.video

/** Told once when a view's player is ready to play, or failed. */
interface PlayerStateListener {
    fun onError(ymlvPlayerView: VideoPlayerView, ymlvErrorData: YmlvErrorData)

    fun onReady(ymlvPlayerView: VideoPlayerView)
}

/** A player's failure: the video that failed. */
class YmlvErrorData(val videoUrl: String?)
