package jp.co.weltalin.android.yjtop.home

/** The home's scroll as a feed page sees it. */
object ScrollBehaviorHelper {
    /** Told the height of the page that is on screen below the header, as the header scrolls. */
    fun interface ScrollListener {
        fun onScroll(viewableHeight: Float)
    }
}
