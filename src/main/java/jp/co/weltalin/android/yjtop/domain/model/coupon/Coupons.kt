/*
 * Pairs one batch of coupons with a flag that tells whether more coupons follow.
 */
package jp.co.weltalin.android.yjtop.domain.model.coupon

import java.io.Serializable

data class Coupons(
    val couponList: List<Coupon>,
    val hasNext: Boolean
) : Serializable {
    companion object {
        private const val serialVersionUID = 3095987345644595011L
    }
}
