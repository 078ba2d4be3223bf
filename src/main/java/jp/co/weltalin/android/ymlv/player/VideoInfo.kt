package jp.co.weltalin.android.ymlv.player

/** The video's address, the screen that plays it and the ad it belongs to. */
class VideoInfo(val url: String?, val sourceName: String?, val adData: Any?)
