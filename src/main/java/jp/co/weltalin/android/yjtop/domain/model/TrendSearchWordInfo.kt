/*
 * Wraps a single nullable chart string for trend search words.
 */
package jp.co.weltalin.android.yjtop.domain.model

data class TrendSearchWordInfo(val chart: String?)
