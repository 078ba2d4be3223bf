// Written by hand in place of the generated view binding of layout/wr_fragment_typhoon_page.xml (one typhoon page of the typhoon sheet).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.impl.sheet.typhoon.TyphoonRecyclerView
import jp.co.weltalin.android.weather.feature.radar.R

/**
 * The page's layout is a single TyphoonRecyclerView, so the binding holds only that root and no
 * child views.
 */
class WrFragmentTyphoonPageBinding private constructor(
    private val rootView: TyphoonRecyclerView,
) : ViewBinding {
    /**
     * Returns the root as TyphoonRecyclerView, so callers need no cast.
     */
    override fun getRoot(): TyphoonRecyclerView = rootView

    companion object {
        /**
         * When attaching, the parent's last child, the view just added, is bound, because inflate
         * then returns the parent; attaching needs a non-null parent.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): WrFragmentTyphoonPageBinding =
            bind(inflater.inflate(R.layout.wr_fragment_typhoon_page, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * The layout's top view must be a TyphoonRecyclerView, or the cast throws.
         */
        @JvmStatic
        fun bind(view: View): WrFragmentTyphoonPageBinding =
            WrFragmentTyphoonPageBinding(
                view as TyphoonRecyclerView,
            )
    }
}
