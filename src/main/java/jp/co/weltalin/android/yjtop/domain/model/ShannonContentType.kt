/*
 * Maps a raw content-type string to an enum constant.
 */
package jp.co.weltalin.android.yjtop.domain.model

enum class ShannonContentType(val value: String) {

    ARTICLE("article"),
    VIDEO("video"),
    UNKNOWN("");

    companion object {
        @JvmStatic
        fun of(value: String?): ShannonContentType {
            // Matching is exact and case-sensitive, and null or any unmatched value falls back to
            // UNKNOWN.
            return ShannonContentType.values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
