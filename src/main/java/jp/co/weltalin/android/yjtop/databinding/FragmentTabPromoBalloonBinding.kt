/*
 * Inflates the tab promotion balloon and holds its balloon, body, corner image, text and close
 * button.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_tab_promo_balloon (the stream tabs' promotion balloon), written by hand. */
class FragmentTabPromoBalloonBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * balloon is a child found by id, separate from the root returned by getRoot.
     */
    val balloon: View = rootView.findViewById(R.id.balloon)
    val balloonBody: View = rootView.findViewById(R.id.balloon_body)
    val balloonCorner: ImageView = rootView.findViewById(R.id.balloon_corner)
    val balloonText: TextView = rootView.findViewById(R.id.balloon_text)
    val closeButton: ImageView = rootView.findViewById(R.id.close_button)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The parent is used only for layout parameters during inflation. addView runs when
         * attachToParent is true, so the returned binding's root is always the balloon layout.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentTabPromoBalloonBinding =
            FragmentTabPromoBalloonBinding(inflater.inflate(R.layout.fragment_tab_promo_balloon, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
