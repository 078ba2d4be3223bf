/*
 * Inflates tab_edit_login, whose root must be a StatefulFrameLayout, and exposes the count text
 * found inside it.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.StatefulFrameLayout

/** View binding of layout tab_edit_login, written by hand. */
class TabEditLoginBinding private constructor(private val rootView: StatefulFrameLayout) : ViewBinding {

    val countText: TextView = rootView.findViewById(R.id.count_text)

    override fun getRoot(): StatefulFrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TabEditLoginBinding {
            // The cast throws ClassCastException if the layout's root is any other view type.
            // Because of it, getRoot can return the typed StatefulFrameLayout.
            val root = inflater.inflate(R.layout.tab_edit_login, parent, false) as StatefulFrameLayout
            // Added after inflating with attach set to false; a null parent skips this step
            // silently.
            if (attachToParent) parent?.addView(root)
            return TabEditLoginBinding(root)
        }
    }
}
