package jp.co.weltalin.android.yjtop.servicelogger.screen.externalboot

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/**
 * The external entry point: it shows nothing (no page view) and logs how the app was opened from outside.
 */
class DispatchLauncherScreen : Screen() {

    override fun isRecordable(): Boolean = false

    object EventLogs {
        @JvmStatic
        fun unknownAction() = boot("unknown_action")

        @JvmStatic
        fun myTrain() = boot("mytrain")

        @JvmStatic
        fun link() = boot("link")

        @JvmStatic
        fun homeTab() = boot("tab")

        @JvmStatic
        fun assist() = boot("assist")

        @JvmStatic
        fun widgetLaunch() = boot("widget")

        @JvmStatic
        fun shortcutLaunch() = boot("shortcut")

        /** Opened by another app, which names itself in `appfr`. */
        @JvmStatic
        fun externalApp(appfr: String) = CustomEvent("external_boot", mapOf("type" to "app", "appfr" to appfr))

        private fun boot(type: String) = CustomEvent("external_boot", mapOf("type" to type))
    }
}
