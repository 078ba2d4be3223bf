package jp.co.weltalin.android.yjtop.servicelogger.screen.weather

import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Locale
import wl.Beaconer
import wl.PageParam
import wl.ScreenLink
import wl.ServiceLoggerScreenLink
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

class WeatherRadarScreen : Screen() {

    companion object {
        /**
         * One map is shared by every instance and returned as is from defaultParams, so a change
         * to it reaches every radar screen.
         */
        private val DEFAULT_PARAMS: MutableMap<String, String> = mutableMapOf(
            "pagetype" to "detail",
            "conttype" to "zmradar"
        )
    }

    /**
     * Holds s_ref and s_mode. It is never cleared, so a value set once stays on every later log
     * call of this instance.
     */
    private val extraParams: MutableMap<String, String> = mutableMapOf()

    override fun defaultParams(): Map<String, String> {
        return DEFAULT_PARAMS
    }

    override fun getPageParams(): Map<String, String> {
        // Copies super.getPageParams() into extraParams on each call, so on a shared key the value from
        // super wins over the setters. The map returned is extraParams itself, not a copy, so a
        // later setter call also changes a map a caller already holds.
        return extraParams.apply { putAll(super.getPageParams()) }
    }

    /**
     * Replaces any earlier s_ref value; setMapMode does the same for s_mode.
     */
    fun setSourceRef(from: String) {
        extraParams.put("s_ref", from)
    }

    fun setMapMode(layer: String) {
        extraParams.put("s_mode", layer)
    }

    val serviceClicksProperty = ServiceClickLogger()
    val beaconClicksProperty = ClickBeaconer()

    object ParamFactory {
        fun bottomSheetState(
            state: Int
        ) = PageParam.create(
            "zmrdr_bottom",
            mutableMapOf(
                "action" to when (state) {
                    // Only the expanded, collapsed and half-expanded states get a name. Dragging,
                    // settling, hidden or any other value is sent as "unknown".
                    BottomSheetBehavior.STATE_EXPANDED -> "large"
                    BottomSheetBehavior.STATE_COLLAPSED -> "small"
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> "medium"
                    else -> "unknown"
                }
            )
        )

        fun notice(
            url: String
        ) = PageParam.create(
            "zmrdr_notice",
            mutableMapOf("link" to url)
        )

        fun sliderDate(
            date: String
        ) = PageParam.create(
            "zmrdr_slider",
            mutableMapOf("slide_dt" to date)
        )

        // Sends the same action words as bottomSheetState, but under "wdrdr_bottom" and taken from
        // the enum rather than a raw sheet state.
        fun bottomSheet(state: WeatherRadarScreen.BottomSheetSizeType) = PageParam.create(
            "wdrdr_bottom",
            mutableMapOf("action" to state.value)
        )

        // Shares the "wdrdr_map" name with zoomMap; only the key, "model" or "zoom", tells the two
        // apart.
        fun modelMap(model: WeatherRadarScreen.ModelType) = PageParam.create(
            "wdrdr_map",
            mutableMapOf("model" to model.value)
        )

        fun zoomMap(zoom: Double) = PageParam.create(
            "wdrdr_map",
            mutableMapOf("zoom" to String.format(Locale.JAPAN, "%.1f", zoom))
        )
    }

    /**
     * Click logs that carry the screen params. Each call goes through getPageParams(), so it also merges
     * super.getPageParams() into extraParams.
     */
    inner class ServiceClickLogger {
        fun logHere() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_act", "here")
        )

        fun logMinus() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_act", "minus")
        )

        fun logPs() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_act", "ps")
        )

        fun logPly() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_act", "ply")
        )

        fun logPlus() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_act", "plus")
        )

        fun logSlider() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_act", "slider")
        )

        fun logTime() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_act", "time")
        )

        fun logBack() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_head", "back")
        )

        fun logWeather() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_head", "wth")
        )

        fun logAbout() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("mbx_info", "about")
        )

        fun logThunder() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_tab", "thunder")
        )

        fun logRaincloud() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam(
                "zmrdr_tab",
                "raincloud"
            )
        )

        fun logSnow() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_tab", "snow")
        )

        /**
         * 台風
         */
        fun logTyphoon() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_tab", "typhoon")
        )

        fun logWind() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_tab", "wind")
        )

        fun logCourse() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_typhoon", "course")
        )

        fun logTyphoonInfo() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("zmrdr_typhoon", "info")
        )

        /**
         * The Wd variants send the same action words under "wdrdr_act" instead of "zmrdr_act".
         */
        fun logWdHere() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("wdrdr_act", "here")
        )

        fun logWdMinus() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("wdrdr_act", "minus")
        )

        fun logWdPs() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("wdrdr_act", "ps")
        )

        fun logWdPly() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("wdrdr_act", "ply")
        )

        fun logWdPlus() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("wdrdr_act", "plus")
        )

        fun logWdSlider() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("wdrdr_act", "slider")
        )

        fun logWdTime() = ServiceLoggerScreenLink.linkByClick(
            getSpaceId(),
            getPageParams(),
            ScreenLink.createLinkParam("wdrdr_act", "time")
        )
    }

    /**
     * Uses the same link names as ServiceClickLogger, but sends only the link param and no screen
     * params.
     */
    inner class ClickBeaconer {
        fun clickHere() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_act", "here")
        )

        fun clickMinus() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_act", "minus")
        )

        fun clickPs() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_act", "ps")
        )

        fun clickPly() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_act", "ply")
        )

        fun clickPlus() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_act", "plus")
        )

        fun clickSlider() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_act", "slider")
        )

        fun clickTime() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_act", "time")
        )

        fun clickBack() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_head", "back")
        )

        fun clickWeather() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_head", "wth")
        )

        fun clickAbout() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("mbx_info", "about")
        )

        fun clickThunder() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_tab", "thunder")
        )

        fun clickRaincloud() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_tab", "raincloud")
        )

        fun clickSnow() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_tab", "snow")
        )

        /**
         * 台風
         */
        fun clickTyphoon() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_tab", "typhoon")
        )

        fun clickWind() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_tab", "wind")
        )

        fun clickCourse() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_typhoon", "course")
        )

        fun clickTyphoonInfo() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("zmrdr_typhoon", "info")
        )

        fun clickWdHere() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("wdrdr_act", "here")
        )

        fun clickWdMinus() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("wdrdr_act", "minus")
        )

        fun clickWdPs() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("wdrdr_act", "ps")
        )

        fun clickWdPly() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("wdrdr_act", "ply")
        )

        fun clickWdPlus() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("wdrdr_act", "plus")
        )

        fun clickWdSlider() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("wdrdr_act", "slider")
        )

        fun clickWdTime() = Beaconer.linkByClick(
            getSpaceId(),
            ScreenLink.createLinkParam("wdrdr_act", "time")
        )
    }

    /**
     * 地図のモデル種類
     */
    enum class ModelType(val value: String) {
        /**
         * value is the string sent in the "model" param, so renaming it changes the logged data.
         */
        GSM("gsm"),
        MSM("msm");
    }

    /**
     * ボトムシートのサイズ
     */
    enum class BottomSheetSizeType(val value: String) {
        /**
         * value is sent as "action" and matches the words bottomSheetState uses for the same
         * sizes.
         */
        Large("large"),
        Medium("medium"),
        Small("small");
    }
}
