/*
 * Names a control and three alternative design patterns for search unit link items.
 */
package jp.co.weltalin.android.yjtop.pacific.linktext

enum class SearchUnitLinkItemDesignPattern {
    CONTROL,
    PATTERN_A,
    PATTERN_B,
    PATTERN_C
}
