/*
 * Turns a frame's time and its slider offset into the map-time label's text, or hides the label
 * when there is no frame.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import android.text.format.DateFormat
import android.view.View
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding

/** Shows over the map the time of the frame on show: now, observed (before now) or forecast (after). */
internal class MapTimePresenter(private val binding: ActivityRadarBinding) {
    /**
     * time holds the frame's epoch millis and its offset from now in frames. The offset's sign
     * picks the string: (t, -3) gives past, (t, 0) now, (t, 2) future.
     */
    fun update(time: Pair<Long, Int>?) {
        val view = binding.mapTime
        if (time == null) {
            view.visibility = View.GONE
            return
        }
        val (millis, offset) = time
        val context = view.context
        // The clock text uses the pattern in radar_graph_time_format and becomes the argument of
        // the chosen string.
        val clock = DateFormat.format(context.getString(R.string.radar_graph_time_format), millis).toString()
        val format = when {
            offset > 0 -> R.string.radar_time_future
            offset < 0 -> R.string.radar_time_past
            else -> R.string.radar_time_now
        }
        view.text = context.getString(format, clock)
        view.visibility = View.VISIBLE
    }
}
