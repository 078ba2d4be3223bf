package jp.co.weltalin.android.commonbrowser

import android.view.View

/**
 * The open tabs in order, which one is shown, and which tab each was opened from.
 */
class TabManager {

    private val tabs = ArrayList<Tab.Entry>()
    private var current = -1

    fun tabs(): List<Tab.Entry> = tabs

    fun currentIndex(): Int = current

    fun getTabCount(): Int = tabs.size

    fun getCurrentTab(): Tab.Entry? = tabs.getOrNull(current)

    fun getCurrentView(): View? = getCurrentTab()?.webView

    fun getTabsState(): List<Tab.State> = tabs.toList()

    fun indexOf(tabId: Long): Int = tabs.indexOfFirst { it.getId() == tabId }

    /** The id of the tab [tabId] was opened from, -1 when it has none or is not open. */
    fun getParentId(tabId: Long): Long = tabs.firstOrNull { it.getId() == tabId }?.parentId ?: -1

    internal fun add(tab: Tab.Entry): Int {
        tabs.add(tab)
        return tabs.size - 1
    }

    internal fun select(index: Int) {
        current = index
    }

    /** Removes the tab at [index]; the shown tab moves to the one before it when it was at or after [index]. */
    internal fun removeAt(index: Int): Tab.Entry {
        val tab = tabs.removeAt(index)
        if (current >= index) current = if (tabs.isEmpty()) -1 else maxOf(current - 1, 0)
        return tab
    }
}
