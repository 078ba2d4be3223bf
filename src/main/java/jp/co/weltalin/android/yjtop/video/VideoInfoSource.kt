package jp.co.weltalin.android.yjtop.video

/** Where a video was tapped in a list, as the video's logs name it: link, module and row positions. */
interface VideoInfoSource {
    fun getSlk(): String?
    fun getMpos(): String?
    fun getRpos(): String?
}
