/*
 * builder() supplies a fresh QuickInfoScope. Three enums describe train schedule timer toggling,
 * train schedule timer status and PayPay balance status. Each enum keeps its own companion key
 * constant beside its string values, and that key can be read without an instance.
 */
package jp.co.weltalin.shared.analytics.link.feature

import jp.co.weltalin.shared.analytics.link.FeatureBuilder

object QuickInfo : FeatureBuilder<QuickInfoScope> {
    override fun builder() = QuickInfoScope()

    enum class TrainScheduleTimerToggle(val value: String) {
        SET1("set1"),
        SET2("set2");

        companion object {
            const val key = "type"
        }
    }

    /**
     * The toggle only offers SET1 and SET2. The status adds UNSET for when no timer is set.
     */
    enum class TrainScheduleTimerStatus(val value: String) {
        SET1("set1"),
        SET2("set2"),
        UNSET("unset");

        companion object {
            const val key = "jkh_stat"
        }
    }

    enum class PayPayBalanceStatus(val value: String) {
        UNSET("unset"),
        LINK("link"),
        SET("set"),
        UNKNOWN("");

        companion object {
            const val key = "pay_stat"
        }
    }
}
