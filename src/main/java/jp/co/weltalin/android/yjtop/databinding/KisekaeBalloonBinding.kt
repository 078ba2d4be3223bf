/*
 * Inflates the balloon layout, whose root must be a CardView, and resolves three of its views at
 * construction. Three extra getters return the same card, title and button under second names.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout kisekae_balloon, written by hand. */
class KisekaeBalloonBinding private constructor(val card: CardView) : ViewBinding {

    val homeBalloonImage: ImageView = card.findViewById(R.id.home_balloon_image)
    val title: TextView = card.findViewById(R.id.title)
    val secondaryButton: View = card.findViewById(R.id.secondary_button)

    // The names the tutorial balloon, which shows in the same card, gives them.
    val homeBalloon: View get() = card
    /**
     * This is not a separate view. Reading it returns the title, so text set through either name
     * lands in the same TextView.
     */
    val homeBalloonMessage: TextView get() = title
    val homeBalloonButton: View get() = secondaryButton

    override fun getRoot(): View = card

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): KisekaeBalloonBinding {
            // The cast throws a ClassCastException if the layout's root is anything other than a
            // CardView.
            val root = inflater.inflate(R.layout.kisekae_balloon, parent, false) as CardView
            if (attachToParent) parent?.addView(root)
            return KisekaeBalloonBinding(root)
        }
    }
}
