/*
 * Describes a promo balloon for a tab, checked on construction, with a color type and derived id
 * and local flag.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

class TabPromoBalloonInfo(val type: String, val targetTab: String, val message: String, val colorType: ColorType, val id: String, val viewCount: Int) : Serializable {

    enum class ColorType constructor(val value: Int) {
        WHITE(0),
        BLUE(1);


        companion object {

            /**
             * Maps a stored int back to a constant, for example 1 gives BLUE and 2 gives null.
             */
            @JvmStatic fun from(value: Int): ColorType? =
                    values().firstOrNull { it.value == value }
        }
    }

    /**
     * Any failed check throws IllegalArgumentException; type may be empty.
     */
    init {
        require(targetTab.isNotEmpty()) { "targetTab must not be empty" }
        require(message.isNotEmpty()) { "message must not be empty" }
        require(id.isNotEmpty()) { "id must not be empty" }
        require(viewCount >= 0) { "ViewCount must not be negative" }
    }

    /**
     * For example, type "a" with id "1" gives "a1".
     */
    val prefixedId = type + id

    companion object {
        private const val serialVersionUID = -73L
        private const val localBalloonType = "local_tab_promo_balloon"
    }

    /**
     * True only when type equals localBalloonType exactly.
     */
    val isLocalTabBalloon = type == localBalloonType
}
