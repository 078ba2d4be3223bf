package jp.co.weltalin.android.yjtop.servicelogger.screen.search.searchbottomsheet

import logs.Beacon
import logs.ItemLog
import logs.LinkLog
import screens.ScreenModule

class SearchBottomSheetScreenModule : ScreenModule() {
    enum class LaunchFrom(val value: String) {
        CUSTOM_VALUE_DIRECT("direct"),
        CUSTOM_VALUE_SLCT("slct"),
        CUSTOM_VALUE_CLPB("clpb"),
        CUSTOM_VALUE_OTHER("other"),
    }

    enum class Seat(val value: String) {
        CUSTOM_VALUE_DEPLOY("deploy"),
        CUSTOM_VALUE_FOLD("fold"),
        /**
         * Still sends a "seat" key, with an empty string as its value.
         */
        NONE(""),
    }

    /**
     * Every event shares the "inst_srch" section and differs only by slk. Position defaults to 0,
     * so every event except suggest logs "0".
     */
    private fun buildSearchEvent(slk: String, launchFrom: LaunchFrom, seat: Seat, pos: Int = 0) = LinkLog.create("inst_srch", slk, pos.toString(), mapOf("launch" to launchFrom.value, "seat" to seat.value))

    /**
     * Each call builds a new Beacon from beaconer() and the link log.
     */
    inner class BeaconEvents {
        fun textEvent(launch: LaunchFrom, seat: Seat): Beacon = Beacon.BeaconEventFactory.create(
                beaconer(),
                buildSearchEvent("text", launch, seat)
        )

        fun suggestEvent(launch: LaunchFrom, seat: Seat, pos: Int): Beacon = Beacon.BeaconEventFactory.create(
                beaconer(),
                buildSearchEvent("suggest", launch, seat, pos)
        )

        fun closeEvent(launch: LaunchFrom, seat: Seat): Beacon = Beacon.BeaconEventFactory.create(
                beaconer(),
                buildSearchEvent("close", launch, seat)
        )

        fun newWindowEvent(launch: LaunchFrom, seat: Seat): Beacon = Beacon.BeaconEventFactory.create(
                beaconer(),
                buildSearchEvent("new_win", launch, seat)
        )
    }

    /**
     * Same link logs as BeaconEvents, but params() is also passed to the factory.
     */
    inner class ParamEvents {
        fun textEvent(launch: LaunchFrom, seat: Seat): ItemLog = ItemLog.ScreenEventFactory.create(
                beaconer(),
                params(),
                buildSearchEvent("text", launch, seat)
        )

        /**
         * pos is sent as text, so 3 becomes "3".
         */
        fun suggestEvent(launch: LaunchFrom, seat: Seat, pos: Int): ItemLog = ItemLog.ScreenEventFactory.create(
                beaconer(),
                params(),
                buildSearchEvent("suggest", launch, seat, pos)
        )

        fun closeEvent(launch: LaunchFrom, seat: Seat): ItemLog = ItemLog.ScreenEventFactory.create(
                beaconer(),
                params(),
                buildSearchEvent("close", launch, seat)
        )

        fun newWindowEvent(launch: LaunchFrom, seat: Seat): ItemLog = ItemLog.ScreenEventFactory.create(
                beaconer(),
                params(),
                buildSearchEvent("new_win", launch, seat)
        )
    }

    val paramEvents = ParamEvents()

    val beaconEvents = BeaconEvents()

    companion object
}
