/*
 * Inflates the promotion balloon straight into the given parent and binds to that parent. It then
 * resolves the balloon's body, arrow, icon, text and close views from it at construction.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout promo_balloon (the bottom tab's promotion balloon, merged into its view), written by hand. */
class PromoBalloonBinding private constructor(private val rootView: View) : ViewBinding {

    val homeBottomTabPromoBalloonBody: View = rootView.findViewById(R.id.home_bottom_tab_promo_balloon_body)
    val homeBottomTabPromoBalloonArrow: ImageView = rootView.findViewById(R.id.home_bottom_tab_promo_balloon_arrow)
    val homeBottomTabPromoBalloonIcon: ImageView = rootView.findViewById(R.id.home_bottom_tab_promo_balloon_icon)
    val homeBottomTabPromoBalloonText: TextView = rootView.findViewById(R.id.home_bottom_tab_promo_balloon_text)
    val homeBottomTabPromoBalloonClose: ImageView = rootView.findViewById(R.id.home_bottom_tab_promo_balloon_close)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): PromoBalloonBinding {
            // This inflate form attaches to the non-null parent, so no separate view is kept here.
            // The lookups search the parent's whole tree and take the first view with each id.
            inflater.inflate(R.layout.promo_balloon, parent)
            return PromoBalloonBinding(parent)
        }
    }
}
