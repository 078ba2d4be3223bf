/*
 * Describes the tool list screen for logging and builds its log records. The screen returns fixed
 * page and space IDs and a constant parameter map. Two inner sender objects build a view log and a
 * click log, each from this screen's space ID and the same link. A nested object builds a login
 * custom event. Nothing is sent here; callers take the built logs.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.toollist2

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

class ToolListScreen: Screen() {

    /**
     * The senders are inner classes, so getSpaceId() and getPageParams() are resolved against this screen
     * instance.
     */
    val screenLogSender = ScreenLogSender()

    /**
     * Also an inner class, so buildBeaconLog reads this screen's getSpaceId().
     */
    val beaconLogSender = BeaconLogSender()

    override fun getPageId(): String {
        return "2080371683"
    }

    override fun getSpaceId(): String {
        return "2080511208"
    }

    override fun isRecordable(): Boolean {
        return true
    }

    override fun isOneShot(): Boolean {
        return false
    }

    override fun getParams(): Map<String, String> {
        return defaultParams
    }

    inner class ScreenLogSender {
        fun buildScreenLog(): ViewLog {
            // Uses the same LinkLog as buildBeaconLog, so both events name one link.
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("toollist", "set"))
        }
    }

    inner class BeaconLogSender {
        /**
         * Unlike the view log, the click log carries only the space ID and the link, with no page
         * parameters.
         */
        fun buildBeaconLog(): ClickLog {
            return ClickLog.create(getSpaceId(), LinkLog.create("toollist", "set"))
        }
    }

    /**
     * A plain nested object, not an inner class, so it can reach neither the screen instance nor
     * its IDs; the login event carries only its name and the fr entry.
     */
    object EventLogs {
        fun login() = CustomEvent.create(
                "login",
                object: HashMap<String, String?>() {
                    init {
                        put("fr", "toollist")
                    }
                }
        )
    }

    companion object {
        /**
         * Shared by all instances and returned as is by getParams.
         */
        private val defaultParams = object: HashMap<String, String>() {
            init {
                put("pagetype", "list")
                put("conttype", "srvlst")
            }
        }
    }
}
