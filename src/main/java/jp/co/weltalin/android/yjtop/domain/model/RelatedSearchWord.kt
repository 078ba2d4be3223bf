/*
 * Serializable pair of a search query and its URL, compared by value as a data class.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class RelatedSearchWord(val query: String, val url: String) : Serializable {
    companion object {
        private const val serialVersionUID = -1855776172434368121L
    }
}
