package jp.co.weltalin.android.yjtop.tabedit.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs

/**
 * The tab grid of the editor: every tab the server offers, the shown ones numbered in their order.
 * A tap on a tab adds it after the shown tabs or takes it out (the ones after it move up); the
 * [FIXED_TAB_ID] tab always stays shown and first. The guided tab is marked until the list is
 * touched; a touch before the list has scrolled to it cancels that scroll.
 */
class TabEditAdapter(private val listener: Listener) : RecyclerView.Adapter<TabEditAdapter.TabViewHolder>() {

    interface Listener {
        /** The number of shown tabs changed (or the tabs were set). */
        fun onNumberSelected(count: Int)

        /** The user edited the shown tabs. */
        fun onEditRequested()
    }

    private var tabs: List<StreamTabs.Tab> = emptyList()
    /** The ids of the shown tabs, in order. */
    private val shownIds = mutableListOf<String>()
    /** The edit to apply to the next tabs set (kept across a recreated screen). */
    private var restoredIds: List<String>? = null
    private var guideTabId: String? = null
    private var scrollToGuidePending = false
    private var touched = false

    fun setTabs(tabs: StreamTabs, guideTabId: String?) {
        this.tabs = tabs.tabList
        this.guideTabId = guideTabId
        val offered = this.tabs.map { it.id }
        shownIds.clear()
        shownIds += fixFirst((restoredIds ?: shownTabIds(tabs)).filter { it in offered }, offered)
        restoredIds = null
        touched = false
        scrollToGuidePending = guideTabId != null && findPosition(guideTabId) != null
        listener.onNumberSelected(shownIds.size)
    }

    /** The shown tabs' ids, in order: what is saved. */
    fun getEditedTabs(): List<String> = shownIds.toList()

    fun findPosition(tabId: String): Int? = tabs.indexOfFirst { it.id == tabId }.takeIf { it >= 0 }

    /** Shows [tabId] after the shown tabs, or takes it out; the fixed tab stays. */
    fun toggle(tabId: String) {
        if (tabId == FIXED_TAB_ID) return
        if (!shownIds.remove(tabId)) shownIds += tabId
        notifyDataSetChanged()
        listener.onNumberSelected(shownIds.size)
        listener.onEditRequested()
    }

    fun onRecyclerViewTouched() {
        touched = true
        if (guideTabId != null) {
            guideTabId = null
            notifyDataSetChanged()
        }
    }

    /** Whether to stop the scroll that starts now: the one to the guided tab after the user touched the list. */
    fun shouldStopScroll(newState: Int): Boolean {
        if (!scrollToGuidePending || newState == RecyclerView.SCROLL_STATE_IDLE) return false
        scrollToGuidePending = false
        return touched && newState == RecyclerView.SCROLL_STATE_SETTLING
    }

    fun saveInstanceState(outState: Bundle) {
        if (tabs.isNotEmpty()) outState.putStringArrayList(KEY_SHOWN_IDS, ArrayList(shownIds))
    }

    fun restoreInstanceState(savedInstanceState: Bundle?) {
        restoredIds = savedInstanceState?.getStringArrayList(KEY_SHOWN_IDS)
    }

    override fun getItemCount(): Int = tabs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder =
        TabViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tab_edit_item, parent, false))

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val tab = tabs[position]
        val order = shownIds.indexOf(tab.id)
        holder.name.text = tab.name
        holder.order.text = if (order >= 0) (order + 1).toString() else ""
        holder.itemView.isSelected = order >= 0
        holder.itemView.isActivated = tab.id == guideTabId
        holder.itemView.isEnabled = tab.id != FIXED_TAB_ID
        holder.itemView.setOnClickListener { toggle(tab.id) }
    }

    class TabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tab_edit_item_name)
        val order: TextView = view.findViewById(R.id.tab_edit_item_order)
    }

    companion object {
        /** The tab of all articles: always shown, always first. */
        const val FIXED_TAB_ID = "all"
        private const val KEY_SHOWN_IDS = "TabEditAdapter_ShownIds"

        /** The tabs the user shows now: the checked ones, in the order of the setting tabs (others after). */
        @JvmStatic
        fun shownTabIds(tabs: StreamTabs): List<String> {
            val order = tabs.settingTabList.map { it.id }
            val checked = tabs.tabList.filter { it.isChecked }.map { it.id }
            return fixFirst(checked.sortedBy { id -> order.indexOf(id).let { if (it < 0) Int.MAX_VALUE else it } }, tabs.tabList.map { it.id })
        }

        /** [ids] with the fixed tab first, when [offered] has it. */
        private fun fixFirst(ids: List<String>, offered: List<String>): List<String> =
            if (FIXED_TAB_ID in offered) listOf(FIXED_TAB_ID) + (ids - FIXED_TAB_ID) else ids
    }
}
