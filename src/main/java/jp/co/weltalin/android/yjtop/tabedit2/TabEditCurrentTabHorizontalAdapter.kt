/*
 * Backs a RecyclerView with the tab list passed in and changes that same list in place. Each
 * mutation is followed by the matching notify call, so the displayed rows and their animations
 * stay in step with the list.
 */
package jp.co.weltalin.android.yjtop.tabedit2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs

class TabEditCurrentTabHorizontalAdapter(
    private val tabList: MutableList<StreamTabs.Tab>
): RecyclerView.Adapter<TabViewHolder>() {

    enum class ViewType {
        DISABLE_TAB,
        TAB,
    }

    fun addTab(tab: StreamTabs.Tab) {
        tabList.add(tab)
        notifyItemInserted(tabList.lastIndex)
    }

    fun removeTab(id: String) {
        // Removing an id that is not in the list does nothing.
        val index = tabList.indexOfFirst { it.id == id }

        if (index == -1) {
            return
        }

        tabList.removeAt(index)
        notifyItemRemoved(index)
    }

    fun moveTab(fromPosition: Int, toPosition: Int) {
        // For example, moving from 0 to 2 in [a, b, c] gives [b, c, a].
        tabList.add(toPosition, tabList.removeAt(fromPosition))
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun getItemCount() = tabList.size

    override fun getItemViewType(position: Int): Int {
        // Only the tab with id "all" gets DISABLE_TAB, and the result is returned as the enum
        // ordinal.
        return when (tabList[position].id) {
            "all" -> ViewType.DISABLE_TAB
            else -> ViewType.TAB
        }.ordinal
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ) = TabViewHolder.create(parent)

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) = holder.bind(tabList[position])
}
