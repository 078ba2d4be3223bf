/*
 * Inflates the push list's header label and resolves its one text view at construction.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout push_list_header_label, written by hand. */
class PushListHeaderLabelBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Construction fails if the layout has no view with this id, or if that view is not a
     * TextView.
     */
    val headerLabel: TextView = rootView.findViewById(R.id.header_label)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PushListHeaderLabelBinding =
            PushListHeaderLabelBinding(inflater.inflate(R.layout.push_list_header_label, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
