package jp.co.weltalin.android.yjtop.servicelogger

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/**
 * A screen whose views log their links under it: the popups that sit on it (select and search,
 * the clipboard offer) take its screen and page parameters.
 */
interface LinkTextHost {
    val linkText: Screen

    fun pageParams(): Map<String, String>
}
