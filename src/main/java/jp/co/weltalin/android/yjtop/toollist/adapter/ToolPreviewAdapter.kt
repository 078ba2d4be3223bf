package jp.co.weltalin.android.yjtop.toollist.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList

/** The tool settings' preview: the user's tools in their order, as the strip on Home will show them. */
class ToolPreviewAdapter : ListAdapter<ToolList, ToolListViewHolder>(SameTool) {

    // The tool list's cell, as wide as its tool in this row.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolListViewHolder =
        ToolListViewHolder.create(LayoutInflater.from(parent.context), parent)
            .also { it.itemView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT }

    override fun onBindViewHolder(holder: ToolListViewHolder, position: Int) = holder.bind(getItem(position))

    private object SameTool : DiffUtil.ItemCallback<ToolList>() {
        override fun areItemsTheSame(oldItem: ToolList, newItem: ToolList) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ToolList, newItem: ToolList) = oldItem == newItem
    }
}
