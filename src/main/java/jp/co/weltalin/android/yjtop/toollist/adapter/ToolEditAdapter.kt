package jp.co.weltalin.android.yjtop.toollist.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.ToolListContents
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList
import jp.co.weltalin.android.yjtop.toollist.ToolListContentsReader
import jp.co.weltalin.android.yjtop.toollist.ToolListItem
import jp.co.weltalin.android.yjtop.toollist.model.TitleItem

/**
 * The tools of the tool settings' pages, each with its check. The add page shows every tool of the list under its
 * section title, checked while the user has it ([updateContents], [updateList]); the sort page shows the rows the view
 * model lays out ([updateItems]: a title, then the user's tools in their order). A tapped tool goes to [Listener].
 */
class ToolEditAdapter(context: Context, private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onToolClick(tool: ToolList)
    }

    private val inflater = LayoutInflater.from(context)
    private val mainTitle = context.getString(R.string.tool_list_main_tools)
    private val sortTitle = context.getString(R.string.tool_setting_sort_title)
    private val items = mutableListOf<Any>()
    private var contents: ToolListContents? = null
    private var selectedIds: List<String>? = null

    fun updateContents(contents: ToolListContents) {
        this.contents = contents
        showAllTools()
    }

    fun updateList(selectedIds: List<String>) {
        this.selectedIds = selectedIds
        showAllTools()
    }

    fun updateItems(rows: List<ToolListItem>) {
        val newItems = rows.map { if (it is ToolListItem.ToolItem) it.tool else TitleItem(null, sortTitle) }
        // A dragged tool is already in its place ([moveItem]): the same order from the view model redraws nothing.
        if (newItems == items) return
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun moveItem(from: Int, to: Int) {
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
    }

    private fun showAllTools() {
        val contents = contents ?: return
        val ids = selectedIds ?: ToolListContentsReader.getSelectedToolIds(contents)
        items.clear()
        items.add(TitleItem(null, mainTitle))
        items.addAll(contents.mainTools.map { it.checked(ids) })
        contents.categorizedContentsList.filter { it.categorizedTools.isNotEmpty() }.forEach { section ->
            items.add(TitleItem(section.category, mainTitle))
            items.addAll(section.categorizedTools.map { it.checked(ids) })
        }
        notifyDataSetChanged()
    }

    private fun ToolList.checked(ids: List<String>) =
        copy(selected = if (id in ids) BasicTool.SelectType.SELECTED else BasicTool.SelectType.NONE)

    fun isTitle(position: Int): Boolean = items.getOrNull(position) is TitleItem

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = if (isTitle(position)) TYPE_TITLE else TYPE_TOOL

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_TITLE) TitleViewHolder.create(inflater, parent) else ToolEditViewHolder.create(inflater, parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is TitleItem -> (holder as TitleViewHolder).bind(item)
            is ToolList -> {
                // The pages show only while logged in.
                (holder as ToolEditViewHolder).bind(item, true)
                holder.itemView.setOnClickListener { listener.onToolClick(item) }
            }
        }
    }

    private companion object {
        const val TYPE_TITLE = 0
        const val TYPE_TOOL = 1
    }
}
