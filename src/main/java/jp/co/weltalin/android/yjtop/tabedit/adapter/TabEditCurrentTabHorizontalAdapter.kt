/*
 * Backs a horizontal RecyclerView with the tab list handed in by the caller. It keeps that same
 * list object, so addTab, removeTab and moveTab change the caller's list as well. Each edit is
 * followed by the matching notify call, so that the view animates only the affected rows.
 */
package jp.co.weltalin.android.yjtop.tabedit.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs

class TabEditCurrentTabHorizontalAdapter(tabList: MutableList<StreamTabs.Tab>) : RecyclerView.Adapter<HeaderUiState>() {

    private val tabs: MutableList<StreamTabs.Tab> = tabList

    enum class ViewType {
        DISABLE_TAB,
        TAB,
    }

    override fun onBindViewHolder(holder: HeaderUiState, position: Int) {
        holder.bind(tabs[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderUiState {
        return HeaderUiState.create(parent)
    }

    override fun getItemCount(): Int {
        return tabs.size
    }

    /**
     * Returns the ordinal of a ViewType: 0 for the tab with id "all" and 1 for every other tab.
     */
    override fun getItemViewType(position: Int): Int {
        val tab = tabs[position]
        return when (tab.id) {
            "all" -> ViewType.DISABLE_TAB.ordinal
            else -> ViewType.TAB.ordinal
        }
    }

    fun addTab(tab: StreamTabs.Tab) {
        tabs.add(tab)
        // The new tab is appended, so its position is the new lastIndex; for example, with 3 tabs
        // it is 3.
        notifyItemInserted(tabs.lastIndex)
    }

    fun removeTab(id: String) {
        val index = tabs.indexOfFirst { it.id == id }
        // An unknown id leaves both the list and the view unchanged.
        if (index == -1) return
        tabs.removeAt(index)
        notifyItemRemoved(index)
    }

    fun moveTab(fromPosition: Int, toPosition: Int) {
        with(tabs) {
            // The tab is removed first and then inserted at toPosition in the shortened list. For
            // example, moving 0 to 2 in [a, b, c] gives [b, c, a], which matches
            // notifyItemMoved(0, 2).
            add(toPosition, removeAt(fromPosition))
        }
        notifyItemMoved(fromPosition, toPosition)
    }
}
