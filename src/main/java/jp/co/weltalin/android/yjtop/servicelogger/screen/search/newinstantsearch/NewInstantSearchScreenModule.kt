/*
 * Builds click and view logging beacons for the instant search screen, all under the same link
 * name and each tagged with how the screen was launched and the seat state. Each of four actions
 * (text, suggest, new window, close) has a click method and a view method with matching slk
 * values. Every method funnels through buildBeacon, which turns the enums and a position into a
 * LinkLog. The two inner factories read the space id from the ScreenModule base at call time, and
 * only click logs add its page params.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.search.newinstantsearch

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

class NewInstantSearchScreenModule : ScreenModule() {

    companion object {}

    /**
     * buildBeacon sends each constant's value string as the launch parameter, not the enum name.
     */
    enum class LaunchFrom(val value: String) {
        CUSTOM_VALUE_DIRECT("direct"),
        CUSTOM_VALUE_UNIT("unit"),
        CUSTOM_VALUE_SLCT("slct"),
        CUSTOM_VALUE_CLPB("clpb"),
        CUSTOM_VALUE_OTHER("other")
    }

    enum class Seat(val value: String) {
        CUSTOM_VALUE_DEPLOY("deploy"),
        CUSTOM_VALUE_FOLD("fold"),
        NONE("")
    }

    /**
     * The position defaults to 0 and is sent as a string. For example, a suggest beacon with
     * DIRECT, FOLD and clk 3 becomes LinkLog.create("inst_srch", "suggest", "3", launch=direct,
     * seat=fold).
     */
    private fun buildBeacon(
            slk: String,
            launchFrom: LaunchFrom,
            seat: Seat,
            pos: Int = 0
    ): LinkLog {
        return LinkLog.create(
                "inst_srch",
                slk,
                pos.toString(),
                mapOf("launch" to launchFrom.value, "seat" to seat.value)
        )
    }

    /**
     * Created once with the module; each call still reads getSpaceId() and getPageParams() at that
     * moment.
     */
    val clickBeaconFactory = ClickBeaconFactory()
    /**
     * This is an inner class so it can use the module's getSpaceId() and getPageParams().
     */
    inner class ClickBeaconFactory {
        fun logText(launchFrom: LaunchFrom, seat: Seat): ClickLog {
            return ClickLog.create(
                    getSpaceId(),
                    getPageParams(),
                    buildBeacon(
                            slk = "text",
                            launchFrom = launchFrom,
                            seat = seat
                    )
            )
        }

        // clk is passed as the beacon position; the other click methods leave it at the default 0.
        fun logSuggest(launchFrom: LaunchFrom, seat: Seat, clk: Int): ClickLog {
            return ClickLog.create(
                    getSpaceId(),
                    getPageParams(),
                    buildBeacon(
                            slk = "suggest",
                            launchFrom = launchFrom,
                            seat = seat,
                            pos = clk
                    )
            )
        }

        fun logNewWindow(launchFrom: LaunchFrom, seat: Seat): ClickLog {
            return ClickLog.create(
                    getSpaceId(),
                    getPageParams(),
                    buildBeacon(
                            slk = "new_win",
                            launchFrom = launchFrom,
                            seat = seat
                    )
            )
        }

        fun logClose(launchFrom: LaunchFrom, seat: Seat): ClickLog {
            return ClickLog.create(
                    getSpaceId(),
                    getPageParams(),
                    buildBeacon(
                            slk = "close",
                            launchFrom = launchFrom,
                            seat = seat
                    )
            )
        }
    }

    val viewBeaconFactory = ViewBeaconFactory()
    /**
     * View beacons are built without getPageParams(), unlike click beacons. They use the same slk names
     * as the click beacons, so each view log pairs with its click log.
     */
    inner class ViewBeaconFactory {
        fun logText(launchFrom: LaunchFrom, seat: Seat): ViewLog {
            return ViewLog.create(
                    getSpaceId(),
                    buildBeacon(
                            slk = "text",
                            launchFrom = launchFrom,
                            seat = seat
                    )
            )
        }

        // clk fills the position exactly as in the click factory's logSuggest, so both logs carry
        // the same position string.
        fun logSuggest(launchFrom: LaunchFrom, seat: Seat, clk: Int): ViewLog {
            return ViewLog.create(
                    getSpaceId(),
                    buildBeacon(
                            slk = "suggest",
                            launchFrom = launchFrom,
                            seat = seat,
                            pos = clk
                    )
            )
        }

        fun logNewWindow(launchFrom: LaunchFrom, seat: Seat): ViewLog {
            return ViewLog.create(
                    getSpaceId(),
                    buildBeacon(
                            slk = "new_win",
                            launchFrom = launchFrom,
                            seat = seat
                    )
            )
        }

        fun logClose(launchFrom: LaunchFrom, seat: Seat): ViewLog {
            return ViewLog.create(
                    getSpaceId(),
                    buildBeacon(
                            slk = "close",
                            launchFrom = launchFrom,
                            seat = seat
                    )
            )
        }
    }
}
