// Written by hand in place of the generated view binding of layout/snow_depth_sheet.xml (the snow-depth sheet of the radar).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.snowdepth.SnowDepthGraphBackgroundView
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.snowdepth.SnowDepthGraphView
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeRulerView
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.view.TimeSeekScrollView

/**
 * Holds typed references to the 22 child views of the snow-depth sheet and its root. It has the
 * same shape as the rain sheet's binding, but several ids differ, such as sheet_label_address,
 * sheet_location_button, graph_detail and sheet_animation_button. Code shared between sheets
 * therefore cannot rely on common ids, only on these fields.
 */
class SnowDepthSheetBinding private constructor(
    private val rootView: LinearLayout,
    val timeSeek: TimeSeekScrollView,
    val timeRuler: TimeRulerView,
    val addressArea: View,
    val sheetLabelAddress: TextView,
    val addressError: TextView,
    val goDetail: ImageView,
    val sheetLocationButton: ImageView,
    val forecastText: TextView,
    val forecastError: TextView,
    val snowDepthGraph: SnowDepthGraphView,
    val sheetLabelSnowDepth: TextView,
    val graphIndicator: View,
    val graphDetail: SnowDepthGraphBackgroundView,
    val timeLabel: View,
    val timeLabelState: TextView,
    val timeLabelHour: TextView,
    val timeLabelColon: TextView,
    val timeLabelMinute: TextView,
    val timeLabelDate: TextView,
    val timeLabelDayOfWeek: TextView,
    val reloadButton: ImageView,
    val sheetAnimationButton: ImageView,
) : ViewBinding {
    /**
     * Returns the root narrowed to LinearLayout, so callers can use it as one without casting.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * With attachToParent false, or with the defaults, the inflated root itself is bound. With
         * true, inflate returns parent, so the code binds parent's last child, the view just
         * added; parent must be non-null then, or the !! throws.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): SnowDepthSheetBinding =
            bind(inflater.inflate(R.layout.snow_depth_sheet, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * Each lookup is cast to its parameter's class, such as SnowDepthGraphView for
         * snow_depth_graph and SnowDepthGraphBackgroundView for graph_detail. An id on a view of
         * another class fails with ClassCastException. Arguments are positional and must stay in
         * constructor order.
         */
        @JvmStatic
        fun bind(view: View): SnowDepthSheetBinding =
            SnowDepthSheetBinding(
                view as LinearLayout,
                view.findViewById(R.id.time_seek),
                view.findViewById(R.id.time_ruler),
                view.findViewById(R.id.address_area),
                view.findViewById(R.id.sheet_label_address),
                view.findViewById(R.id.address_error),
                view.findViewById(R.id.go_detail),
                view.findViewById(R.id.sheet_location_button),
                view.findViewById(R.id.forecast_text),
                view.findViewById(R.id.forecast_error),
                view.findViewById(R.id.snow_depth_graph),
                view.findViewById(R.id.sheet_label_snow_depth),
                view.findViewById(R.id.graph_indicator),
                view.findViewById(R.id.graph_detail),
                view.findViewById(R.id.time_label),
                view.findViewById(R.id.time_label_state),
                view.findViewById(R.id.time_label_hour),
                view.findViewById(R.id.time_label_colon),
                view.findViewById(R.id.time_label_minute),
                view.findViewById(R.id.time_label_date),
                view.findViewById(R.id.time_label_day_of_week),
                view.findViewById(R.id.reload_button),
                view.findViewById(R.id.sheet_animation_button),
            )
    }
}
