/*
 * Describes the tool list screen to the service logger and builds its view logs and its login
 * event. Each screen instance creates one tracker and one requestBuilder. Both read getSpaceId()
 * from the enclosing screen and tag the log with the "toollist"/"set" link. getParams() returns
 * the one DEFAULT_PARAMS map held in the companion, so every instance shares it, and a change a
 * caller makes to it shows up in all later calls.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.toollist

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

class ToolListScreen : Screen() {

    val tracker = ToolListTracker()
    val requestBuilder = ToolListRequest()

    override fun isOneShot(): Boolean {
        return false
    }

    override fun getPageId(): String = "2080371683"

    override fun getSpaceId(): String = "2080511208"

    override fun isRecordable(): Boolean = true

    override fun getParams(): MutableMap<String, String> = DEFAULT_PARAMS

    /**
     * Inner so it can reach this screen's getSpaceId(). It logs the same "toollist"/"set" pair that
     * ToolListRequest sends.
     */
    inner class ToolListTracker {
        fun track(): ViewLog {
            return ViewLog.create(getSpaceId(), LinkLog.create("toollist", "set"))
        }
    }

    inner class ToolListRequest {
        /**
         * Differs from track() only in that it also passes getPageParams() to ViewLog.create.
         */
        fun buildRequest(): ViewLog? {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("toollist", "set"))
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
        /**
         * The "fr" value is fixed to "toollist", so this event takes no input.
         */
        fun login(): CustomEvent =
                CustomEvent.create("login", object : HashMap<String, String?>() {
                    init {
                        put("fr", "toollist")
                    }
                })
    }

}
