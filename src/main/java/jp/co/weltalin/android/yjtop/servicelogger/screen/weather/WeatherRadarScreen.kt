/*
 * Builds the logging data for a radar map screen: fixed params from getParams, page params merged
 * from the setters and the base Screen, and ready-made event objects for user actions. The setters
 * fill extraParams, and each ServiceClickLogger call reads it back through getPageParams, so a
 * source ref or map mode set before a tap appears in that tap's log. ClickBeaconer builds the same
 * section and link pairs as ServiceClickLogger but passes only the space id, so its logs carry no
 * page params. ParamFactory keeps no state and turns bottom sheet states, URLs, dates, model types
 * and zoom levels into CustomEvent objects.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.weather

import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Locale
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

class WeatherRadarScreen : Screen() {

    companion object {
        /**
         * One map is shared by every instance and returned as is from getParams, so a change
         * to it reaches every radar screen.
         */
        private val DEFAULT_PARAMS: MutableMap<String, String> = mutableMapOf(
            "pagetype" to "detail",
            "conttype" to "zmradar"
        )
    }

    /**
     * Filled by setSourceRef, setMapMode and every getPageParams call. Nothing in this class
     * removes a key, so a value stays until it is overwritten.
     */
    private val extraParams: MutableMap<String, String> = mutableMapOf()

    /**
     * pagetype and conttype are the same for every instance and never depend on the setters.
     */
    override fun getParams(): Map<String, String> {
        return DEFAULT_PARAMS
    }

    override fun getPageParams(): Map<String, String> {
        // Copies super.getPageParams() into extraParams on each call, so on a shared key the value from
        // super wins over the setters. The map returned is extraParams itself, not a copy, so a
        // later setter call also changes a map a caller already holds.
        return extraParams.apply { putAll(super.getPageParams()) }
    }

    /**
     * Overwrites any earlier s_ref. If super.getPageParams() also has s_ref, the next
     * getPageParams call replaces this value.
     */
    fun setSourceRef(from: String) {
        extraParams.put("s_ref", from)
    }

    /**
     * Works like setSourceRef for the s_mode key, including losing to a value from super on the
     * next merge.
     */
    fun setMapMode(layer: String) {
        extraParams.put("s_mode", layer)
    }

    /**
     * Both are inner instances, so their methods read getSpaceId() from this screen each time they
     * run, not once when the screen is built.
     */
    val serviceClicks = ServiceClickLogger()
    val beaconClicks = ClickBeaconer()

    /**
     * Each builder makes a new mutable map per call, so events built here share no state with each
     * other or with the screen.
     */
    object ParamFactory {
        // Maps a BottomSheetBehavior state Int to an action word. Any other state, such as
        // STATE_DRAGGING, STATE_SETTLING or STATE_HIDDEN, gives "unknown". For example,
        // STATE_HALF_EXPANDED yields action "medium" under event zmrdr_bottom.
        fun bottomSheetState(
            state: Int
        ) = CustomEvent.create(
            "zmrdr_bottom",
            mutableMapOf(
                "action" to when (state) {
                    BottomSheetBehavior.STATE_EXPANDED -> "large"
                    BottomSheetBehavior.STATE_COLLAPSED -> "small"
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> "medium"
                    else -> "unknown"
                }
            )
        )

        // The url is stored under link unchanged, and nothing checks it for empty.
        fun notice(
            url: String
        ) = CustomEvent.create(
            "zmrdr_notice",
            mutableMapOf("link" to url)
        )

        // The date string is passed through as given, with no parsing or format check.
        fun sliderDate(
            date: String
        ) = CustomEvent.create(
            "zmrdr_slider",
            mutableMapOf("slide_dt" to date)
        )

        // Uses the same action words as bottomSheetState but takes them from the enum, under event
        // wdrdr_bottom, so there is no "unknown" case.
        fun bottomSheet(state: WeatherRadarScreen.BottomSheetSizeType) = CustomEvent.create(
            "wdrdr_bottom",
            mutableMapOf("action" to state.value)
        )

        // Shares the event name wdrdr_map with zoomMap. Only the key, model or zoom, tells the two
        // apart.
        fun modelMap(model: WeatherRadarScreen.ModelType) = CustomEvent.create(
            "wdrdr_map",
            mutableMapOf("model" to model.value)
        )

        // Formats to one decimal place with the fixed Locale.JAPAN, so the device locale cannot
        // change the separator. For example, 12.34 becomes "12.3" and 7.0 becomes "7.0".
        fun zoomMap(zoom: Double) = CustomEvent.create(
            "wdrdr_map",
            mutableMapOf("zoom" to String.format(Locale.JAPAN, "%.1f", zoom))
        )
    }

    /**
     * Click logs that carry the screen params. Each call goes through getPageParams(), so it also merges
     * super.getPageParams() into extraParams.
     */
    inner class ServiceClickLogger {
        /**
         * Each method pairs a section name with a link name. ClickBeaconer uses the same pair in
         * its method of the matching name.
         */
        fun logHere() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_act", "here")
        )

        fun logMinus() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_act", "minus")
        )

        fun logPs() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_act", "ps")
        )

        fun logPly() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_act", "ply")
        )

        fun logPlus() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_act", "plus")
        )

        fun logSlider() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_act", "slider")
        )

        fun logTime() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_act", "time")
        )

        /**
         * Header links use the section zmrdr_head. Neither back nor wth has a Wd counterpart in
         * this class.
         */
        fun logBack() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_head", "back")
        )

        fun logWeather() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_head", "wth")
        )

        /**
         * The only link here whose section is mbx_info.
         */
        fun logAbout() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("mbx_info", "about")
        )

        /**
         * The five tab links, thunder, raincloud, snow, typhoon and wind, all share the section
         * zmrdr_tab.
         */
        fun logThunder() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_tab", "thunder")
        )

        fun logRaincloud() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create(
                "zmrdr_tab",
                "raincloud"
            )
        )

        fun logSnow() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_tab", "snow")
        )

        /**
         * 台風
         */
        fun logTyphoon() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_tab", "typhoon")
        )

        fun logWind() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_tab", "wind")
        )

        /**
         * Course and info share the section zmrdr_typhoon.
         */
        fun logCourse() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_typhoon", "course")
        )

        fun logTyphoonInfo() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("zmrdr_typhoon", "info")
        )

        /**
         * From here on, the methods repeat the seven zmrdr_act links under the section wdrdr_act.
         */
        fun logWdHere() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("wdrdr_act", "here")
        )

        fun logWdMinus() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("wdrdr_act", "minus")
        )

        fun logWdPs() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("wdrdr_act", "ps")
        )

        fun logWdPly() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("wdrdr_act", "ply")
        )

        fun logWdPlus() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("wdrdr_act", "plus")
        )

        fun logWdSlider() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("wdrdr_act", "slider")
        )

        fun logWdTime() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("wdrdr_act", "time")
        )
    }

    /**
     * Builds each ClickLog from the space id and link only. getPageParams is never called here, so
     * these methods neither read extraParams nor merge into it.
     */
    inner class ClickBeaconer {
        fun clickHere() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_act", "here")
        )

        fun clickMinus() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_act", "minus")
        )

        fun clickPs() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_act", "ps")
        )

        fun clickPly() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_act", "ply")
        )

        fun clickPlus() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_act", "plus")
        )

        fun clickSlider() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_act", "slider")
        )

        fun clickTime() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_act", "time")
        )

        fun clickBack() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_head", "back")
        )

        fun clickWeather() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_head", "wth")
        )

        fun clickAbout() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("mbx_info", "about")
        )

        fun clickThunder() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_tab", "thunder")
        )

        fun clickRaincloud() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_tab", "raincloud")
        )

        fun clickSnow() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_tab", "snow")
        )

        /**
         * 台風
         */
        fun clickTyphoon() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_tab", "typhoon")
        )

        fun clickWind() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_tab", "wind")
        )

        fun clickCourse() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_typhoon", "course")
        )

        fun clickTyphoonInfo() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("zmrdr_typhoon", "info")
        )

        /**
         * Like logWdHere onward, these methods repeat the seven zmrdr_act links under wdrdr_act.
         */
        fun clickWdHere() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("wdrdr_act", "here")
        )

        fun clickWdMinus() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("wdrdr_act", "minus")
        )

        fun clickWdPs() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("wdrdr_act", "ps")
        )

        fun clickWdPly() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("wdrdr_act", "ply")
        )

        fun clickWdPlus() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("wdrdr_act", "plus")
        )

        fun clickWdSlider() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("wdrdr_act", "slider")
        )

        fun clickWdTime() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("wdrdr_act", "time")
        )
    }

    /**
     * 地図のモデル種類
     */
    enum class ModelType(val value: String) {
        /**
         * value is the string that modelMap writes under the key model.
         */
        GSM("gsm"),
        MSM("msm");
    }

    /**
     * ボトムシートのサイズ
     */
    enum class BottomSheetSizeType(val value: String) {
        /**
         * value is the action string that bottomSheet writes. It matches the word bottomSheetState
         * uses for the same size.
         */
        Large("large"),
        Medium("medium"),
        Small("small");
    }
}
