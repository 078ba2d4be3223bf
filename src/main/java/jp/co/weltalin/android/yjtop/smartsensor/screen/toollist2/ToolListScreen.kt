package jp.co.weltalin.android.yjtop.smartsensor.screen.toollist2

import jp.co.weltalin.android.yjtop.smartsensor.event.ActionEvent
import jp.co.weltalin.android.yjtop.smartsensor.event.ClickTarget
import jp.co.weltalin.android.yjtop.smartsensor.event.EventLog
import jp.co.weltalin.android.yjtop.smartsensor.event.ListEvent
import jp.co.weltalin.android.yjtop.smartsensor.base.BaseScreen

class ToolListScreen: BaseScreen() {

    /**
     * The senders are inner classes, so beaconer() and params() are resolved against this screen
     * instance.
     */
    val screenLogSender = ScreenLogSender()

    val beaconLogSender = BeaconLogSender()

    override fun getScreenId(): String {
        return "2080371683"
    }

    override fun getContentId(): String {
        return "2080511208"
    }

    override fun isRootScreen(): Boolean {
        return true
    }

    override fun isModal(): Boolean {
        return false
    }

    override fun getParams(): Map<String, String> {
        return defaultParams
    }

    inner class ScreenLogSender {
        fun buildScreenLog(): ListEvent {
            // Uses the same ClickTarget as buildBeaconLog, so both events name one link.
            return ListEvent.create(beaconer(), params(), ClickTarget.create("toollist", "set"))
        }
    }

    inner class BeaconLogSender {
        fun buildBeaconLog(): ActionEvent {
            return ActionEvent.create(beaconer(), ClickTarget.create("toollist", "set"))
        }
    }

    object EventLogs {
        /**
         * A new map is built on each call; "fr" records that login started from the tool list.
         */
        fun login() = EventLog.create(
                "login",
                object: HashMap<String?, String?>() {
                    init {
                        put("fr", "toollist")
                    }
                }
        )
    }

    companion object {
        /**
         * Built once and shared by every instance; getParams hands out this same map, so it must
         * not be changed.
         */
        private val defaultParams = object: HashMap<String, String>() {
            init {
                put("pagetype", "list")
                put("conttype", "srvlst")
            }
        }
    }
}
