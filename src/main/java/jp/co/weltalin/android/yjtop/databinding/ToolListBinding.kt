/*
 * Wraps an inflated tool_list view whose root is a StatefulFrameLayout, exposing the root itself,
 * its list and its failure view.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.StatefulFrameLayout
import jp.co.weltalin.android.yjtop.common.ui.ErrorView

/** View binding of layout tool_list, written by hand. */
class ToolListBinding private constructor(private val rootView: StatefulFrameLayout) : ViewBinding {

    /**
     * This is the same object as the root. getRoot returns it typed only as View, so this field
     * keeps the StatefulFrameLayout type.
     */
    val statefulLayout: StatefulFrameLayout = rootView
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    val errorView: ErrorView = rootView.findViewById(R.id.stateful_failure)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): ToolListBinding = ToolListBinding(view as StatefulFrameLayout)
    }
}
