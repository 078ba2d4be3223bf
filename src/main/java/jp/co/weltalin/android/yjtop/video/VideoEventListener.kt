package jp.co.weltalin.android.yjtop.video

import android.content.Context
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem

/**
 * The videos of a feed ([tag], logs under [slk]): the stream's video items and the players its rows set up.
 * Its screen says what a tap, the share menu and an ad's mute menu do.
 */
open class VideoEventListener(protected val context: Context, val tag: String, val slk: String) {

    private val videoItems = mutableListOf<QuriosityItem>()
    private val players = mutableListOf<VideoPlayerView>()

    /** Before a new stream: the players of the last one are let go. */
    fun prepare() = players.retainAll { it.isPlaying }

    fun setItems(articles: List<QuriosityArticle>, digests: List<QuriosityDigest>) {
        videoItems.addAll((articles + digests).filter { it.isVideo })
    }

    fun clearItems() = videoItems.clear()

    fun pauseAll() = players.forEach { it.pause() }

    /** A new ad page: the ads' players start again from their beginning. */
    fun resetAdVideos() = players.forEach { it.release() }

    open fun setupView(videoView: VideoPlayerView) {
        players.add(videoView)
    }

    open fun onShowMuteMenu(data: VideoAdData, muteText: String) = Unit

    open fun onShare(quriosityItem: QuriosityItem) = Unit

    open fun onPlayerClick(videoView: VideoPlayerView, info: VideoPlayInfo) = videoView.play()

    open fun onDetailClick(videoView: VideoPlayerView, info: VideoPlayInfo) = videoView.play()

    /** A view's video began to play ([isAutoPlay]: by itself, not by a tap). */
    open fun onPlaybackStart(request: AdPlayRequest, isAutoPlay: Boolean) = Unit

    /** The view's full-screen button: [fullScreen] asked for. */
    open fun onFullScreenClick(videoView: VideoPlayerView, request: AdPlayRequest, fullScreen: Boolean) = Unit

    /** The player failed ([errorCode], [errorMessage]). */
    open fun onPlayerError(videoView: VideoPlayerView, errorCode: Int, errorMessage: String?) = Unit

    /** The video's address could not be had (the video-info server's error). */
    open fun onVideoInfoError(videoView: VideoPlayerView, errorMessage: String?) = Unit

    /** A tap on the playing area: the video plays. */
    open fun onPlayerAreaClick(videoView: VideoPlayerView, request: AdPlayRequest) = videoView.play()

    open fun onPlaybackEnd(videoView: VideoPlayerView, request: AdPlayRequest) = Unit

    /** A tap on an ad's video: the ad's landing page opens in the app's browser. */
    open fun onAdClicked(videoView: VideoPlayerView, request: AdPlayRequest) {
        val url = (request as? YdnAdPlayRequest)?.adData?.landingPageUrl
        if (!url.isNullOrEmpty()) context.startActivity(BrowserIntents.createIntent(context, url))
    }
}
