package jp.co.weltalin.android.yjtop.trend.compose

/**
 * Scroll states: at the top, or scrolled past the ranking.
 */
enum class ScrollPosition {
    ScrollTop, OverRanking
}
