/*
 * Inflates the balloon's merge layout straight into the given parent and binds to that parent. As
 * a result, getRoot returns the parent, not a view from the layout.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout lifetool_balloon (a merge layout inflated into its parent), written by hand. */
class LifetoolBalloonBinding private constructor(private val rootView: View) : ViewBinding {

    val arrow: View = rootView.findViewById(R.id.arrow)
    val content: View = rootView.findViewById(R.id.content)
    val icon: ImageView = rootView.findViewById(R.id.icon)
    val messageText: TextView = rootView.findViewById(R.id.message_text)
    val button: TextView = rootView.findViewById(R.id.button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): LifetoolBalloonBinding {
            // The two-argument inflate attaches the layout to the non-null parent, and lookups
            // then search the whole parent. Inflating twice into one parent adds a second copy,
            // and the fields take the first match for each id.
            inflater.inflate(R.layout.lifetool_balloon, parent)
            return LifetoolBalloonBinding(parent)
        }
    }
}
