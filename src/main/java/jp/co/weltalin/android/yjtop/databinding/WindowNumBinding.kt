/*
 * Inflates window_num into a non-null parent and resolves two icon-and-count pairs, one for the
 * header and one for the browser footer, when the binding is built.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout window_num (the window count of `common/WindowNumView`), written by hand. */
class WindowNumBinding private constructor(private val rootView: View) : ViewBinding {

    val headerIconWindow: ImageView = rootView.findViewById(R.id.header_icon_window)
    val headerIconWindowNum: TextView = rootView.findViewById(R.id.header_icon_window_num)
    val browserFooterWindow: ImageView = rootView.findViewById(R.id.browser_footer_window)
    val browserFooterWindowNum: TextView = rootView.findViewById(R.id.browser_footer_window_num)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): WindowNumBinding {
            // Parent is never null here, so layout params always come from it even when the view
            // is not attached.
            val root = inflater.inflate(R.layout.window_num, parent, false)
            // Attaching is a separate step, so the same inflation serves both attach choices.
            if (attachToParent) parent.addView(root)
            return WindowNumBinding(root)
        }
    }
}
