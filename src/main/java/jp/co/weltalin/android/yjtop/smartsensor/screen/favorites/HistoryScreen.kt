package jp.co.weltalin.android.yjtop.smartsensor.screen.favorites

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/** The browser history screen's log: its page view and the links of its rows and toolbar (names ours). */
class HistoryScreen : Screen() {

    override fun getParams(): Map<String, String> = mapOf("pagetype" to "history")

    fun viewLinks() = Links

    fun clickLinks() = Links

    object Links {
        fun item() = LinkLog("history", "item")
        fun home() = LinkLog("history", "home")
        fun delete() = LinkLog("history", "delete")
    }
}
