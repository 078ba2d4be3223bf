// Written by hand in place of the generated view binding of layout/typhoon_forecast_item.xml (one forecast row of a typhoon page).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R

/**
 * Holds typed references to one typhoon forecast row: date, time and time marker, title,
 * direction, and three value and unit pairs. Each value and its unit sit in separate TextViews, so
 * a number can change without touching its unit. typhoonBorderTop and typhoonTimeMarker are plain
 * Views.
 */
class TyphoonForecastItemBinding private constructor(
    private val rootView: LinearLayout,
    val typhoonBorderTop: View,
    val typhoonDate: TextView,
    val typhoonTimeMarker: View,
    val typhoonTime: TextView,
    val typhoonTitle: TextView,
    val typhoonDirection: TextView,
    val typhoonCenterPressure: TextView,
    val typhoonCenterPressureUnit: TextView,
    val typhoonWindSpeed: TextView,
    val typhoonWindSpeedUnit: TextView,
    val typhoonInstWindSpeed: TextView,
    val typhoonInstWindSpeedUnit: TextView,
) : ViewBinding {
    /**
     * Returns the row's LinearLayout root.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * For a row created inside a list container, pass the container as parent with
         * attachToParent false, so layout parameters come from it while the container adds the
         * view itself. With attachToParent true, the parent's last child, the row just added, is
         * bound, and a null parent fails at !!.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): TyphoonForecastItemBinding =
            bind(inflater.inflate(R.layout.typhoon_forecast_item, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * Lookups follow constructor order; unit and value views share TextView as their class, so
         * swapped ids would compile and bind wrongly.
         */
        @JvmStatic
        fun bind(view: View): TyphoonForecastItemBinding =
            TyphoonForecastItemBinding(
                view as LinearLayout,
                view.findViewById(R.id.typhoon_border_top),
                view.findViewById(R.id.typhoon_date),
                view.findViewById(R.id.typhoon_time_marker),
                view.findViewById(R.id.typhoon_time),
                view.findViewById(R.id.typhoon_title),
                view.findViewById(R.id.typhoon_direction),
                view.findViewById(R.id.typhoon_center_pressure),
                view.findViewById(R.id.typhoon_center_pressure_unit),
                view.findViewById(R.id.typhoon_wind_speed),
                view.findViewById(R.id.typhoon_wind_speed_unit),
                view.findViewById(R.id.typhoon_inst_wind_speed),
                view.findViewById(R.id.typhoon_inst_wind_speed_unit),
            )
    }
}
