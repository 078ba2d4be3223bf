package jp.co.weltalin.android.yjtop.domain.pacific

/** A page opened from an article screen: its address and where the article screen was opened from (`BrowserConsts.From` ordinal). */
data class PacificDetailSource(val url: String, val from: Int) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(url: String, from: Int = 0) = PacificDetailSource(url, from)
    }
}
