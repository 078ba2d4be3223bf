package jp.co.weltalin.android.yjtop.smartsensor.screen.toollist

import sensorlog.EventLog
import sensorlog.LogBuilder
import sensorlog.SmartSensorRequest
import sensorlog.ViewLog
import sensorscreen.Screen

class ToolListScreen : Screen() {

    val tracker = ToolListTracker()
    val requestBuilder = ToolListRequest()

    override fun isLoginRequired(): Boolean {
        return false
    }

    override fun getPageId(): String = "2080371683"

    override fun getSpaceId(): String = "2080511208"

    override fun isBeaconEnabled(): Boolean = true

    /**
     * Returns the one DEFAULT_PARAMS map, shared by every call and every ToolListScreen instance.
     */
    override fun getParams(): MutableMap<String, String> = DEFAULT_PARAMS

    /**
     * Inner so it can reach this screen's beaconer(). It logs the same "toollist"/"set" pair that
     * ToolListRequest sends.
     */
    inner class ToolListTracker {
        fun track(): ViewLog {
            return ViewLog.create(beaconer(), LogBuilder.build("toollist", "set"))
        }
    }

    inner class ToolListRequest {
        /**
         * Declared nullable, so callers must check for null.
         */
        fun buildRequest(): SmartSensorRequest? {
            return SmartSensorRequest.create(beaconer(), params(), LogBuilder.build("toollist", "set"))
        }
    }

    companion object {
        private val DEFAULT_PARAMS: MutableMap<String, String> = object : HashMap<String, String>() {
            init {
                put("pagetype", "list")
                put("conttype", "srvlst")
            }
        }
    }

    object EventLogs {
        fun login(): EventLog =
                EventLog.create("login", object : HashMap<String, String?>() {
                    init {
                        put("fr", "toollist")
                    }
                })
    }

}
