/*
 * Flattens ToolList2Contents into one row list of marker objects, section titles and tools, and
 * tracks the ids of selected tools in the order they were picked. setContents rebuilds the rows.
 * It then either derives selectedIds from tools marked SELECTED or, once the user has changed the
 * selection, rewrites each tool's state from selectedIds. A click toggles a tool, updates
 * selectedIds and isSelectChanged, replaces every row holding that id, redraws all rows and
 * reports to the listener. saveState and restoreState carry the flag and ids through a Bundle, so
 * calling restoreState before setContents makes the restored ids win.
 */
package jp.co.weltalin.android.yjtop.toollist2.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.ToolList2Contents
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool.SelectType
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList
import jp.co.weltalin.android.yjtop.toollist2.model.Title

internal class ToolEditAdapter(
    private val listener: SelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface SelectionListener {

        fun onSelectChanged(position: Int, selectType: BasicTool.SelectType)
    }

    private val items = mutableListOf<Any>()
    /**
     * getItemViewType matches these markers by equality, and plain Any uses identity, so each
     * instance maps to exactly one spacer view type.
     */
    private val bottomMarker = Any()
    private val topMarker = Any()
    private val separatorMarker = Any()

    var isSelectChanged = false
        private set

    var selectedIds: MutableList<String> = mutableListOf()
        private set

    var maxCapacity: Int = 0
        private set

    /**
     * Keeps selection order and drops any selected id that no tool row currently carries.
     */
    val selectedTools: List<ToolList> get() = selectedIds.mapNotNull { get<ToolList>(it) }.toMutableList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_TITLE -> TitleViewHolder.factory.create(inflater, parent)
            TYPE_TOOL -> ToolViewHolder.factory.create(inflater, parent).apply {
                val clickListener = View.OnClickListener { onItemClicked(this) }
                this.containerView.setOnClickListener(clickListener)
                this.itemView.setOnClickListener(clickListener)
            }
            TYPE_BOTTOM_SPACE, TYPE_TOP_SPACE, TYPE_SEPARATOR -> ExtraViewHolder.factory.create(inflater, parent, viewType)
            else -> throw IllegalArgumentException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TitleViewHolder) {
            val item = items[position] as Title
            holder.bind(item)
        } else if (holder is ToolViewHolder) {
            val item = items[position] as ToolList
            // The last argument is the 1-based rank in selection order, or 0 when the id is not
            // selected, because indexOf returns -1.
            holder.bind(item, isSelectable(item), selectedIds.indexOf(item.id) + 1)
        }
    }

    @Suppress("ReplaceGetOrSet")
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is Title -> TYPE_TITLE
            is ToolList -> TYPE_TOOL
            bottomMarker -> TYPE_BOTTOM_SPACE
            topMarker -> TYPE_TOP_SPACE
            separatorMarker -> TYPE_SEPARATOR
            else -> super.getItemViewType(position)
        }
    }

    private inline fun <reified T : ToolList> get(id: String): T? {
        // Returns the first row with the id, since the same id can appear in more than one
        // section.
        return items.filterIsInstance<T>().find { it.id == id }
    }

    fun onItemClicked(vh: RecyclerView.ViewHolder) {
        val position = vh.adapterPosition
        if (position == RecyclerView.NO_POSITION) { return }

        val item = (items[position] as ToolList).toggleSelected()
        // A selection reports the id's index after adding it. A deselection reports its index
        // before removal, so with ids [a, b, c], deselecting b reports 1.
        val selectedIndex = when (item.selected) {
            SelectType.SELECTED -> selectedIds.add(item.id).let { selectedIds.indexOf(item.id) }
            else -> selectedIds.indexOf(item.id).also { selectedIds.remove(item.id) }
        }
        isSelectChanged = true

        // Every row with this id is replaced, so a tool listed both in the main section and in a
        // category shows the same state.
        for (index in 0 until items.size) {
            if (items[index] is ToolList) {
                val tool = items[index] as ToolList
                if (tool.id == item.id) {
                    items[index] = item
                }
            }
        }

        // Redraws everything, because removing an id shifts the ranks of other rows and changes
        // whether unselected tools are selectable.
        notifyDataSetChanged()
        listener.onSelectChanged(selectedIndex, item.selected)
    }

    override fun getItemCount(): Int = items.size

    fun setContents(toolListContents: ToolList2Contents) {
        maxCapacity = toolListContents.maxCapacity
        items.clear()
        items.add(topMarker)
        items.add(Title(R.string.tool_list_search_edit_main_tools))
        items.addAll(toolListContents.mainTools)
        items.add(separatorMarker)

        toolListContents.categorizedContentsList
            .filterNotNull()
            .filterNot { it.categorizedTools.isEmpty() }
            .forEach { contents ->
                items.add(Title(contents.category))
                items.addAll(contents.categorizedTools)
                items.add(separatorMarker)
            }

        items.add(bottomMarker)

        // After a user change, selectedIds (possibly restored from a Bundle) overrides the states
        // in the new contents; otherwise it is rebuilt from them.
        if (isSelectChanged) {
            refreshSelectionStates()
        } else {
            selectedIds = collectSelectedIds()
        }
        notifyDataSetChanged()
    }

    fun restoreState(bundle: Bundle?) {
        if (bundle == null) { return }

        isSelectChanged = bundle.getBoolean(KEY_SELECT_CHANGED, false)
        bundle.getStringArrayList(KEY_SELECT_IDS)?.let { selectedIds = it }
    }

    fun saveState(state: Bundle) {
        state.putBoolean(KEY_SELECT_CHANGED, isSelectChanged)
        state.putStringArrayList(KEY_SELECT_IDS, selectedIds as ArrayList<String>)
    }

    private fun isSelectable(tool: ToolList): Boolean = when (tool.selected) {
        SelectType.SELECTED -> true
        // With maxCapacity 3 and three ids selected, every NONE tool becomes unselectable until
        // one is deselected.
        SelectType.NONE -> selectedIds.size < maxCapacity
        SelectType.UNTOUCHABLE -> false
    }

    private fun collectSelectedIds() = items
        .asSequence()
        .filterIsInstance<ToolList>()
        .filter { it.selected == SelectType.SELECTED }
        .sortedWith(SelectedIndexComparator())
        .map { it.id }
        .distinct()
        .toMutableList()

    private fun refreshSelectionStates() {
        for (index in 0 until items.size) {
            val item = items[index]
            // UNTOUCHABLE tools keep their state. Others toggle only when their state disagrees
            // with membership in selectedIds, which assumes toggleSelected flips between SELECTED
            // and NONE.
            if (item is ToolList && item.selected != SelectType.UNTOUCHABLE) {
                val selectType = if (selectedIds.contains(item.id)) SelectType.SELECTED else SelectType.NONE
                if (item.selected != selectType) {
                    items[index] = item.toggleSelected()
                }
            }
        }
    }

    private class SelectedIndexComparator : Comparator<ToolList> {
        override fun compare(o1: ToolList, o2: ToolList): Int {
            return compareValues(o1.selectedIndex, o2.selectedIndex)
        }
    }

    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_TOOL = 1
        private const val TYPE_BOTTOM_SPACE = 2
        private const val TYPE_TOP_SPACE = 3
        private const val TYPE_SEPARATOR = 4

        private const val KEY_SELECT_CHANGED = "ToolEdit_SelectChanged"
        private const val KEY_SELECT_IDS = "ToolEdit_SelectedIds"
    }
}
