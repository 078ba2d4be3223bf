/*
 * Builds the browser page's events as CustomEvent values under fixed names; nothing here sends
 * them. These events come from the constructor, not CustomEvent.create, so their parameters are
 * kept exactly as given.
 */
package jp.co.weltalin.android.yjtop.servicelogger.event

import android.content.res.Configuration
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** The browser page's events: the toolbar's taps, a login's outcome, where the page was opened from, rotation. */
object BrowserLogs {
    object Events {
        fun backTap() = CustomEvent("browser_back")
        fun forwardTap() = CustomEvent("browser_forward")
        fun shareTap() = CustomEvent("browser_share")
        fun menuTap() = CustomEvent("browser_menu")
        fun windowListTap() = CustomEvent("browser_window_list")
        /**
         * Both login outcomes share the event name browser_login and differ only by the result
         * parameter.
         */
        fun succeeded() = CustomEvent("browser_login", mapOf("result" to "success"))
        fun failed() = CustomEvent("browser_login", mapOf("result" to "failure"))
        fun fromAction(fr: String, action: String) = CustomEvent("browser_from", mapOf("fr" to fr, "action" to action))
        /**
         * Any orientation other than landscape, including an undefined or square one, is logged as
         * portrait.
         */
        fun orientationChanged(config: Configuration) = CustomEvent(
            "browser_orientation",
            mapOf("orientation" to if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait")
        )
    }
}
