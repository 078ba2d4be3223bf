/*
 * Wraps another pair comparator and uses its result unless it reports a tie. Only on a tie does it
 * put the pair whose lastUpdated value is later first.
 */
package jp.co.weltalin.android.yjtop.application.lifetool

import jp.co.weltalin.android.yjtop.domain.model.tool.ToolData

// クリック数が一致した場合に最終更新日時の降順で取り出す
class LastUpdatedTieBreakComparator(private val comparator: Comparator<Pair<ToolData, Int>>) :
    Comparator<Pair<ToolData, Int>> {

    override fun compare(o1: Pair<ToolData, Int>, o2: Pair<ToolData, Int>): Int {
        val compare = comparator.compare(o1, o2)
        if (compare == 0) {
            // The arguments are swapped here too, so the later lastUpdated value sorts first.
            return compareValues(o2.first.lastUpdated, o1.first.lastUpdated)
        }
        return compare
    }
}
