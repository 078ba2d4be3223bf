/*
 * A plain enum of eight constants with no data or behaviour attached.
 */
package jp.co.weltalin.android.yjtop.domain.pacific

enum class DetailData {
    ALL_LOADING,
    ALL_FAILED,
    HTML_FAILED,
    LINKED_LOADING,
    LINKED_FAILED,
    LABEL,
    FOOTER,
    EMPTY;
}
