package jp.co.weltalin.android.minp.log.event.model

/**
 * An analytics event of the mini-program runtime: a name and its parameters.
 */
data class AnalyticsEvent(val name: String, val params: Map<String, String> = emptyMap()) {
    companion object {
        fun introShown() = AnalyticsEvent("location_intro_shown")
        fun introPositive() = AnalyticsEvent("location_intro_positive")
        fun introNegative() = AnalyticsEvent("location_intro_negative")
    }
}
