/*
 * Builds the custom events for the location setting screen, which reports no page params. Each
 * EventLogs function returns a "location" CustomEvent whose map holds one entry.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

class LocationSettingScreen : Screen() {

    /**
     * Returns a new empty map on each call, so the screen adds no params.
     */
    override fun getParams(): Map<String, String> {
        return HashMap()
    }

    object EventLogs {

        fun locationAct(name: String): CustomEvent {
            // The anonymous HashMap subclass fills itself in its init block, so the map holds only
            // "act" mapped to name.
            return CustomEvent.create("location", object : HashMap<String, String>() {
                init {
                    put("act", name)
                }
            })
        }

        fun settingFinish(from: String): CustomEvent {
            // Same event name as locationAct, told apart only by the "fr" key in place of "act".
            return CustomEvent.create("location", object : HashMap<String, String>() {
                init {
                    put("fr", from)
                }
            })
        }
    }

    companion object
}
