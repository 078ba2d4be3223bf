/*
 * Holds a comic section's title, its entries and an optional follow-up link, all Serializable.
 * Whether the section can be shown is worked out once, when the object is built.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class Comic(
    val title: String = "",
    val contents: List<Comic.Contents> = emptyList(),
    val more: Comic.More? = null
) : Serializable {
    /**
     * True only when the title is non-empty and there are at least three entries; for example, a
     * titled comic with two entries gives false.
     */
    val isPresent: Boolean = title.isNotEmpty() && contents.size >= AVAILABLE_CONTENTS_SIZE

    data class Contents(
        val title: String,
        val imageUrl: String,
        val url: String,
        val isFree: Boolean,
        val id: Int
    ) : Serializable {
        companion object {
            const val serialVersionUID = -4797087855436657684L
        }
    }

    data class More(val title: String, val url: String) : Serializable {
        companion object {
            const val serialVersionUID = -1723L
        }
    }

    companion object {

        /**
         * Minimum entry count that isPresent requires.
         */
        const val AVAILABLE_CONTENTS_SIZE = 3
        const val serialVersionUID = -7203970426953946432L
    }
}
