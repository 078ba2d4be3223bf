/*
 * Records a tool's last update time and its per-month click counts, building a new list on each
 * tap instead of changing the old one.
 */
package jp.co.weltalin.android.yjtop.domain.model.tool

import java.util.Calendar

/**
 * 月ごとのタップ数の保持
 */
data class ToolData(
    val toolId: String,
    val lastUpdated: Long,
    val monthlyClicks: List<MonthlyClicks>
) {
    fun updateMonthlyClicks(month: Int, today: Calendar): ToolData {
        val newList = monthlyClicks.toMutableList()
        // A month with no entry starts at one click; an existing entry goes through
        // incrementClickCount, so it stays capped.
        val index = newList.indexOfFirst { it.month == month }
        if (index == -1) {
            newList.add(MonthlyClicks(month, 1))
        } else {
            newList[index] = newList[index].incrementClickCount()
        }
        return copy(lastUpdated = getTimeInSeconds(today), monthlyClicks = newList)
    }

    /**
     * Integer division truncates epoch milliseconds to whole seconds, e.g. 1500 ms gives 1.
     */
    private fun getTimeInSeconds(calendar: Calendar): Long = calendar.timeInMillis / 1000
}
