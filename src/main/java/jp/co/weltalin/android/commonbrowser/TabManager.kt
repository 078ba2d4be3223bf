package jp.co.weltalin.android.commonbrowser

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** The browser's tabs as its web view listener sees them. */
typealias AppTabsState = TabManager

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

    private val captures = HashMap<Long, Bitmap>()

    /** A picture of the tab at [index] as it shows now, null when it has no size yet. */
    fun capture(index: Int): Bitmap? {
        val view = tabs.getOrNull(index)?.webView ?: return null
        if (view.width <= 0 || view.height <= 0) return null
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565).also { view.draw(Canvas(it)) }
    }

    /** The kept picture of a tab (its thumbnail in the window list). */
    fun getCapture(tabId: Long): Bitmap? = captures[tabId]

    fun saveCapture(tabId: Long, capture: Bitmap) {
        captures[tabId] = capture
    }

    fun clearCapture(tabId: Long) {
        captures.remove(tabId)
    }

    /** A tab whose page has committed is loading until [markLoaded]. */
    fun markActive(tabId: Long) {
        tabs.firstOrNull { it.getId() == tabId }?.loading = true
    }

    fun markLoaded(tabId: Long) {
        tabs.firstOrNull { it.getId() == tabId }?.loading = false
    }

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
