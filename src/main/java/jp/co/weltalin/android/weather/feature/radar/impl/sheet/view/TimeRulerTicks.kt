package jp.co.weltalin.android.weather.feature.radar.impl.sheet.view

/**
 * The marks of a sheet's time ruler, one per frame, left to right.
 *
 * @property baseIndex index of the "now" frame: the time slider's offset 0
 */
data class TimeRulerTicks(val items: List<TimeRulerTick>, val baseIndex: Int = 0) {
    /**
     * @property labels up to two lines under the mark (time, then date); empty for none
     * @property markType size of the mark: 0 small, 1 medium, 2 large, 3 huge (with the large label)
     * @property isBold the labels are drawn bold (the "now" frame)
     */
    data class TimeRulerTick(val labels: List<String>, val markType: Int, val isBold: Boolean = false)

    companion object {
        private val EMPTY = TimeRulerTicks(emptyList())

        fun empty(): TimeRulerTicks = EMPTY
    }
}
