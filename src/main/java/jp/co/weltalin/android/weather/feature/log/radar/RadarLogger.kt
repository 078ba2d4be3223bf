/*
 * Turns user actions on the radar screen into analytics events, all sent through a Tracker under
 * the fixed page info "detail"/"zmradar". The companion builds every category/action event once,
 * and the logging methods send them one at a time or in batches. The current RadarMode and a
 * one-shot referrer are the shared state. updateMode swaps the tracker for one keyed by the new
 * mode's name and sends a screen view, and logAreaEvents sends the page parameters together with
 * the events for the items shown on screen. The inner loggers read the outer tracker and pageInfo
 * at call time, so they also use the new tracker after a mode change.
 */
package jp.co.weltalin.android.weather.feature.log.radar

import jp.co.weltalin.android.weather.tool.log.tracking.Analytics
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.core.radar.map.wind.WindModel
import jp.co.weltalin.android.weather.tool.util.extension.format
import jp.co.weltalin.android.weather.tool.log.tracking.LogEvent
import jp.co.weltalin.android.weather.tool.log.tracking.PageInfo
import jp.co.weltalin.android.weather.tool.log.tracking.Tracker

class RadarLogger(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * The first argument is the category and the second is the action; the constants are
         * grouped by category.
         */
        private val navShare = LogEvent.create("h_nav", "shr")
        private val navClose = LogEvent.create("h_nav", "cls")

        private val zmPlus = LogEvent.create("zmradar", "plus")
        private val zmMinus = LogEvent.create("zmradar", "minus")
        private val kizashi = LogEvent.create("zmradar", "kizashi")
        private val here = LogEvent.create("zmradar", "here")
        private val copy = LogEvent.create("zmradar", "copy")
        private val zmRedraw = LogEvent.create("zmradar", "redraw")
        private val usage = LogEvent.create("zmradar", "usage")

        private val rain = LogEvent.create("zmradar", "rain")
        private val typhoon = LogEvent.create("zmradar", "typhoon")
        private val wind = LogEvent.create("zmradar", "wind")
        private val light = LogEvent.create("zmradar", "light")
        private val sfall = LogEvent.create("zmradar", "sfall")
        private val snowdepth = LogEvent.create("zmradar", "snowdepth")

        private val addressTap = LogEvent.create("asheet", "address")
        private val ply = LogEvent.create("asheet", "ply")
        private val ps = LogEvent.create("asheet", "ps")
        private val slider = LogEvent.create("asheet", "slider")
        private val tab = LogEvent.create("asheet", "tab")
        private val asheetRedraw = LogEvent.create("asheet", "redraw")

        private val shareImage = LogEvent.create("shr", "image")
        private val shareUrl = LogEvent.create("shr", "url")

        private val rainbowClose = LogEvent.create("rainband", "close")

        private val tutorial1Next = LogEvent.create("tutorial1", "next")
        private val tutorial1Close = LogEvent.create("tutorial1", "close")

        private val tutorial2Next = LogEvent.create("tutorial2", "next")
        private val tutorial2Back = LogEvent.create("tutorial2", "back")
        private val tutorial2Close = LogEvent.create("tutorial2", "close")

        private val tutorial3Next = LogEvent.create("tutorial3", "next")
        private val tutorial3Back = LogEvent.create("tutorial3", "back")
        private val tutorial3Close = LogEvent.create("tutorial3", "close")

        private val addressOk = LogEvent.create("address", "ok")
        private val addressCancel = LogEvent.create("address", "cancel")

        /**
         * This gives the "s_mode" value. The when has no else branch, so adding a RadarMode value
         * stops compilation until it is mapped here and in toModeScreenName.
         */
        private fun RadarMode.toModeLogValue(): String {
            return when (this) {
                RadarMode.RAIN -> "raincloud"
                RadarMode.TYPHOON -> "typhoon"
                RadarMode.WIND -> "wind"
                RadarMode.LIGHTNING -> "lightning"
                RadarMode.RAIN_SNOW -> "snowcloud"
                RadarMode.SNOW_DEPTH -> "snowdepth"
            }
        }

        /**
         * MSM is sent as "1" and GSM as "2" in the "model" parameter of "map_wind".
         */
        private fun WindModel.toWindModelValue(): String {
            return when (this) {
                WindModel.MSM -> "1"
                WindModel.GSM -> "2"
            }
        }

        private fun RadarMode.toModeScreenName(): String {
            return when (this) {
                RadarMode.RAIN -> "radar-raincloud"
                RadarMode.TYPHOON -> "radar-typhoon"
                RadarMode.WIND -> "radar-wind"
                RadarMode.LIGHTNING -> "radar-lightning"
                RadarMode.RAIN_SNOW -> "radar-rainsnow"
                RadarMode.SNOW_DEPTH -> "radar-snowcover"
            }
        }
    }

    /**
     * logValue is sent as the "resize" parameter, from "1" for SMALL up to "4" for FULL.
     */
    enum class ResizeSize(val logValue: String) {
        SMALL("1"),
        MIDDLE("2"),
        LARGE("3"),
        FULL("4")
    }

    /**
     * This is a var because updateMode replaces it. "RAIN" equals RadarMode.RAIN.name, the initial
     * mode. updateMode recreates the tracker only when the mode changes, so this key must stay in
     * step with the initial value of mode.
     */
    private var tracker: Tracker = Tracker.create(application, "RAIN")
    private val pageInfo = PageInfo("detail", "zmradar")

    private var mode = RadarMode.RAIN
    /**
     * The referrer is one-shot: logAreaEvents sends it as "s_ref" only when it is non-empty, then
     * clears it.
     */
    private var referrer = ""

    /**
     * These are created with the view-model and capture the outer instance, not the tracker, so
     * they keep working after updateMode replaces it.
     */
    val tabLogger = TabLogger()
    val shareLogger = ShareLogger()
    val tutorialLogger = TutorialLogger()
    val addressLogger = AddressLogger()

    fun logPsTap() {
        tracker.send(ps)
    }

    fun logSlideTap() {
        tracker.send(ply)
    }

    fun logRainTap() {
        tracker.send(rain)
    }

    fun logSfallTap() {
        tracker.send(sfall)
    }

    fun logRainbowCloseTap() {
        tracker.send(rainbowClose)
    }

    inner class AddressLogger {
        fun sendAddressOk() {
            tracker.send(addressOk)
        }

        fun sendAddressCancel() {
            tracker.send(addressCancel)
        }

        fun sendAddressOkAndCancel() {
            // Unlike the single-event sends, this sends both events in one batch with the page
            // parameters attached.
            tracker.sendEvents(pageInfo.params(), addressOk, addressCancel)
        }
    }

    inner class ShareLogger {
        fun sendShareImage() {
            tracker.send(shareImage)
        }

        fun sendShareUrl() {
            tracker.send(shareUrl)
        }

        /**
         * The image event is always sent; the URL event is added only when withTextShare is true.
         * For example, false sends a batch holding only shareImage.
         */
        fun sendShare(withTextShare: Boolean) {
            val params = pageInfo.params()
            val list = mutableListOf<LogEvent>()
            list.add(shareImage)
            if (withTextShare) {
                list.add(shareUrl)
            }
            tracker.sendEvents(params, *list.toTypedArray())
        }
    }

    inner class TutorialLogger {

        fun logTutorial1Next() {
            tracker.send(tutorial1Next)
        }

        fun logTutorial1Close() {
            tracker.send(tutorial1Close)
        }

        fun logTutorial1Pair() {
            tracker.sendEvents(pageInfo.params(), tutorial1Next, tutorial1Close)
        }

        fun logTutorial2Next() {
            tracker.send(tutorial2Next)
        }

        fun logTutorial2Back() {
            tracker.send(tutorial2Back)
        }

        fun logTutorial2Close() {
            tracker.send(tutorial2Close)
        }

        fun logTutorial2All() {
            tracker.sendEvents(
                pageInfo.params(),
                tutorial2Next,
                tutorial2Back,
                tutorial2Close
            )
        }

        fun logTutorial3Next() {
            tracker.send(tutorial3Next)
        }

        fun logTutorial3Back() {
            tracker.send(tutorial3Back)
        }

        fun logTutorial3Close() {
            tracker.send(tutorial3Close)
        }

        fun logTutorial3All() {
            tracker.sendEvents(
                pageInfo.params(),
                tutorial3Next,
                tutorial3Back,
                tutorial3Close
            )
        }
    }

    inner class TabLogger {

        fun logTabSelected(position: Int) {
            // position is zero-based, so the first tab (position 0) is logged with index 1.
            tracker.send(tab.withIndex(position + 1))
        }

        fun logTyphoonSelected(number: String, count: Int) {
            // This sends one tab event for each index from 1 to count, with the typhoon number as
            // "s_typnno". For example, count 3 gives indices 1, 2 and 3; a count of 0 or less
            // gives an empty range, so no tab events are sent.
            tracker.sendEvents(pageInfo.withPair("s_typnno" to number), *tab.withIndices(1..count))
        }
    }

    fun logSliderTap() {
        tracker.send(slider)
    }

    fun logAsheetRedrawTap() {
        tracker.send(asheetRedraw)
    }

    fun logSnowdepthTap() {
        tracker.send(snowdepth)
    }

    fun logTyphoonTap() {
        tracker.send(typhoon)
    }

    fun logUsageTap() {
        tracker.send(usage)
    }

    fun logWindTap() {
        tracker.send(wind)
    }

    fun logZmPlusTap() {
        tracker.send(zmPlus)
    }

    fun logZmMinusTap() {
        tracker.send(zmMinus)
    }

    fun logZmRedrawTap() {
        tracker.send(zmRedraw)
    }

    fun logRadarZoom(zoom: Double) {
        // Zoom is logged only in RAIN mode, and the value is formatted with the pattern "%.1f" to
        // one decimal place.
        if (mode != RadarMode.RAIN) return
        tracker.sendEvent(
            "zm_done",
            mapOf("zoom" to "%.1f".format(zoom))
        )
    }

    /**
     * Unlike the zoom and wind logs, resize is sent in every mode and tagged with the current
     * mode's value.
     */
    fun logResize(size: ResizeSize) {
        tracker.sendEvent(
            "asheet",
            mapOf(
                "resize" to size.logValue,
                "s_mode" to mode.toModeLogValue()
            )
        )
    }

    fun logNavShareTap() {
        tracker.send(navShare)
    }

    fun logWindModel(model: WindModel) {
        // Both wind methods send the event name "map_wind" and differ only in the parameter key;
        // outside WIND mode they do nothing.
        if (mode != RadarMode.WIND) return
        tracker.sendEvent(
            "map_wind",
            mapOf("model" to model.toWindModelValue())
        )
    }

    fun logWindZoom(zoom: Double) {
        if (mode != RadarMode.WIND) return
        tracker.sendEvent(
            "map_wind",
            mapOf("zoom" to "%.1f".format(zoom))
        )
    }

    /**
     * Called with no argument, this keeps the mode and only resends the screen view. A real change
     * also replaces the tracker, keyed by mode.name.
     */
    fun updateMode(mode: RadarMode = this.mode) {
        if (this.mode != mode) {
            this.mode = mode
            tracker = Tracker.create(getApplication<Application>(), mode.name)
        }
        sendScreen()
    }

    fun setReferrer(referrer: String) {
        this.referrer = referrer
    }

    fun sendScreen() {
        // The screen view goes through Analytics, not the tracker, so it does not depend on the
        // tracker being swapped.
        Analytics.sendScreen(mode.toModeScreenName())
    }

    /**
     * The page parameters are "s_area", the current "s_mode", and "s_ref" only when a referrer is
     * pending. Clearing the referrer afterwards means only the first call after setReferrer
     * carries it.
     */
    fun logAreaEvents(jisCode: String, enabledMode: Set<RadarMode>) {
        val pageParamsMap = buildMap {
            put("s_area", jisCode)
            put("s_mode", mode.toModeLogValue())
            if (referrer.isNotEmpty()) {
                put("s_ref", referrer)
            }
        }
        referrer = ""

        // Eleven item events are always present. sfall, snowdepth and typhoon depend on
        // enabledMode, copy is always added, and the address and sheet items depend on the current
        // mode. For example, mode TYPHOON with enabledMode {TYPHOON} gives 13 events: the 11 fixed
        // ones plus typhoon and copy.
        val itemViewEvents = buildList {
            add(navShare)
            add(navClose)
            add(zmPlus)
            add(zmMinus)
            add(kizashi)
            add(here)
            add(zmRedraw)
            add(usage)
            add(rain)
            add(wind)
            add(light)
            if (enabledMode.contains(RadarMode.RAIN_SNOW)) {
                add(sfall)
            }
            if (enabledMode.contains(RadarMode.SNOW_DEPTH)) {
                add(snowdepth)
            }
            if (enabledMode.contains(RadarMode.TYPHOON)) {
                add(typhoon)
            }
            add(copy)

            // The address item is listed only in RAIN and WIND modes.
            if (mode == RadarMode.RAIN || mode == RadarMode.WIND) {
                add(addressTap)
            }

            // Of the six modes mapped above, this covers all but TYPHOON, so the four sheet items
            // are left out only in typhoon mode.
            if (mode == RadarMode.RAIN ||
                mode == RadarMode.WIND ||
                mode == RadarMode.LIGHTNING ||
                mode == RadarMode.RAIN_SNOW ||
                mode == RadarMode.SNOW_DEPTH
            ) {
                add(ply)
                add(ps)
                add(slider)
                add(asheetRedraw)
            }
        }

        // All the item events go out in one sendAll call, with pageInfo merged with the area
        // parameters.
        tracker.sendAll(pageInfo.merge(pageParamsMap), itemViewEvents)
    }

    fun logRainbowCloseWithInfo() {
        // This is the same event as logRainbowCloseTap, but it is sent as a batch that carries the
        // page parameters.
        tracker.sendEvents(pageInfo.params(), rainbowClose)
    }

    fun logAddressTap() {
        tracker.send(addressTap)
    }

    fun logNavClose() {
        tracker.send(navClose)
    }

    fun logLocationTap() {
        tracker.send(here)
    }

    fun logCopyTap() {
        tracker.send(copy)
    }

    fun logKizashiTap() {
        tracker.send(kizashi)
    }

    fun logLightTap() {
        tracker.send(light)
    }
}
