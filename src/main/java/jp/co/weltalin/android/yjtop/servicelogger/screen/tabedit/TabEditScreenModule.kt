/*
 * Builds the log objects for the tab edit screen: a finish link log, custom events for the add,
 * delete and sort taps and for edit results, and view logs that use the ScreenModule base's space
 * id and page params. The ClickLogs in ScreenViewLogs wrap the ViewLogs that beaconLogs produces,
 * so each view log reports the same link as its beacon.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.tabedit

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

class TabEditScreenModule : ScreenModule() {

    /**
     * A null guide tab id becomes an empty string through orEmpty, so the "gd_tab" key is always
     * present.
     */
    fun buildFinishLog(guideTabId: String?) =
            LinkLog.createWithParams(
                    "tabedit",
                    "finish",
                    "0",
                    mapOf("gd_tab" to guideTabId.orEmpty())
            )

    enum class From(val value: String) {
        TUTORIAL("tutorial"),
    }

    object TabEditEventLogs {

        fun tapAdd(): CustomEvent = CustomEvent.create("tab_edit", mapOf("act" to "add_tap"))
        fun tapDelete(): CustomEvent = CustomEvent.create("tab_edit", mapOf("act" to "delete"))

        fun editResult(isComplete: Boolean,
                       after: List<String>,
                       before: List<String>,
                       fr: From?): CustomEvent {
            // Each list is joined with commas, so ["a","b"] becomes "a,b" and an empty list
            // becomes "". The result is "done" when isComplete is true and "error" otherwise.
            val params = mutableMapOf(
                    "result" to (if (isComplete) "done" else "error"),
                    "after" to after.joinToString(","),
                    "before" to before.joinToString(",")
            )
            // A null source leaves out the "fr" key rather than sending an empty value.
            if (fr != null) {
                params["fr"] = fr.value
            }
            return CustomEvent.create("tab_custom", params)
        }

        fun tapSort(): CustomEvent = CustomEvent.create("tab_edit", mapOf("act" to "sort"))
    }

    inner class ScreenViewLogs {

        /**
         * Wraps the ViewLog from sendLogin, so the click carries the same "tabedit"/"login" link
         * as the beacon.
         */
        fun viewLogin(): ClickLog = ClickLog.create(beaconLogs.sendLogin())
        /**
         * Wraps the same ViewLog that sendFinish builds, so view and send carry identical finish
         * info.
         */
        fun viewGuideTab(guideTabId: String?): ClickLog = ClickLog.create(beaconLogs.sendFinish(guideTabId))
    }

    inner class BeaconLogs {
        fun sendLogin(): ViewLog =
                ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("tabedit", "login"))

        fun sendFinish(guideTabId: String?): ViewLog =
                ViewLog.create(getSpaceId(), getPageParams(), buildFinishLog(guideTabId))

    }

    /**
     * Both ScreenViewLogs methods read this instance when they are called.
     */
    val beaconLogs = BeaconLogs()
    val viewLogs = ScreenViewLogs()
}
