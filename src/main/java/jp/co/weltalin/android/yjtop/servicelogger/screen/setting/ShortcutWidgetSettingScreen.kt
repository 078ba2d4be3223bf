package jp.co.weltalin.android.yjtop.servicelogger.screen.setting

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

/** The shortcut and widget setting: the view and click logs of its add buttons. */
class ShortcutWidgetSettingScreen : Screen() {

    override fun getParams(): Map<String, String> = mapOf("pagetype" to "configuration")

    fun viewLinks() = Links
    fun clickLinks() = Links

    object Links {
        fun widgetAdd() = LinkLog.create("widget", "add")
        fun searchShortcut() = LinkLog.create("shortcut", "search")
        fun voiceShortcut() = LinkLog.create("shortcut", "voice")
        fun cameraShortcut() = LinkLog.create("shortcut", "camera")
    }
}
