package jp.co.weltalin.android.yjtop.video

import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yvp.videoinfo.YvpVideoInfo
import jp.co.weltalin.android.yvp.videoinfo.params.YvpRequestParams

/**
 * The video a view plays: an ad's video (its address and length), or a content video known by its contents id only,
 * whose address comes from the video-info server ([videoInfoParams], its file of at most [bitrate] bps).
 */
class VideoPlaybackRequest private constructor(
    val contentsId: String?,
    val pageName: String?,
    videoUrl: String?,
    durationMillis: Int,
    val videoInfoParams: YvpRequestParams?,
    private val bitrate: Int,
) {
    constructor(contentsId: String?, pageName: String?, adData: YdnAdData) :
        this(contentsId, pageName, adData.videoUrl, adData.videoDurationMillis, null, 0)

    /** The content form: the video [contentsId] of app [appId] on [domain]; the rest is for its ad break. */
    constructor(
        contentsId: String, title: String?, appId: String, advertisingId: String, sessionId: String?,
        screenParams: String?, thumbnailUrl: String?, adTag: String?, videoTime: String?, pageName: String?,
        source: String?, domain: String, bitrate: Int, adTimeoutMillis: Int, adEnabled: Boolean, region: String?,
    ) : this(contentsId, pageName, null, 0, YvpRequestParams(contentsId, appId, domain, false), bitrate)

    var videoUrl: String? = videoUrl
        private set
    var durationMillis: Int = durationMillis
        private set

    /** The video-info server's answer: the file to play and the video's length (seconds). */
    fun setVideoInfo(info: YvpVideoInfo) {
        videoUrl = info.selectVideoFile(bitrate)?.url
        durationMillis = (info.duration * 1000).toInt()
    }
}
