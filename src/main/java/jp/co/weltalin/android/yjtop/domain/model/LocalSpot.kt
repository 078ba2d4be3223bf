/*
 * Serializable model pairing a query with its spots, and exposing at most the first five spots for
 * a horizontal display.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class LocalSpot(
    val query: String,
    val spotList: List<Spot>
) : Serializable {

    /**
     * Returns spotList itself when it has five or fewer entries. With eight entries it returns
     * indices 0 to 4 as a subList view backed by spotList.
     */
    val spotListHorizontal: List<Spot>
        get() = if (spotList.size <= HORIZONTAL_COUNT) {
            spotList
        } else {
            spotList.subList(0, HORIZONTAL_COUNT)
        }

    data class Spot(
        val imageUrl: String?,
        val name: String,
        val genre: String,
        val rating: Float,
        val reviewCount: Int,
        val url: String,
        val jis: String,
        val query: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID: Long = -14477L
        }
    }

    companion object {
        private const val serialVersionUID: Long = -67L

        private const val HORIZONTAL_COUNT = 5
    }
}
