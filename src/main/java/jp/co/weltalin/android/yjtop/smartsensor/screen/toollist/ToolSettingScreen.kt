/*
 * Describes the tool setting screen to the service logger using the same page ID, space ID and
 * default params as ToolListScreen. Its inner helpers read this screen's getSpaceId() and build
 * view logs tagged with the "tooledit"/"cancel" link. buildRequest() also attaches
 * getPageParams().
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.toollist

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

class ToolSettingScreen : Screen() {

    val tracker = CancelTracker()
    val requestBuilder = CancelRequest()

    override fun isOneShot(): Boolean {
        return false
    }

    override fun getPageId(): String = "2080371683"

    override fun getSpaceId(): String = "2080511208"

    override fun isRecordable(): Boolean = true

    override fun getParams(): MutableMap<String, String> = DEFAULT_PARAMS

    inner class CancelTracker {
        fun track(): ViewLog = ViewLog.create(getSpaceId(), LinkLog.create("tooledit", "cancel"))
    }

    inner class CancelRequest {
        fun buildRequest(): ViewLog? = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("tooledit", "cancel"))
    }

    companion object {
        /**
         * This map is separate from ToolListScreen's even though its entries are the same. Every
         * instance of this screen returns this one object from getParams().
         */
        private val DEFAULT_PARAMS: MutableMap<String, String> = object : HashMap<String, String>() {
            init {
                put("pagetype", "list")
                put("conttype", "srvlst")
            }
        }
    }

}
