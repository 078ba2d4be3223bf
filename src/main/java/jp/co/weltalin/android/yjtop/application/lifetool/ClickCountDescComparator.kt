/*
 * Orders tool and count pairs so that higher counts come first, by comparing the second values
 * with the arguments swapped.
 */
package jp.co.weltalin.android.yjtop.application.lifetool

import jp.co.weltalin.android.yjtop.domain.model.tool.ToolData

// クリック数の降順で取り出す
class ClickCountDescComparator : Comparator<Pair<ToolData, Int>> {

    override fun compare(o1: Pair<ToolData, Int>, o2: Pair<ToolData, Int>): Int {
        return compareValues(o2.second, o1.second)
    }
}
