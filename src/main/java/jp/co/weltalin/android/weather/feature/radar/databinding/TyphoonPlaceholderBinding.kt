// Written by hand in place of the generated view binding of layout/typhoon_placeholder.xml (the blank row closing a typhoon page).
package jp.co.weltalin.android.weather.feature.radar.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.weather.feature.radar.R

/**
 * Holds only the root of the placeholder row; no child views are referenced.
 */
class TyphoonPlaceholderBinding private constructor(
    private val rootView: View,
) : ViewBinding {
    /**
     * The root stays typed as View, since bind does not narrow it.
     */
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Attaching binds the last child of parent instead of the returned parent and requires
         * parent to be non-null.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): TyphoonPlaceholderBinding =
            bind(inflater.inflate(R.layout.typhoon_placeholder, parent, attachToParent).let { if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else it })

        /**
         * The cast to View always succeeds, so any root class is accepted and nothing is looked
         * up.
         */
        @JvmStatic
        fun bind(view: View): TyphoonPlaceholderBinding =
            TyphoonPlaceholderBinding(
                view as View,
            )
    }
}
