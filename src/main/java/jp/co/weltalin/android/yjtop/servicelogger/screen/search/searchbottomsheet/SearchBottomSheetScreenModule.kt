/*
 * Builds the click and view log entries for actions in the search bottom sheet. Every entry wraps
 * a LinkLog under the "inst_srch" key, together with an action string, a position and the launch
 * and seat values. BeaconEvents returns ClickLog entries. ParamEvents builds the same link logs
 * but returns ViewLog entries that also carry the page params. Both inner classes read
 * getSpaceId() and getPageParams() from this module each time they build an entry, so an entry
 * reflects the module's state at that call.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.search.searchbottomsheet

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

class SearchBottomSheetScreenModule : ScreenModule() {
    enum class LaunchFrom(val value: String) {
        CUSTOM_VALUE_DIRECT("direct"),
        CUSTOM_VALUE_SLCT("slct"),
        CUSTOM_VALUE_CLPB("clpb"),
        CUSTOM_VALUE_OTHER("other"),
    }

    /**
     * NONE sends an empty string, but the "seat" key is still put in the map.
     */
    enum class Seat(val value: String) {
        CUSTOM_VALUE_DEPLOY("deploy"),
        CUSTOM_VALUE_FOLD("fold"),
        NONE(""),
    }

    /**
     * pos defaults to 0, so every action except suggest sends "0" as its position; suggestEvent
     * with pos 3 sends "3".
     */
    private fun buildSearchEvent(slk: String, launchFrom: LaunchFrom, seat: Seat, pos: Int = 0) = LinkLog.create("inst_srch", slk, pos.toString(), mapOf("launch" to launchFrom.value, "seat" to seat.value))

    /**
     * Each call builds a new ClickLog from getSpaceId() and the link log.
     */
    inner class BeaconEvents {
        fun textEvent(launch: LaunchFrom, seat: Seat): ClickLog = ClickLog.create(
                getSpaceId(),
                buildSearchEvent("text", launch, seat)
        )

        fun suggestEvent(launch: LaunchFrom, seat: Seat, pos: Int): ClickLog = ClickLog.create(
                getSpaceId(),
                buildSearchEvent("suggest", launch, seat, pos)
        )

        fun closeEvent(launch: LaunchFrom, seat: Seat): ClickLog = ClickLog.create(
                getSpaceId(),
                buildSearchEvent("close", launch, seat)
        )

        fun newWindowEvent(launch: LaunchFrom, seat: Seat): ClickLog = ClickLog.create(
                getSpaceId(),
                buildSearchEvent("new_win", launch, seat)
        )
    }

    /**
     * Same link logs as BeaconEvents, but getPageParams() is also passed to the factory.
     */
    inner class ParamEvents {
        fun textEvent(launch: LaunchFrom, seat: Seat): ViewLog = ViewLog.create(
                getSpaceId(),
                getPageParams(),
                buildSearchEvent("text", launch, seat)
        )

        /**
         * This is the only ParamEvents method that passes a caller-supplied position.
         */
        fun suggestEvent(launch: LaunchFrom, seat: Seat, pos: Int): ViewLog = ViewLog.create(
                getSpaceId(),
                getPageParams(),
                buildSearchEvent("suggest", launch, seat, pos)
        )

        fun closeEvent(launch: LaunchFrom, seat: Seat): ViewLog = ViewLog.create(
                getSpaceId(),
                getPageParams(),
                buildSearchEvent("close", launch, seat)
        )

        fun newWindowEvent(launch: LaunchFrom, seat: Seat): ViewLog = ViewLog.create(
                getSpaceId(),
                getPageParams(),
                buildSearchEvent("new_win", launch, seat)
        )
    }

    /**
     * Each property is created once per module instance, and because the class is inner, its calls
     * use this module's space id and page params.
     */
    val paramEvents = ParamEvents()

    val beaconEvents = BeaconEvents()

    companion object
}
