/*
 * Inflates the sign layout and resolves its toolbar, scroll view, FAQ container and cancel button.
 * It also builds a nested header binding over the header view.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout sign, written by hand. */
class SignBinding private constructor(private val rootView: View) : ViewBinding {

    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    /**
     * Built from the view with id header by calling OnlineappHeaderBinding's constructor directly,
     * unlike this class's private one.
     */
    val header = OnlineappHeaderBinding(rootView.findViewById(R.id.header))
    val scrollView: ScrollView = rootView.findViewById(R.id.scroll_view)
    val faqContainer: FrameLayout = rootView.findViewById(R.id.faq_container)
    val cancelButton: Button = rootView.findViewById(R.id.cancel_button)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * JvmOverloads lets Java call inflate(inflater) or inflate(inflater, parent) with the
         * defaults, which are no parent and no attaching.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): SignBinding =
            SignBinding(inflater.inflate(R.layout.sign, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
