package jp.co.weltalin.android.yjtop.home

/** An activity whose video players may outlive its fragments' views (kept for the next view). */
interface VideoPlayerHost {
    fun isVideoPlayerRetained(): Boolean
}
