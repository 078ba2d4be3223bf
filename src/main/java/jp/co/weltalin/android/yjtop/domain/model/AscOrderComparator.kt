/*
 * Sorts campaigns by ascending position, so position 1 comes before position 3; also Serializable.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import java.util.Comparator

class AscOrderComparator() : Comparator<Campaign>, Serializable {
    override fun compare(a: Campaign, b: Campaign): Int {
        return a.position.compareTo(b.position)
    }
}
