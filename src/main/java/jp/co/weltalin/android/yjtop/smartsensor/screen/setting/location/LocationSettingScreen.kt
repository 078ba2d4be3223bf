/*
 * Describes the location setting screen to the service logger as a recordable, not one-shot page
 * with fixed page and space IDs, and builds its "location" custom events. getParams() gives back a
 * new empty map on each call, so this screen adds no page params.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.setting.location

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

class LocationSettingScreen : Screen() {

    override fun isOneShot(): Boolean {
        return false
    }

    override fun getPageId(): String = "2080371681"

    override fun getSpaceId(): String = "2080511206"

    override fun isRecordable(): Boolean = true

    override fun getParams(): MutableMap<String, String> = HashMap()

    object EventLogs {
        // Builds a "location" event whose only param maps "act" to the given name.
        fun locationAct(name: String): CustomEvent =
                CustomEvent.create("location", object : HashMap<String, String?>() {
                    init {
                        put("act", name)
                    }
                })
        // Shares the "location" event name with locationAct, so the two events differ only by
        // their param key, "fr" here instead of "act".
        fun settingFinish(from: String): CustomEvent =
                CustomEvent.create("location", object : HashMap<String, String?>() {
                    init {
                        put("fr", from)
                    }
                })
    }

    companion object
}
