package jp.co.weltalin.android.yjtop.video

/** One play of a video ad in a view: what it was made for. */
open class AdPlayRequest(val context: AdRequestContext)
