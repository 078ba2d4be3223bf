// Written by hand in place of the generated view binding of layout/typhoon_sheet.xml (the typhoon sheet of the radar).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import jp.co.weltalin.android.weather.feature.radar.R

/**
 * Holds the typhoon sheet's views under a ConstraintLayout root, unlike the other sheets here,
 * which use LinearLayout. The tab strip and pager are separate fields, so any link between them
 * has to be set up by the caller.
 */
class TyphoonSheetBinding private constructor(
    private val rootView: ConstraintLayout,
    val background: View,
    val actionSheetThumb: View,
    val typhoonTime: TextView,
    val typhoonText: TextView,
    val typhoonTab: TabLayout,
    val typhoonShadow: View,
    val viewPager: ViewPager2,
) : ViewBinding {
    /**
     * Returns the root as ConstraintLayout, the class bind cast it to.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * With attachToParent true, the parent's last child, the view just added, is bound rather
         * than parent; parent must then be non-null or the !! throws.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): TyphoonSheetBinding =
            bind(inflater.inflate(R.layout.typhoon_sheet, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * Casts typhoon_tab to TabLayout and view_pager to ViewPager2; a layout declaring other
         * classes fails here with ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): TyphoonSheetBinding =
            TyphoonSheetBinding(
                view as ConstraintLayout,
                view.findViewById(R.id.background),
                view.findViewById(R.id.action_sheet_thumb),
                view.findViewById(R.id.typhoon_time),
                view.findViewById(R.id.typhoon_text),
                view.findViewById(R.id.typhoon_tab),
                view.findViewById(R.id.typhoon_shadow),
                view.findViewById(R.id.view_pager),
            )
    }
}
