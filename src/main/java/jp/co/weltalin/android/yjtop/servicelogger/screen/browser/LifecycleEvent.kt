package jp.co.weltalin.android.yjtop.servicelogger.screen.browser

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/** The browser screen's log: its page view each time it is shown, and how long its window had the focus. */
class LifecycleEvent : Screen() {

    override fun getPageId(): String = "browser"

    companion object {
        /** The focus the window had from [start] to [end] (epoch milliseconds). */
        @JvmStatic
        fun createFocusTime(start: Long, end: Long) =
            CustomEvent("browser_focus_time", mapOf("start" to start.toString(), "duration" to (end - start).toString()))
    }
}
