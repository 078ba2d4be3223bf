/*
 * Builds the "cancel" link logs for the tool setting screen under the "tooledit" name. getParams
 * returns a companion-held map that has the same values as ToolListScreen's but is a separate
 * instance.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.toollist

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

class ToolSettingScreen : Screen() {

    override fun getParams(): Map<String, String> = params

    inner class ScreenViewLogs {

        /**
         * sendCancel builds an equal "tooledit"/"cancel" link on its own, so a change to one link
         * must be made in both places.
         */
        fun viewCancel(): ClickLog = ClickLog.create(getSpaceId(), LinkLog.create("tooledit", "cancel"))
    }

    inner class BeaconLogs {

        fun sendCancel(): ViewLog =
                ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("tooledit", "cancel"))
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
