/*
 * Views and Links build view and click logs for the calendar section's two rows from the module's
 * space id and page params, read at each call. Switches builds on/off setting events without that
 * page data. views() and links() return holders made once, and switches() returns the shared
 * object.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.setting

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The logs of the notification settings' calendar section (section "calendar"): its links' views and taps, its switches. */
class SettingScreenLogger : ScreenModule() {

    private fun link(slk: String) = LinkLog.create("calendar", slk)

    inner class Views {
        fun reminders() = ViewLog.create(getSpaceId(), getPageParams(), link("remind"))
        fun timing() = ViewLog.create(getSpaceId(), getPageParams(), link("timing"))
    }

    inner class Links {
        fun reminders() = ClickLog.create(getSpaceId(), getPageParams(), link("remind"))
        fun timing() = ClickLog.create(getSpaceId(), getPageParams(), link("timing"))
    }

    /**
     * Switches is an object rather than an inner class because its events need no page data; for
     * example, event(true) gives a setting event with psh_cal_event set to on.
     */
    object Switches {
        private fun onOff(key: String, on: Boolean) = CustomEvent.create("setting", mapOf(key to if (on) "on" else "off"))

        fun event(on: Boolean) = onOff("psh_cal_event", on)
        fun birthday(on: Boolean) = onOff("psh_cal_birthday", on)
        fun notification(on: Boolean) = onOff("psh_cal_notice", on)
    }

    private val views = Views()
    private val links = Links()

    fun views() = views

    fun links() = links

    fun switches() = Switches
}
