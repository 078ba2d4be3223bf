/*
 * Holds a list of related themes with two integer positions and never changes after it is built.
 * The list is copied on construction and on each read. A follow-state change returns a new
 * instance.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

class ThemeArticleRelated(
    themeRelatedList: List<ThemeRelated>,
    val position: Int,
    val logPosition: Int
) : Serializable {

    companion object {
        private const val serialVersionUID = -4035294375484730238L

        @JvmStatic
        fun empty(): ThemeArticleRelated = ThemeArticleRelated(listOf(), 0, 0)
    }

    /**
     * This copy keeps later changes to the caller's list out of this instance.
     */
    private val _themeRelatedList: List<ThemeRelated> = ArrayList(themeRelatedList)

    class ThemeRelated(
        imageUrl: String,
        id: String,
        name: String,
        followState: FollowState,
        searchThemeDetailUrl: String
    ) : FollowType(
        imageUrl,
        id,
        name,
        followState,
        searchThemeDetailUrl
    ),
        Serializable {

        companion object {
            private const val serialVersionUID = 6195617877684112244L
        }

        override fun fromFollowState(followState: FollowState): ThemeRelated {
            return ThemeRelated(imageUrl, id, name, followState, searchThemeDetailUrl)
        }
    }

    /**
     * Only the entry at position is rebuilt, through fromFollowState, and both positions carry
     * over. An index outside 0 until the list size throws IndexOutOfBoundsException.
     */
    fun followStateChange(followState: FollowState, position: Int): ThemeArticleRelated {
        val list = ArrayList(_themeRelatedList)
        list[position] = list[position].fromFollowState(followState)
        return ThemeArticleRelated(list, this.position, logPosition)
    }

    val themeRelatedList: List<ThemeRelated>
        get() = ArrayList(_themeRelatedList)

    fun isEmpty(): Boolean = _themeRelatedList.isEmpty()
}
