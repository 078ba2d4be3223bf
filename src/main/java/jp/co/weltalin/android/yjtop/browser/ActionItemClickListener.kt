package jp.co.weltalin.android.yjtop.browser

/** What the browser footer's buttons ask for. */
interface ActionItemClickListener {
    fun onBackClick()
    fun onForwardClick()
    fun onReloadClick()
    fun onShareClick()
    fun onBookmarkClick()
    fun onTabsClick()
}
