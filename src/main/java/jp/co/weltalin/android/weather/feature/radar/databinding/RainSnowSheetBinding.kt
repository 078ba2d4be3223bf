// Written by hand in place of the generated view binding of layout/rain_snow_sheet.xml (the rain-snow sheet of the radar).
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

/**
 * Keeps typed references to the rain-snow sheet's views, found once in bind. The private
 * constructor leaves bind as the only way to build one.
 */
class RainSnowSheetBinding private constructor(
    private val rootView: LinearLayout,
    val timeSeekScrollView: TimeSeekScrollView,
    val layerView: TimeRulerView,
    val timeBar: View,
    val timeLabelState: TextView,
    val hourText: TextView,
    val minuteText: TextView,
    val dateText: TextView,
    val relativeText: TextView,
    val reloadButton: ImageView,
    val actionButton: ImageView,
) : ViewBinding {
    /**
     * Exposes the root as the LinearLayout that bind cast it to.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): RainSnowSheetBinding =
            bind(inflater.inflate(R.layout.rain_snow_sheet, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * Each findViewById searches view and its descendants for that id, and the result is cast
         * to the matching parameter's class.
         */
        @JvmStatic
        fun bind(view: View): RainSnowSheetBinding =
            RainSnowSheetBinding(
                view as LinearLayout,
                view.findViewById(R.id.time_seek_scroll_view),
                view.findViewById(R.id.layer_view),
                view.findViewById(R.id.time_bar),
                view.findViewById(R.id.time_label_state),
                view.findViewById(R.id.hour_text),
                view.findViewById(R.id.minute_text),
                view.findViewById(R.id.date_text),
                view.findViewById(R.id.relative_text),
                view.findViewById(R.id.reload_button),
                view.findViewById(R.id.action_button),
            )
    }
}
