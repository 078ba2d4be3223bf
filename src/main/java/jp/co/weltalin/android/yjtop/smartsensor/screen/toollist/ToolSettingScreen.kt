package jp.co.weltalin.android.yjtop.smartsensor.screen.toollist

import sensorlog.LogBuilder
import sensorlog.SmartSensorRequest
import sensorlog.ViewLog
import sensorscreen.Screen

class ToolSettingScreen : Screen() {

    val tracker = CancelTracker()
    val requestBuilder = CancelRequest()

    override fun isLoginRequired(): Boolean {
        return false
    }

    /**
     * Page and space ids match ToolListScreen's; only the "tooledit"/"cancel" log pair differs
     * from that screen.
     */
    override fun getPageId(): String = "2080371683"

    override fun getSpaceId(): String = "2080511208"

    override fun isBeaconEnabled(): Boolean = true

    override fun getParams(): MutableMap<String, String> = DEFAULT_PARAMS

    inner class CancelTracker {
        fun track(): ViewLog = ViewLog.create(beaconer(), LogBuilder.build("tooledit", "cancel"))
    }

    inner class CancelRequest {
        fun buildRequest(): SmartSensorRequest? = SmartSensorRequest.create(beaconer(), params(), LogBuilder.build("tooledit", "cancel"))
    }

    companion object {
        /**
         * A separate map from ToolListScreen's with the same entries, so changing one leaves the
         * other as is.
         */
        private val DEFAULT_PARAMS: MutableMap<String, String> = object : HashMap<String, String>() {
            init {
                put("pagetype", "list")
                put("conttype", "srvlst")
            }
        }
    }

}
