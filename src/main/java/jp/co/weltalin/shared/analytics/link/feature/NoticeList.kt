/*
 * builder() supplies a fresh NoticeListScope, and CategoryName maps notice category strings to
 * constants.
 */
package jp.co.weltalin.shared.analytics.link.feature

import jp.co.weltalin.shared.analytics.link.FeatureBuilder

object NoticeList : FeatureBuilder<NoticeListScope> {
    override fun builder() = NoticeListScope()

    enum class CategoryName(val value: String) {
        DISASTER("disaster"),
        PERSONAL("personal"),
        WEATHER("weather"),
        TOP_LINE("topline"),
        RECOMMEND("recommend"),
        CALENDAR("calendar"),
        UNKNOWN("");

        companion object {
            /**
             * Searches every constant for an exact, case-sensitive match on value. A string that
             * matches none falls back to UNKNOWN rather than throwing, so sports gives UNKNOWN and
             * so does Disaster.
             */
            fun findByValue(value: String): CategoryName {
                return values().firstOrNull { it.value == value } ?: UNKNOWN
            }
        }
    }
}
