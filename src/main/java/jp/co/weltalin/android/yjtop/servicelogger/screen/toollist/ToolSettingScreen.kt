package jp.co.weltalin.android.yjtop.servicelogger.screen.toollist

import logs.Beacon
import logs.ItemLog
import logs.LinkLog
import screens.Screen

class ToolSettingScreen : Screen() {

    override fun screenParams(): Map<String, String> = params

    inner class ScreenViewLogs {

        /**
         * Logged under "tooledit", matching sendCancel.
         */
        fun viewCancel(): Beacon = Beacon.create(beaconer(), LinkLog.ServiceEventInfoFactory.create("tooledit", "cancel"))
    }

    inner class BeaconLogs {

        fun sendCancel(): ItemLog =
                ItemLog.ScreenEventFactory.create(beaconer(), params(), LinkLog.ServiceEventInfoFactory.create("tooledit", "cancel"))
    }

    val beaconLogs = BeaconLogs()
    val viewLogs = ScreenViewLogs()

    companion object {

        // Same page and content type values as ToolListScreen; one map shared by every instance.
        private val params = object : HashMap<String, String>() {

            init {
                put("pagetype", "list")
                put("conttype", "srvlst")
            }
        }
    }
}
