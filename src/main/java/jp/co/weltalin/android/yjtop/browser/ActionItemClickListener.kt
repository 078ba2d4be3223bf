package jp.co.weltalin.android.yjtop.browser

/** What the browser footer's buttons and its action menu (`compose/BrowserActionMenuScreen`) ask for. */
interface ActionItemClickListener {
    fun onBackClick()
    fun onForwardClick()
    fun onReloadClick()
    fun onShareClick()
    fun onBookmarkClick()
    fun onTabsClick()
    /** The action menu was opened. */
    fun onMenuClick()
    fun onAddBookmarkRequested()
    fun onCopyUrlClicked()
    fun onOpenBrowserClick()
    fun onFindClick()
}
