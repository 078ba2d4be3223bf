package jp.co.weltalin.android.weather.feature.radar.impl.sheet.view

import android.content.Context
import android.text.format.DateFormat
import jp.co.weltalin.android.weather.core.radar.map.LayerSet
import jp.co.weltalin.android.weather.core.radar.map.point.PointRadar
import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth
import jp.co.weltalin.android.weather.core.radar.map.wind.WindInfo
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Makes the marks of a sheet's time ruler from the frames a layer offers: one mark per frame,
 * the "now" frame (the slider's offset 0) as base.
 *
 * Rule: the "now" frame is a huge bold mark labelled with its time ("H:mm"); a frame on the hour
 * is a large mark, labelled "H時" when the frames are less than an hour apart or, for hourly or
 * longer frames, when the hour is a multiple of 6, with the date ("M/d") under a labelled 0時; a
 * frame on the half hour is a medium mark; any other a small one.
 */
class LayerItemFactory(@Suppress("UNUSED_PARAMETER") context: Context) {

    fun forLayerSet(layerSet: LayerSet?): TimeRulerTicks? =
        layerSet?.let { ticksOf(it.list.map { layer -> layer.frameTime }, it.currentIndex) }

    fun forPointRadar(pointRadar: PointRadar): TimeRulerTicks =
        ticksOf(pointRadar.points.map { it.time }, pointRadar.currentIndex)

    fun forPointSnowDepth(pointSnowDepth: PointSnowDepth): TimeRulerTicks =
        ticksOf(pointSnowDepth.entries.map { it.frameTime }, pointSnowDepth.currentIndex)

    fun forWindInfo(windInfo: WindInfo?): TimeRulerTicks? =
        windInfo?.let { ticksOf(it.timeList, it.baseTimeIndex) }

    fun ticksOf(times: List<Long>, baseIndex: Int): TimeRulerTicks {
        val interval = if (times.size >= 2) times[1] - times[0] else 0L
        val hourly = interval >= TimeUnit.HOURS.toMillis(1)
        val calendar = Calendar.getInstance()
        val items = times.mapIndexed { index, time ->
            calendar.timeInMillis = time
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            when {
                index == baseIndex ->
                    TimeRulerTicks.TimeRulerTick(listOf(DateFormat.format("H:mm", time).toString()), 3, isBold = true)
                minute == 0 -> {
                    val labelled = !hourly || hour % 6 == 0
                    val labels = when {
                        !labelled -> emptyList()
                        hour == 0 -> listOf("${hour}時", DateFormat.format("M/d", time).toString())
                        else -> listOf("${hour}時")
                    }
                    TimeRulerTicks.TimeRulerTick(labels, 2)
                }
                minute == 30 -> TimeRulerTicks.TimeRulerTick(emptyList(), 1)
                else -> TimeRulerTicks.TimeRulerTick(emptyList(), 0)
            }
        }
        return TimeRulerTicks(items, baseIndex.coerceIn(0, (times.size - 1).coerceAtLeast(0)))
    }
}
