package jp.co.weltalin.android.yjtop.video

import jp.co.weltalin.android.ads.data.YdnAdData

/** The video a feed view plays: the ad's video, its length and the page it plays on. */
class VideoPlaybackRequest(val contentsId: String?, val pageName: String?, adData: YdnAdData) {
    val videoUrl: String? = adData.videoUrl
    val durationMillis: Int = adData.videoDurationMillis
}
