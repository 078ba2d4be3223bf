package jp.co.weltalin.android.yjtop.browser

/** The actions of the page's error view: load the page again, or go back. */
interface ErrorActionListener {
    fun onReload()
    fun onBack()
}
