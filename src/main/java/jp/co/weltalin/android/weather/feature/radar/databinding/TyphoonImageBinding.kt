// Written by hand in place of the generated view binding of layout/typhoon_image.xml (the forecast map image of a typhoon page).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R

/**
 * Holds the typhoon page's name text and map image under a LinearLayout root.
 */
class TyphoonImageBinding private constructor(
    private val rootView: LinearLayout,
    val typhoonName: TextView,
    val typhoonImage: ImageView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Passing attachToParent true needs a non-null parent; the last child of parent, the view
         * just appended, is then bound instead of the parent that LayoutInflater.inflate returns.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): TyphoonImageBinding =
            bind(inflater.inflate(R.layout.typhoon_image, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * The root must be a LinearLayout, and typhoon_name and typhoon_image must be a TextView
         * and an ImageView, or the casts fail.
         */
        @JvmStatic
        fun bind(view: View): TyphoonImageBinding =
            TyphoonImageBinding(
                view as LinearLayout,
                view.findViewById(R.id.typhoon_name),
                view.findViewById(R.id.typhoon_image),
            )
    }
}
