package jp.co.weltalin.android.yjtop.video

/** A video ad of a list: the page its ad opens. */
interface VideoAdData {
    fun landingUrl(): String?
}
