/*
 * Pairs a coupon with its use-end time and placement ids.
 */
package jp.co.weltalin.android.yjtop.domain.model.coupon

import jp.co.weltalin.android.yjtop.domain.util.Clock
import java.io.Serializable

data class CommerceCoupon(
    val coupon: Coupon,
    val useEndTime: Long,
    val order: Int,
    val positionId: String,
    val scenarioId: Int,
    val offerId: Int,
    val aggregateId: Int
) : Serializable {

    /**
     * True only while now is strictly before useEndTime and order is at least 1, so order 0 is
     * never valid.
     */
    fun isValid(clock: Clock = Clock()): Boolean {
        return clock.now() < useEndTime && 1 <= order
    }

    companion object {
        private const val serialVersionUID = -3485403703687661507L
    }
}
