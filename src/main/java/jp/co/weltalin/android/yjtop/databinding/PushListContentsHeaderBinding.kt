/*
 * Inflates the contents header and resolves its category text at construction.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout push_list_contents_header, written by hand. */
class PushListContentsHeaderBinding private constructor(private val rootView: View) : ViewBinding {

    val categoryText: TextView = rootView.findViewById(R.id.category_text)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PushListContentsHeaderBinding =
            PushListContentsHeaderBinding(inflater.inflate(R.layout.push_list_contents_header, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
