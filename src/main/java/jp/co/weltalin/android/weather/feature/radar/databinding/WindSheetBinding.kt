// Written by hand in place of the generated view binding of layout/wind_sheet.xml (the wind sheet of the radar).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeRulerView
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeSeekScrollView
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.wind.WindGraphBackgroundView
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.wind.WindGraphView

/**
 * Holds typed references to the 26 child views of the wind sheet and its root. It repeats the
 * address and forecast rows of the other sheets and adds description, speed, direction and
 * strength texts, a legend typed as WindGraphBackgroundView, and a WindGraphView. The time label
 * parts use the short ids hour, minute and date, unlike the other sheets.
 */
class WindSheetBinding private constructor(
    private val rootView: LinearLayout,
    val timeSeek: TimeSeekScrollView,
    val timeRuler: TimeRulerView,
    val addressArea: View,
    val addressText: TextView,
    val addressError: TextView,
    val goDetail: ImageView,
    val locationButton: ImageView,
    val forecastText: TextView,
    val forecastError: TextView,
    val descriptionText: TextView,
    val speedLabel: View,
    val speedText: TextView,
    val directionText: TextView,
    val strengthText: TextView,
    val windLegend: WindGraphBackgroundView,
    val windGraph: WindGraphView,
    val graphIndicator: View,
    val timeLabel: View,
    val timeLabelState: TextView,
    val hour: TextView,
    val timeLabelColon: TextView,
    val minute: TextView,
    val date: TextView,
    val timeLabelDayOfWeek: TextView,
    val reloadButton: ImageView,
    val playButton: ImageView,
) : ViewBinding {
    /**
     * Returns the root narrowed to LinearLayout.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): WindSheetBinding =
            bind(inflater.inflate(R.layout.wind_sheet, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * Passes 27 positional lookups in constructor order. Many neighbours are TextViews, so a
         * swapped pair compiles but binds the wrong views, and a view of another class on one of
         * these ids fails with ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): WindSheetBinding =
            WindSheetBinding(
                view as LinearLayout,
                view.findViewById(R.id.time_seek),
                view.findViewById(R.id.time_ruler),
                view.findViewById(R.id.address_area),
                view.findViewById(R.id.address_text),
                view.findViewById(R.id.address_error),
                view.findViewById(R.id.go_detail),
                view.findViewById(R.id.location_button),
                view.findViewById(R.id.forecast_text),
                view.findViewById(R.id.forecast_error),
                view.findViewById(R.id.description_text),
                view.findViewById(R.id.speed_label),
                view.findViewById(R.id.speed_text),
                view.findViewById(R.id.direction_text),
                view.findViewById(R.id.strength_text),
                view.findViewById(R.id.wind_legend),
                view.findViewById(R.id.wind_graph),
                view.findViewById(R.id.graph_indicator),
                view.findViewById(R.id.time_label),
                view.findViewById(R.id.time_label_state),
                view.findViewById(R.id.hour),
                view.findViewById(R.id.time_label_colon),
                view.findViewById(R.id.minute),
                view.findViewById(R.id.date),
                view.findViewById(R.id.time_label_day_of_week),
                view.findViewById(R.id.reload_button),
                view.findViewById(R.id.play_button),
            )
    }
}
