package jp.co.weltalin.android.yjtop.servicelogger.screen.tutorial

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog

/**
 * The location request tutorial's log screen.
 */
class LocationRequestScreen

/**
 * The logs of the location request tutorial's two pages: the foreground request (allow) and the
 * background request (open settings, skip), and the event of the foreground page being shown.
 */
class LoggerModule {

    fun viewLinks() = ViewLinks

    fun clickLinks() = ClickLinks

    object ViewLinks {
        fun foreground() = LinkLog("tutorial_location", "foreground")
        fun background() = LinkLog("tutorial_location", "background")
    }

    object ClickLinks {
        fun allowForeground() = LinkLog("tutorial_location", "allow")
        fun openBackgroundSetting() = LinkLog("tutorial_location", "setting")
        fun skip() = LinkLog("tutorial_location", "skip")
    }

    object Events {
        fun foregroundShown() = CustomEvent("tutorial_location", mapOf("act" to "foreground_shown"))
    }
}
