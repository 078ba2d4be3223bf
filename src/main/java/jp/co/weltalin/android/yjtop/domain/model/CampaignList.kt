/*
 * Wraps a campaign list and returns one category's entries, sorted by the given comparator, which
 * defaults to AscOrderComparator.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class CampaignList @JvmOverloads constructor(
        val campaigns: List<Campaign> = emptyList(),
        private val comparator: Comparator<Campaign> = AscOrderComparator()
) : Serializable {

    /**
     * Builds a new filtered, sorted list on each call, leaving the stored list's order unchanged.
     */
    fun campaigns(category: StreamCategory): List<Campaign> {
        return campaigns.filter { it.category == category }.sortedWith(comparator)
    }

    val isEmpty: Boolean get() = campaigns.isEmpty()

}
