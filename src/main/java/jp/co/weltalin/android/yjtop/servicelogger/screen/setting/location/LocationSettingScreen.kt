package jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location

import jp.co.weltalin.android.yjtop.servicelogger.log.EventLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

class LocationSettingScreen : Screen() {

    /**
     * No screen parameters; each call returns a new empty map.
     */
    override fun getParams(): Map<String, String> {
        return HashMap()
    }

    object EventLogs {

        fun locationAct(name: String): EventLog {
            return EventLog.create("location", object : HashMap<String, String>() {
                init {
                    put("act", name)
                }
            })
        }

        fun settingFinish(from: String): EventLog {
            // Uses the same "location" event name as locationAct. Only the key, "fr" instead of
            // "act", tells the two apart.
            return EventLog.create("location", object : HashMap<String, String>() {
                init {
                    put("fr", from)
                }
            })
        }
    }

    companion object
}
