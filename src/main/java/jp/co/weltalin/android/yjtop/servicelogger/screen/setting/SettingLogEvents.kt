package jp.co.weltalin.android.yjtop.servicelogger.screen.setting

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** Events of the settings screens. */
class SettingLogEvents {
    object ClickLog {
        /** The video autoplay mode chosen in the setting (its stored value: on / wifi / off). */
        @JvmStatic
        fun videoAutoPlay(mode: String): CustomEvent = CustomEvent.create("setting", mapOf("videoplay" to mode))
    }
}
