package jp.co.weltalin.android.yjtop.domain.pacific

/**
 * A page opened from an article screen (in the browser screen): its address, where the article screen
 * was opened from (`BrowserConsts.From` ordinal) and the scroll position to open it at (-1: none).
 */
data class PacificDetailSource(val url: String, val from: Int, val position: Int = -1) : TravelLogInfo {
    override val type: TravelLogInfo.Type get() = TravelLogInfo.Type.BROWSER

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(url: String, from: Int = 0) = PacificDetailSource(url, from)
    }
}
