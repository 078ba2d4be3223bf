package jp.co.weltalin.android.yjtop.ads

import jp.co.weltalin.android.ads.data.YdnAdData

object AdUtils {

    /** An image's width over its height; 0 when a size is unknown. */
    @JvmStatic
    fun getAspectRatio(width: Int, height: Int): Float = if (width <= 0 || height <= 0) 0f else width.toFloat() / height

    /** What an in-feed ad row shows: its title (without a line limit when the ad has no text) and text. */
    class AdDisplayText(val title: String, val details: String, val maxLines: Int) {
        companion object {
            private const val TITLE_MAX_LINES = 2

            @JvmStatic
            fun create(data: YdnAdData): AdDisplayText {
                val details = data.details.orEmpty()
                val maxLines = if (details.isEmpty()) Int.MAX_VALUE else TITLE_MAX_LINES
                return AdDisplayText(data.title.orEmpty(), details, maxLines)
            }
        }
    }
}
