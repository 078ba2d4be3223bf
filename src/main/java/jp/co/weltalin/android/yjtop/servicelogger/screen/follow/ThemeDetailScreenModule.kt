package jp.co.weltalin.android.yjtop.servicelogger.screen.follow

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/** The theme detail's log screen (ThemeDetailActivity): its page view and its up button; its list logs under it. */
class ThemeDetailScreenModule : Screen() {
    override fun getPageId(): String = "follow-detail"

    override fun getSpaceId(): String = "follow-detail"

    fun viewLogs() = Logs()

    fun clickLogs() = Logs()

    class Logs {
        fun upButton() = LinkLog("navi", "up")
    }
}
