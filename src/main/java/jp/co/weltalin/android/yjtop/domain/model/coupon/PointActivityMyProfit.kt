/*
 * Represents a point activity's profit display as one of four states: unavailable, loading, loaded
 * with a slot count, or failed. The step and achievement helpers read the optional pointActivity,
 * and they answer false whenever it or its step is null.
 */
package jp.co.weltalin.android.yjtop.domain.model.coupon

import kotlin.math.min

sealed class PointActivityMyProfit {
    abstract val pointActivity: PointActivity?
    abstract val campaignUrl: String?
    abstract val displaySlotCount: Int
    abstract val isOverMaxSlotCountDisplay: Boolean

    /**
     * This variant has no pointActivity, so every helper method returns false.
     */
    object Unavailable : PointActivityMyProfit() {
        override val pointActivity: PointActivity? = null
        override val campaignUrl: String? = null
        override val displaySlotCount = 0
        override val isOverMaxSlotCountDisplay = false
    }

    /**
     * Loading and Error keep the activity and URL but report zero slots and no overflow.
     */
    data class Loading(
        override val pointActivity: PointActivity,
        override val campaignUrl: String
    ) : PointActivityMyProfit() {
        override val displaySlotCount = 0
        override val isOverMaxSlotCountDisplay = false
    }

    data class Success(
        private val slotCount: Int,
        override val pointActivity: PointActivity,
        override val campaignUrl: String
    ) : PointActivityMyProfit() {
        // The shown count is capped; larger counts are flagged as overflowing.
        override val displaySlotCount = min(slotCount, DISPLAY_MAX_VALUE)
        /**
         * For example, 150 slots display as 99 with the flag set, while exactly 99 displays 99
         * with the flag clear.
         */
        override val isOverMaxSlotCountDisplay = slotCount > DISPLAY_MAX_VALUE
    }

    data class Error(
        override val pointActivity: PointActivity,
        override val campaignUrl: String
    ) : PointActivityMyProfit() {
        override val displaySlotCount = 0
        override val isOverMaxSlotCountDisplay = false
    }

    /**
     * Uses the step's ordering to test whether the activity has reached Step1 at STAY progress or
     * beyond.
     */
    fun greaterThanStep1(): Boolean =
        pointActivity?.getStep()?.let { it >= PointActivity.Step.Step1(PointActivity.Step.Progress.STAY) } ?: false

    fun greaterThanStep2(): Boolean =
        pointActivity?.getStep()?.let { it >= PointActivity.Step.Step2(PointActivity.Step.Progress.STAY) } ?: false

    fun isAchieved(): Boolean =
        pointActivity?.isAchieved ?: false

    fun isDone(): Boolean =
        pointActivity?.isDone ?: false

    companion object {
        private const val DISPLAY_MAX_VALUE = 99
    }
}
