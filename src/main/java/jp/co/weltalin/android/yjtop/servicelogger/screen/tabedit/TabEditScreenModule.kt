package jp.co.weltalin.android.yjtop.servicelogger.screen.tabedit

import logs.Beacon
import logs.CustomEvent
import logs.ItemLog
import logs.LinkLog
import screens.ScreenModule

class TabEditScreenModule : ScreenModule() {

    /**
     * A null guide tab id is sent as an empty "gd_tab" value, so the key is always present.
     */
    fun buildFinishLog(guideTabId: String?) =
            LinkLog.ServiceEventInfoFactory.createWithParams(
                    "tabedit",
                    "finish",
                    "0",
                    mapOf("gd_tab" to guideTabId.orEmpty())
            )

    enum class From(val value: String) {
        TUTORIAL("tutorial"),
    }

    object TabEditEventLogs {

        fun tapAdd(): CustomEvent = CustomEvent.createV2("tab_edit", "act", "add_tap")
        fun tapDelete(): CustomEvent = CustomEvent.createV2("tab_edit", "act", "delete")

        fun editResult(isComplete: Boolean,
                       after: List<String>,
                       before: List<String>,
                       fr: From?): CustomEvent {
            // Lists are comma-joined in their order, e.g. ["a","b"] gives "a,b"; an empty list
            // gives an empty value.
            val params = mutableMapOf(
                    "result" to (if (isComplete) "done" else "error"),
                    "after" to after.joinToString(","),
                    "before" to before.joinToString(",")
            )
            // "fr" is left out entirely when no source is given.
            if (fr != null) {
                params["fr"] = fr.value
            }
            return CustomEvent.createWithParams("tab_custom", params)
        }

        fun tapSort(): CustomEvent = CustomEvent.createV2("tab_edit", "act", "sort")
    }

    inner class ScreenViewLogs {

        fun viewLogin(): Beacon = Beacon.fromItemLog(beaconLogs.sendLogin())
        /**
         * Wraps the same ItemLog that sendFinish builds, so view and send carry identical finish
         * info.
         */
        fun viewGuideTab(guideTabId: String?): Beacon = Beacon.fromItemLog(beaconLogs.sendFinish(guideTabId))
    }

    inner class BeaconLogs {
        fun sendLogin(): ItemLog =
                ItemLog.ScreenEventFactory.create(beaconer(), params(), LinkLog.ServiceEventInfoFactory.create("tabedit", "login"))

        fun sendFinish(guideTabId: String?): ItemLog =
                ItemLog.ScreenEventFactory.create(beaconer(), params(), buildFinishLog(guideTabId))

    }

    val beaconLogs = BeaconLogs()
    val viewLogs = ScreenViewLogs()
}
