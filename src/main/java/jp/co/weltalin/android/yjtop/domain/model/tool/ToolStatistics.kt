/*
 * Holds per-tool monthly click counts as an immutable value and converts it to and from the
 * ToolStats DataStore message. Update methods build a new list and return a new ToolStatistics,
 * leaving the receiver unchanged. Months are stored as yyyyMM integers, and the companion turns
 * them into a running month count so that retention checks can subtract across year boundaries.
 */
package jp.co.weltalin.android.yjtop.domain.model.tool

import java.util.Calendar
import jp.co.weltalin.android.yjtop.infrastructure.datastore.proto.ToolStats

/**
 * @param toolData ツールの利用統計情報一覧
 */
data class ToolStatistics(
    val toolData: List<ToolData>,
) {
    fun incrementMonthlyClicks(toolId: String, today: Calendar = Calendar.getInstance()): ToolStatistics {
        val currentToolData = toolData.toMutableList()
        // Calendar.MONTH is zero-based, so a date in July 2026 gives 2026 * 100 + 6 + 1 = 202607.
        val yearMonth = today.get(Calendar.YEAR) * 100 + (today.get(Calendar.MONTH) + 1)

        // Only the first entry with this toolId is looked at, and the copy made above keeps the
        // receiver's list untouched.
        val targetIndex = currentToolData.indexOfFirst { it.toolId == toolId }
        if (targetIndex == -1) { // ToolData を新規作成し、追加する。
            // A new tool is appended last, with a single month of one click and lastUpdated in
            // epoch seconds.
            currentToolData.add(ToolData(toolId, today.timeInSeconds, listOf(MonthlyClicks(yearMonth, 1))))
        } else { // ToolData のクリック数を更新する。
            val newToolData = currentToolData[targetIndex].updateMonthlyClicks(yearMonth, today)
            // The entry is replaced at the same index, so list order stays the same.
            currentToolData[targetIndex] = newToolData
        }

        return ToolStatistics(currentToolData)
    }

    /**
     * 保持期間を過ぎたクリック数を削除した ToolStatistics を返します。
     *
     * 保持期間は直近4ヶ月です。 例えば、今月が 7月 であれば 4月 が保持期間の最終月になります。
     */
    fun removeExpired(today: Calendar = Calendar.getInstance()): ToolStatistics {
        val currentMonth = today.get(Calendar.YEAR) * 100 + today.get(Calendar.MONTH) + 1
        val newToolData = toolData
            .map { data ->
                val newMonthlyClicks = data.monthlyClicks.filterNot { monthlyClicks ->
                    isOutOfRetention(monthlyClicks.month, currentMonth)
                }
                // A tool whose months are all dropped stays in the list with an empty
                // monthlyClicks.
                data.copy(monthlyClicks = newMonthlyClicks)
            }

        return copy(toolData = newToolData)
    }

    /**
     * DataStore のデータモデルに変換します。
     */
    fun toToolStatsToolStatistics(): ToolStats.ToolStatistics {
        // Copies every field one to one and keeps list order, so from() rebuilds an equal value.
        val builder = ToolStats.ToolStatistics.newBuilder()
        toolData.forEach { data ->
            val dataBuilder = ToolStats.ToolData.newBuilder()
            dataBuilder.setToolId(data.toolId)
            dataBuilder.setLastUpdated(data.lastUpdated)

            data.monthlyClicks.forEach { clicks ->
                val clicksBuilder = ToolStats.MonthlyClicks.newBuilder()
                clicksBuilder.setMonth(clicks.month)
                clicksBuilder.setClickCount(clicks.clickCount)
                dataBuilder.addMonthlyClicks(clicksBuilder.build())
            }
            builder.addToolData(dataBuilder.build())
        }
        return builder.build()
    }

    companion object {
        /**
         * DataStore のデータモデルから ToolStatistics を復元します。
         */
        fun from(toolStats: ToolStats.ToolStatistics): ToolStatistics {
            val toolData = toolStats.toolDataList.map { data ->
                ToolData(
                    toolId = data.toolId,
                    lastUpdated = data.lastUpdated,
                    monthlyClicks = data.monthlyClicksList.map { click ->
                        MonthlyClicks(
                            month = click.month,
                            clickCount = click.clickCount,
                        )
                    },
                )
            }
            return ToolStatistics(toolData)
        }

        /**
         * A month is dropped once it is four or more months before currentMonth: against 202607
         * (24319), 202604 (24316) differs by 3 and stays, while 202603 differs by 4 and goes.
         */
        fun isOutOfRetention(targetMonth: Int, currentMonth: Int): Boolean = toMonthCount(currentMonth) - toMonthCount(targetMonth) >= 4

        /**
         * yyyyMM 形式の月情報を、単調増加整数の「通算月インデックス」へ変換します。
         *
         * 例:
         * - 202607 -> 2026 * 12 + 7 = 24319
         * - 202601 -> 2026 * 12 + 1 = 24313
         * 2つの差が月単位の経過を表します。
         */
        fun toMonthCount(yearMonth: Int): Int {
            // Integer division splits yyyyMM; because month runs 1 to 12, 202612 gives 24324 and
            // 202701 gives 24325, exactly one apart.
            val year = yearMonth / 100
            val month = yearMonth % 100
            return year * 12 + month
        }
    }
}
