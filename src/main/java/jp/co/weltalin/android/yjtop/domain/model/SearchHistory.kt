/*
 * Immutable record of one search query and its timestamp, compared by value.
 */
package jp.co.weltalin.android.yjtop.domain.model

data class SearchHistory(val query: String, val timestamp: Long)
