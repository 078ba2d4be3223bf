/*
 * Wraps an inflated tool_preview view and resolves, once in the constructor, the preview text, the
 * unselected layout and its text, and the list.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout tool_preview, written by hand. */
class ToolPreviewBinding private constructor(private val rootView: View) : ViewBinding {

    val previewText: TextView = rootView.findViewById(R.id.preview_text)
    /**
     * The unselected layout and its text are found separately, so a caller can reach the whole
     * layout or only the text.
     */
    val unselectedLayout: View = rootView.findViewById(R.id.unselected_layout)
    val unselectedText: TextView = rootView.findViewById(R.id.unselected_text)
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): ToolPreviewBinding = ToolPreviewBinding(view)
    }
}
