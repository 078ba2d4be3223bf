// Written by hand in place of the generated view binding of layout/sheet.xml (the rain sheet of the radar).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.rain.RainGraphBackgroundView
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.rain.RainGraphView
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeRulerView
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeSeekScrollView

/**
 * Holds typed references to the 22 child views of the rain sheet and its root. The time label is
 * split into separate hour, colon, minute, date and weekday views, so each part can be set or
 * styled on its own. graphView is typed as RainGraphBackgroundView and rainGraph as RainGraphView.
 */
class SheetBinding private constructor(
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
    val rainGraph: RainGraphView,
    val rainStrengthText: TextView,
    val graphIndicator: View,
    val graphView: RainGraphBackgroundView,
    val timeLabelContainer: View,
    val timeLabelState: TextView,
    val hourText: TextView,
    val timeLabelColon: TextView,
    val minuteText: TextView,
    val dateText: TextView,
    val timeLabelDayOfWeek: TextView,
    val reloadButton: ImageView,
    val playButton: ImageView,
) : ViewBinding {
    /**
     * Returns the root as LinearLayout, the class bind cast it to.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * If attachToParent is true, LayoutInflater.inflate returns parent itself, so the view
         * just appended, parent's last child, is passed to bind. A null parent with attachToParent
         * true fails at the !! before anything is bound. With the defaults, the layout is inflated
         * without a parent.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): SheetBinding =
            bind(inflater.inflate(R.layout.sheet, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * Lookups are passed positionally in constructor order, so a new view needs a new
         * parameter and a lookup in the same place. Several neighbouring views share a class, so a
         * swapped pair would still compile and would bind the wrong views.
         */
        @JvmStatic
        fun bind(view: View): SheetBinding =
            SheetBinding(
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
                view.findViewById(R.id.rain_graph),
                view.findViewById(R.id.rain_strength_text),
                view.findViewById(R.id.graph_indicator),
                view.findViewById(R.id.graph_view),
                view.findViewById(R.id.time_label_container),
                view.findViewById(R.id.time_label_state),
                view.findViewById(R.id.hour_text),
                view.findViewById(R.id.time_label_colon),
                view.findViewById(R.id.minute_text),
                view.findViewById(R.id.date_text),
                view.findViewById(R.id.time_label_day_of_week),
                view.findViewById(R.id.reload_button),
                view.findViewById(R.id.play_button),
            )
    }
}
