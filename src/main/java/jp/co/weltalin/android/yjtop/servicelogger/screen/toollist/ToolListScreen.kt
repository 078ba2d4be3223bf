package jp.co.weltalin.android.yjtop.servicelogger.screen.toollist

import logs.Beacon
import logs.CustomEvent
import logs.ItemLog
import logs.LinkLog
import screens.Screen

class ToolListScreen : Screen() {

    override fun screenParams(): Map<String, String> = params

    object EventLogs {

        /**
         * The source is fixed to "toollist" for every login event.
         */
        fun login(): CustomEvent = CustomEvent.createWithParams("login", object : HashMap<String, String?>() {

            init {
                put("fr", "toollist")
            }
        })
    }

    inner class ScreenViewLogs {

        /**
         * Uses the same "toollist"/"set" link as sendSet.
         */
        fun viewSet(): Beacon = Beacon.create(beaconer(), LinkLog.ServiceEventInfoFactory.create("toollist", "set"))
    }

    inner class BeaconLogs {

        fun sendSet(): ItemLog =
                ItemLog.ScreenEventFactory.create(beaconer(), params(), LinkLog.ServiceEventInfoFactory.create("toollist", "set"))
    }

    val beaconLogs = BeaconLogs()
    val viewLogs = ScreenViewLogs()

    companion object {

        // One map shared by every instance; screenParams returns this map itself rather than a
        // copy.
        private val params = object : HashMap<String, String>() {

            init {
                put("pagetype", "list")
                put("conttype", "srvlst")
            }
        }
    }
}
