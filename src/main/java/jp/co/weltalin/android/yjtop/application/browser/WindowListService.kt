/*
 * Presents the web browser's tabs as windows, keeps a copy of them ordered by last-updated
 * timestamps, and produces day labels for those timestamps. Timestamps are stored in the browser
 * preference repository as strings keyed by window id. Opening and closing windows re-sorts the
 * cached list and then saves the current window count. updateLastUpdatedDate writes timestamps in
 * the format that sortByLastUpdated parses.
 */
package jp.co.weltalin.android.yjtop.application.browser

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

import jp.co.weltalin.android.commonbrowser.Tab
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BrowserPreferenceRepository

import kotlin.comparisons.compareValues

import jp.co.weltalin.android.commonbrowser.WebBrowser

class WindowListService @JvmOverloads constructor(
    private val commonBrowser: WebBrowser,
    private val browserPreferenceRepository: BrowserPreferenceRepository
        = DomainRegistry.getInstance().preferenceRepositories.browser()
) {

    companion object {

        const val SEARCH_URL = "https://search.weltalin.co.jp?fr=yjapp3_and_sfp"
    }

    /**
     * Built on first access. If the browser is not initialized then, it stays empty until
     * reloadSortedList runs while the browser is initialized.
     */
    private val sortedList: MutableList<Tab.Window> by lazy {

        if (commonBrowser.isInitialized()) sortByLastUpdated(getWindows())
        else arrayListOf<Tab.Window>()
    }

    /**
     * Keeps only timestamp entries whose id still belongs to an open window, so closed windows
     * leave no entries behind.
     */
    fun removeStaleUpdatedDates() {
        val nonNullWindows = getWindows().filterNotNull().map { it.getId() }
        val updatedDates = browserPreferenceRepository.getWindowLastUpdatedDates()
            .toMutableMap()
        val cleanedUpDates: MutableMap<Long, String> = mutableMapOf()

        updatedDates.forEach {
            if (nonNullWindows.contains(it.key)) cleanedUpDates[it.key] = it.value
        }

        browserPreferenceRepository.setWindowLastUpdatedDates(cleanedUpDates)
    }

    /**
     * Only the part before the first space is compared, so the time of day is ignored when
     * choosing the label.
     */
    fun getLastUpdatedLabels(): Map<Long, String> {

        val dateFormat = SimpleDateFormat("yyyy年M月d日", Locale.JAPAN)
        val today = dateFormat.format(Date())

        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -1)
        val yesterday = dateFormat.format(calendar.time)

        val updatedDates = browserPreferenceRepository.getWindowLastUpdatedDates()

        return updatedDates.map { (key: Long, value: String) ->

            val date = value.split(" ")[0]
            // Any date other than today or yesterday loses its four-digit year and 年, leaving only
            // the month and day.
            val label = when (date) {
                today -> "今日"
                yesterday -> "昨日"
                else -> date.replace("[0-9]{4}年".toRegex(), "")
            }

            key to label
        }.toMap()
    }

    /**
     * Returns a copy, so callers cannot change the cached order.
     */
    fun getSortedWindows(): List<Tab.Window> = sortedList.toList()

    /**
     * Copies into a new ArrayList, so later tab changes do not change the returned list.
     */
    fun getWindows(): List<Tab.Window> = ArrayList(commonBrowser.tabManager().tabs())

    fun openSearchWindow() {
        commonBrowser.openNewTab(SEARCH_URL)
        reloadSortedList()
        saveWindowCount()
    }

    fun closeAllWindows() {
        // The count is read once before the loop because each close shrinks the tab list and
        // shifts the remaining tabs down to index 0.
        val windowSize = getWindows().size
        for (i in 0 until windowSize) {
            commonBrowser.closeTab(0)
        }
        reloadSortedList()
        saveWindowCount()
    }

    fun closeWindow(index: Int, onCurrentWindowRemove: () -> Unit) {
        val currentIndex = commonBrowser.tabManager().currentIndex()

        // The callback runs before the tab is closed, while the current window still exists.
        if (index == currentIndex) onCurrentWindowRemove()

        commonBrowser.closeTab(index)
        reloadSortedList()
        saveWindowCount()
    }

    fun closeWindowById(tabId: Long, onCurrentWindowRemove: () -> Unit) {
        val index = commonBrowser.indexOfTab(tabId)
        // -1 means no tab has this id, and nothing happens.
        if (index == -1) return

        closeWindow(index, onCurrentWindowRemove)
    }

    /**
     * Unlike closeWindow, this neither re-sorts the cached list nor saves the window count.
     */
    fun removeWindow(tabId: Long) {
        val index = commonBrowser.indexOfTab(tabId)
        if (index == -1) return

        commonBrowser.removeTab(index)
    }

    // Orders windows by last updated date; missing or unparsable dates fall back to the given default date
    private class WindowListDateComparator(
        private val map: Map<Long, String>,
        private val date: Date,
        private val format: SimpleDateFormat) : Comparator<Tab.Window?> {

        override fun compare(window1: Tab.Window?, window2: Tab.Window?): Int {

            val date1 = window1?.let {
                map[it.getId()]?.let {
                    // A value with no space is a date without a time, so midnight is appended to
                    // match the parser's pattern.
                    val formattedDate = if (!it.contains(" ")) "$it 00:00:00" else it
                    try {
                        format.parse(formattedDate)
                    } catch(e: ParseException) {
                        date
                    }
                } ?: date
            } ?: date

            val date2 = window2?.let {
                map[it.getId()]?.let {
                    val formattedDate = if (!it.contains(" ")) "$it 00:00:00" else it
                    try {
                        format.parse(formattedDate)
                    } catch(e: ParseException) {
                        date
                    }
                } ?: date
            } ?: date

            // Ascending order puts the oldest window first, and windows with no usable timestamp
            // share the fallback date.
            return compareValues(date1, date2)
        }
    }

    fun sortByLastUpdated(windowList: List<Tab.Window>): MutableList<Tab.Window> {

        val dateMap: Map<Long, String> = browserPreferenceRepository.getWindowLastUpdatedDates()
        val format = SimpleDateFormat("yyyy年M月d日 HH:mm:ss", Locale.JAPAN)
        // Fallback for missing or unparsable timestamps, which places such windows ahead of any
        // window with a later timestamp.
        val date = format.parse("2000年1月1日 00:00:00")
        return windowList.sortedWith(WindowListDateComparator(dateMap, date, format)).toMutableList()
    }

    fun updateLastUpdatedDate(tabId: Long) {
        val now = SimpleDateFormat("yyyy年M月d日 HH:mm:ss", Locale.JAPAN).format(Date())
        val dateMap: MutableMap<Long, String> = browserPreferenceRepository.getWindowLastUpdatedDates()
            .toMutableMap()

        dateMap[tabId] = now

        browserPreferenceRepository.setWindowLastUpdatedDates(dateMap)
    }

    private fun reloadSortedList() {
        if (commonBrowser.isInitialized()) {
            sortedList.run {
                clear()
                addAll(sortByLastUpdated(getWindows()))
            }
        }
    }

    fun saveWindowCount() {
        browserPreferenceRepository.setWindowCount(getWindows().size)
    }
}
