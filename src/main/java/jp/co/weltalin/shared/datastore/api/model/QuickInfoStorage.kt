package jp.co.weltalin.shared.datastore.api.model

import kotlinx.serialization.Serializable

/**
 * The quick info state last received: whether it is on and the user's PayPay link and consent.
 */
@Serializable
data class QuickInfoSettings(
    val isEnabled: Boolean,
    val hasLinkedPayPay: Boolean,
    val hasConsentedPayPay: Boolean,
) {
    /** The PayPay state as the page's parameter (unset, link: linked without consent, set). */
    val payPayPageParam: String
        get() = "pay_stat=" + when {
            !hasLinkedPayPay -> "unset"
            !hasConsentedPayPay -> "link"
            else -> "set"
        }

    companion object {
        fun defaultValue() = QuickInfoSettings(isEnabled = false, hasLinkedPayPay = false, hasConsentedPayPay = false)
    }
}

/** Whether the one-time import of train timers into quick info may still run. */
@Serializable
data class TransitBucket(
    val isEnabled: Boolean,
) {
    companion object {
        fun defaultValue() = TransitBucket(isEnabled = true)
    }
}

/**
 * The stations the user put in quick info (at most two are shown).
 */
@Serializable
data class TransitRegistration(
    val allowRecommendation: Boolean,
    val trainInfos: List<TrainInfo>,
) {
    @Serializable
    data class TrainInfo(
        val fromCode: Int,
        val direction: Int,
        val stationName: String,
        val lineName: String,
        val stationKana: String,
    )

    /** How many stations are set, as the page's parameter (set1, set2 or unset). */
    val transitPageParam: String
        get() = "jkh_stat=" + when (trainInfos.size) {
            0 -> "unset"
            1 -> "set1"
            else -> "set2"
        }

    companion object {
        fun defaultValue() = TransitRegistration(allowRecommendation = true, trainInfos = emptyList())
    }
}
