/*
 * Serializable list of related search words grouped under the query they belong to. Equality
 * compares the query and each element in order.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class RelatedSearchWordList(
        val query: String,
        val relatedSearchWordList: List<RelatedSearchWord>
) : Serializable {

    companion object {
        private const val serialVersionUID = 4139916798342737320L
    }
}
