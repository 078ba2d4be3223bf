/*
 * Maps stream categories to top links and hands out a copy of one category's list.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

class TopLink2ndList(
    private val topLinkMap: Map<StreamCategory, List<TopLink>>
) : Serializable {

    companion object {
        private const val serialVersionUID = 3774143827713535440L

        @JvmStatic
        fun empty(): TopLink2ndList = TopLink2ndList(mapOf())
    }

    /**
     * The filter leaves at most one entry. Its list is copied, or an empty ArrayList is returned
     * when the category is absent.
     */
    operator fun get(category: StreamCategory): List<TopLink> {
        val map = topLinkMap
            .filter { it.key == category }
            .map { it.toPair() }
            .toMap()
        return ArrayList<TopLink>(map.values.firstOrNull() ?: listOf())
    }

    fun isEmpty(): Boolean = topLinkMap.isEmpty()

    fun size(): Int = topLinkMap.size
}
