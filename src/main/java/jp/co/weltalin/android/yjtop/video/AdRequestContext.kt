package jp.co.weltalin.android.yjtop.video

/** What an ad's play request is made for: the video the view plays. */
class AdRequestContext(val playbackRequest: VideoPlaybackRequest)
