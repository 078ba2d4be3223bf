package jp.co.weltalin.android.yjtop.servicelogger.screen.tabedit

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/**
 * The tab editor's log screen: its page view and the up-navigation tap.
 */
class TabEditScreen : Screen() {

    fun viewLogs() = ViewLogs

    fun clickLogs() = ClickLogs

    object ViewLogs {
        fun pageView() = LinkLog("tabedit", "page")
    }

    object ClickLogs {
        fun navigateUp() = LinkLog("tabedit", "back")
    }
}
