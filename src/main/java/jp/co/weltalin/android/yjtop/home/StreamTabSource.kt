package jp.co.weltalin.android.yjtop.home

/** The screen that shows the feed's tabs: whether the tabs are on screen now. */
interface StreamTabSource {
    val isTabVisible: Boolean
}
