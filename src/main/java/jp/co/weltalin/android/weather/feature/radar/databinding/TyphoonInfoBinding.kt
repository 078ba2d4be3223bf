// Written by hand in place of the generated view binding of layout/typhoon_info.xml (the head row of a typhoon page).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R

/**
 * Holds typed references to the typhoon head row: name, English name, code, and four value and
 * unit pairs for center pressure, speed, wind speed and instantaneous wind speed. Keeping units in
 * separate TextViews lets callers change a value alone.
 */
class TyphoonInfoBinding private constructor(
    private val rootView: LinearLayout,
    val typhoonName: TextView,
    val typhoonNameEnglish: TextView,
    val typhoonCode: TextView,
    val typhoonCenterPressure: TextView,
    val typhoonCenterPressureUnit: TextView,
    val typhoonSpeed: TextView,
    val typhoonSpeedUnit: TextView,
    val typhoonWindSpeed: TextView,
    val typhoonWindSpeedUnit: TextView,
    val typhoonInstWindSpeed: TextView,
    val typhoonInstWindSpeedUnit: TextView,
) : ViewBinding {
    /**
     * Returns the row's root as LinearLayout.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Defaults of null and false inflate the row unattached. When attachToParent is true,
         * inflate returns parent, so the code binds the parent's last child, and parent must be
         * non-null.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): TyphoonInfoBinding =
            bind(inflater.inflate(R.layout.typhoon_info, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * Ids are looked up under view in constructor order; all children here are TextViews, so
         * the compiler cannot catch two swapped lookups.
         */
        @JvmStatic
        fun bind(view: View): TyphoonInfoBinding =
            TyphoonInfoBinding(
                view as LinearLayout,
                view.findViewById(R.id.typhoon_name),
                view.findViewById(R.id.typhoon_name_english),
                view.findViewById(R.id.typhoon_code),
                view.findViewById(R.id.typhoon_center_pressure),
                view.findViewById(R.id.typhoon_center_pressure_unit),
                view.findViewById(R.id.typhoon_speed),
                view.findViewById(R.id.typhoon_speed_unit),
                view.findViewById(R.id.typhoon_wind_speed),
                view.findViewById(R.id.typhoon_wind_speed_unit),
                view.findViewById(R.id.typhoon_inst_wind_speed),
                view.findViewById(R.id.typhoon_inst_wind_speed_unit),
            )
    }
}
