// Written by hand in place of the generated view binding of layout/typhoon_no_data.xml (the no-forecast row of a typhoon page).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R

/**
 * Wraps the no-forecast row, a LinearLayout holding a single TextView.
 */
class TyphoonNoDataBinding private constructor(
    private val rootView: LinearLayout,
    val typhoonForecastNoData: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Attaching binds the parent's last child, the row just appended, since
         * LayoutInflater.inflate then returns parent; that path needs a non-null parent.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): TyphoonNoDataBinding =
            bind(inflater.inflate(R.layout.typhoon_no_data, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * Fails with ClassCastException if the root is not a LinearLayout or
         * typhoon_forecast_no_data is not a TextView.
         */
        @JvmStatic
        fun bind(view: View): TyphoonNoDataBinding =
            TyphoonNoDataBinding(
                view as LinearLayout,
                view.findViewById(R.id.typhoon_forecast_no_data),
            )
    }
}
