/*
 * Builds the log objects for the tool list screen: a login custom event tagged with fr "toollist",
 * and a ClickLog and a ViewLog for the "set" link, both built with the Screen base's space id.
 * getParams returns a single map held in the companion object, so every instance shares it.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.toollist

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

class ToolListScreen : Screen() {

    override fun getParams(): Map<String, String> = params

    object EventLogs {

        /**
         * The anonymous HashMap subclass fills itself in its init block, and its value type allows
         * null.
         */
        fun login(): CustomEvent = CustomEvent.create("login", object : HashMap<String, String?>() {

            init {
                put("fr", "toollist")
            }
        })
    }

    inner class ScreenViewLogs {

        /**
         * This ClickLog is built directly from the space id and its own LinkLog rather than by
         * wrapping the beacon's ViewLog.
         */
        fun viewSet(): ClickLog = ClickLog.create(getSpaceId(), LinkLog.create("toollist", "set"))
    }

    inner class BeaconLogs {

        fun sendSet(): ViewLog =
                ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("toollist", "set"))
    }

    val beaconLogs = BeaconLogs()
    val viewLogs = ScreenViewLogs()

    companion object {

        private val params = object : HashMap<String, String>() {

            init {
                put("pagetype", "list")
                put("conttype", "srvlst")
            }
        }
    }
}
