package jp.co.weltalin.android.yjtop.servicelogger.screen.setting

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** Events of the settings screens. */
class SettingLogEvents {
    object ClickLog {
        /** The video autoplay mode chosen in the setting (its stored value: on / wifi / off). */
        @JvmStatic
        fun videoAutoPlay(mode: String): CustomEvent = CustomEvent.create("setting", mapOf("videoplay" to mode))

        /** The tablet screen orientation chosen (portrait1/2, landscape1/2). */
        @JvmStatic
        fun tabletOrientation(orientation: String): CustomEvent = CustomEvent.create("setting", mapOf("orient" to orientation))
    }

    /** The search settings' switches, each logged with its new state. */
    object SettingLogEvent {
        private fun onOff(key: String, on: Boolean) = CustomEvent.create("setting", mapOf(key to if (on) "on" else "off"))

        @JvmStatic
        fun searchSuggest(on: Boolean) = onOff("sch_sgst", on)

        @JvmStatic
        fun searchHistory(on: Boolean) = onOff("sch_hist", on)

        @JvmStatic
        fun searchRemember(on: Boolean) = onOff("sch_rmbr", on)

        @JvmStatic
        fun searchDelete(on: Boolean) = onOff("sch_del", on)

        @JvmStatic
        fun searchRecommend(on: Boolean) = onOff("sch_rcmd", on)

        /** The newsflash notification switch, after the server took it. */
        @JvmStatic
        fun switchNewsflash(on: Boolean) = onOff("psh_newsflash", on)

        /** The new-mail notification switch. */
        @JvmStatic
        fun mail(on: Boolean) = onOff("psh_mail", on)

        /** A switch of the other notifications (sports, baseball, score, recommend), by its key. */
        @JvmStatic
        fun other(key: String, on: Boolean) = onOff(key, on)

        @JvmStatic
        fun disaster(on: Boolean) = onOff("psh_disaster", on)

        @JvmStatic
        fun localGovernment(on: Boolean) = onOff("psh_localgov", on)

        @JvmStatic
        fun crime(on: Boolean) = onOff("psh_crime", on)

        /** The browser settings' switches: history kept, history cleared on leaving. */
        @JvmStatic
        fun historyStatusToggle(on: Boolean) = onOff("brw_hist", on)

        @JvmStatic
        fun historyClearSettingToggle(on: Boolean) = onOff("brw_hist_clr", on)

        /** The weather notifications' switches. */
        fun rainCloudSwitch(on: Boolean) = onOff("psh_raincloud", on)

        fun heatsSwitch(on: Boolean) = onOff("psh_heats", on)

        fun temperatureDiffSwitch(on: Boolean) = onOff("psh_tempdiff", on)

        /** A personal push type's switch, by the type's log id. */
        @JvmStatic
        fun personalPush(ultId: String, on: Boolean) = onOff(ultId, on)

        @JvmStatic
        fun vibration(on: Boolean) = onOff("psh_vib", on)

        /** The notification help link. */
        @JvmStatic
        fun clickHelp() = CustomEvent.create("psh_help", emptyMap())
    }
}
